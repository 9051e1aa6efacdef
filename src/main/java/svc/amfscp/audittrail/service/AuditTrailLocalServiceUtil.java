package svc.amfscp.audittrail.service;

import api.common.amfscp.util.DatabaseUtil;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.portlet.PortletRequest;

/**
 * The audit trail of the portal's users, kept in the portal's database.
 */
public class AuditTrailLocalServiceUtil {

	/**
	 * Stores what the request's user did to which model and when, with the model's state as it
	 * is at the time of the call.
	 */
	public static void saveAuditTrail(
			PortletRequest portletRequest, String className, String classPK,
			Object model, String action)
		throws Exception {

		ThemeDisplay themeDisplay = (ThemeDisplay)portletRequest.getAttribute(
			WebKeys.THEME_DISPLAY);

		Map<String, Object> state = new TreeMap<>();

		for (Method method : model.getClass().getMethods()) {
			String name = method.getName();

			if (name.startsWith("get") && !name.equals("getClass") &&
				(method.getParameterCount() == 0)) {

				state.put(
					StringUtil.lowerCaseFirstLetter(name.substring(3)),
					method.invoke(model));
			}
		}

		DatabaseUtil.update(
			"insert into AMFSCP_AuditTrail (auditTrailId, className, classPK, " +
				"action, userId, createDate, data_) values (?, ?, ?, ?, ?, ?, ?)",
			CounterLocalServiceUtil.increment(
				AuditTrailLocalServiceUtil.class.getName()),
			className, classPK, action, themeDisplay.getUserId(), new Date(),
			state.toString());
	}

}
