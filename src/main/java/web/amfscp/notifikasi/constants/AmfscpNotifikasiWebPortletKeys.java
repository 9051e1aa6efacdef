/*
 * Shared string keys for the notification and mail portlets: the portlet names that components
 * register under, their display category, an administrator role name and attribute key, and path
 * segments that are appended after a site's friendly URL.
 */
package web.amfscp.notifikasi.constants;

public class AmfscpNotifikasiWebPortletKeys {

	public static final String AMFSCPNOTIFIKASIWEB = "web_amfscp_notifikasi_AmfscpNotifikasiWebPortlet";

	public static final String AMFSCPDASBOARDNOTIFMAILWEB = "web_amfscp_dasboardnotifmail_AmfscpDasboardNotifmailWebPortlet";

	public static final String DISPLAY_CATEGORY = "AMFSCP Notifikasi Management";

	public static final String AMFSCPDASMAILWEB = "web_amfscp_dasmail_AmfscpDasMailWebPortlet";

	public static final String AMFSCPDASNOTIFWEB = "web_amfscp_dasnotif_AmfscpDasNotifWebPortlet";

	public static final String AMFSCPSIDENOTIF = "web_amfscp_sidenotif_AmfscpSideNotifWebPortlet";

	public static final String AMFSCPMAILDETAILWEB = "web_amfscp_maildetail_AmfscpMailDetailWebPortlet";

	public static final String ROLE_ADMINISTRATOR = "Administrator";

	public static final String IS_ADMINISTRATOR = "isAdmin";

	/**
	 * Followed by "?mailId=<id>" when detail links are built; NOTFOUND_URL is the redirect target
	 * when a requested mail cannot be shown.
	 */
	public static final String DETAILEMAIL_URL = "/mail-detail";

	public static final String NOTFOUND_URL = "/not-found";

}
