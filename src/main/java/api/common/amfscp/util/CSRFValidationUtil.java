package api.common.amfscp.util;

import com.liferay.portal.kernel.security.auth.AuthTokenUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;

import javax.portlet.PortletRequest;

public class CSRFValidationUtil {

	/**
	 * Returns the portal's CSRF token of the request's session.
	 */
	public static String authToken(PortletRequest portletRequest) {
		return AuthTokenUtil.getToken(
			PortalUtil.getHttpServletRequest(portletRequest));
	}

	/**
	 * Returns whether the request's authToken parameter is the CSRF token of its session.
	 */
	public static boolean isValid(PortletRequest portletRequest) {
		return authToken(portletRequest).equals(
			ParamUtil.getString(portletRequest, "authToken"));
	}

}
