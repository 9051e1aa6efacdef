/*
 * Stand-in for Liferay Portal, the host that loads this module: it registers the module's
 * components from the descriptors that bnd wrote, initialises its portlets as the portal does,
 * and hands them portlet requests. The portal services the module reaches answer only the
 * members called; data lives in an in-memory HSQLDB and in maps of this class.
 */
package standin;

import com.liferay.counter.kernel.service.CounterLocalService;
import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.document.library.kernel.exception.DuplicateFileEntryException;
import com.liferay.document.library.kernel.exception.NoSuchFileEntryException;
import com.liferay.document.library.kernel.exception.NoSuchFolderException;
import com.liferay.document.library.kernel.service.DLAppLocalService;
import com.liferay.document.library.kernel.service.DLAppLocalServiceUtil;
import com.liferay.expando.kernel.model.ExpandoBridge;
import com.liferay.expando.kernel.util.ExpandoBridgeFactory;
import com.liferay.portal.kernel.exception.NoSuchUserException;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Company;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.PortletApp;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.LiferayPortletConfig;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.Folder;
import com.liferay.portal.kernel.security.auth.AuthToken;
import com.liferay.portal.kernel.security.permission.ResourceActions;
import com.liferay.portal.kernel.security.permission.ResourceActionsUtil;
import com.liferay.portal.kernel.service.GroupLocalService;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.service.PortletLocalService;
import com.liferay.portal.kernel.service.PortletLocalServiceUtil;
import com.liferay.portal.kernel.service.UserLocalService;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.servlet.SessionMessages;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.InfrastructureUtil;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockActionParameters;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockActionRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockActionResponse;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletContext;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletResponse;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockRenderRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockRenderResponse;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.jar.Manifest;
import java.util.logging.ConsoleHandler;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.portlet.ActionParameters;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.MutableRenderParameters;
import javax.portlet.MutableActionParameters;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderParameters;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.hsqldb.jdbc.JDBCDataSource;

import web.amfscp.notifikasi.constants.AmfscpNotifikasiWebPortletKeys;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Boots the module's components and portlets in the embedded Felix framework, answers the portal
 * services the module calls with dynamic proxies backed by this object's maps, and plays render
 * and action requests as users added beforehand. The constructor wires every service before
 * _registerComponents reads the component descriptors listed in the manifest. An action is
 * followed by a render with the action's render parameters unless it redirected.
 */
public class StandInPortal {

	public static final long COMPANY_ID = 20097, GROUP_ID = 20121;

	/**
	 * What a request gave: the view included (or the redirect), the attributes that the module
	 * set, and the session messages and errors of the portlet.
	 */
	public record Result(
		String view, String redirect, Map<String, Object> attributes,
		Set<String> messages, Set<String> errors) {
	}

	public StandInPortal() throws Exception {
		System.setProperty(
			"java.util.logging.SimpleFormatter.format", "%4$s %3$s: %5$s%6$s%n");

		LogFactoryUtil.getLog(StandInPortal.class);

		Logger.getLogger("").addHandler(new ConsoleHandler());

		JDBCDataSource dataSource = new JDBCDataSource();

		dataSource.setUrl("jdbc:hsqldb:mem:portal");
		dataSource.setUser("SA");

		InfrastructureUtil.setDataSource(dataSource);

		new PortalUtil().setPortal(stub(Portal.class, this::_portal));
		// Every Language method is answered as a format of bundle key args[1] with args[2], so
		// calls of another shape fail, and a missing key throws MissingResourceException instead
		// of coming back as the key, as in Liferay.
		new LanguageUtil().setLanguage(
			stub(
				Language.class,
				(name, args) -> MessageFormat.format(
					((ResourceBundle)args[0]).getString((String)args[1]),
					args[2])));
		// Every ResourceActions call gives an empty list and every portal property is null here,
		// unlike Liferay, which reads real values.
		new ResourceActionsUtil().setResourceActions(
			stub(ResourceActions.class, (name, args) -> List.of()));
		PropsUtil.setProps(stub(Props.class, (name, args) -> null));
		UserLocalServiceUtil.setService(
			stub(UserLocalService.class, this::_userService));
		GroupLocalServiceUtil.setService(
			stub(
				GroupLocalService.class,
				(name, args) -> stub(
					Group.class,
					(groupName, groupArgs) -> switch (groupName) {
						case "getFriendlyURL" -> "/guest";
						case "getCompanyId" -> COMPANY_ID;
						default -> GROUP_ID;
					})));
		PortletLocalServiceUtil.setService(
			stub(
				PortletLocalService.class,
				(name, args) -> stub(PortletApp.class, (appName, appArgs) -> true)));
		CounterLocalServiceUtil.setService(
			stub(
				CounterLocalService.class,
				(name, args) -> _counters.merge((String)args[0], 1L, Long::sum)));
		DLAppLocalServiceUtil.setService(
			stub(DLAppLocalService.class, this::_dlAppService));

		BundleContext bundleContext =
			FelixSystemBundleProvider.FELIX.getBundleContext();

		// Whatever AuthToken method is called, the session's token is returned, so a mismatched
		// token is never rejected, unlike Liferay, whose CSRF check throws PrincipalException.
		bundleContext.registerService(
			AuthToken.class,
			stub(
				AuthToken.class,
				(name, args) -> {
					HttpSession session =
						((HttpServletRequest)args[0]).getSession();

					if (session.getAttribute("authToken") == null) {
						session.setAttribute(
							"authToken", UUID.randomUUID().toString());
					}

					return session.getAttribute("authToken");
				}),
			null);

		// Every ExpandoBridge call gives an empty enumeration, so no custom fields ever exist
		// here.
		ExpandoBridge expandoBridge = stub(
			ExpandoBridge.class,
			(name, args) -> Collections.emptyEnumeration());

		bundleContext.registerService(
			ExpandoBridgeFactory.class,
			stub(ExpandoBridgeFactory.class, (name, args) -> expandoBridge),
			null);

		Path classes = Path.of(
			AmfscpNotifikasiWebPortletKeys.class.getProtectionDomain(
			).getCodeSource(
			).getLocation(
			).toURI());

		_registerComponents(bundleContext, classes);
	}

	public Result action(
			String portletName, String actionName, String screenName,
			Map<String, String> parameters, Map<String, File> files)
		throws Exception {

		MockActionRequest actionRequest = new MockActionRequest(actionName) {

			@Override
			public ActionParameters getActionParameters() {
				MutableActionParameters actionParameters =
					new MockActionParameters().clone();

				getParameterMap().forEach(actionParameters::setValues);

				return actionParameters;
			}

		};
		MockActionResponse actionResponse = new MockActionResponse();

		_files = files;

		_prepare(portletName, screenName, parameters, actionRequest, actionResponse);

		_portlets.get(portletName).processAction(actionRequest, actionResponse);

		Result result = _result(actionRequest, actionResponse, null);

		if (result.redirect() != null) {
			return result;
		}

		Map<String, String> renderParameters = new LinkedHashMap<>();
		RenderParameters actionRenderParameters =
			actionResponse.getRenderParameters();

		for (String name : actionRenderParameters.getNames()) {
			renderParameters.put(name, actionRenderParameters.getValue(name));
		}

		Result renderResult = render(portletName, screenName, renderParameters);

		result.attributes().putAll(renderResult.attributes());

		return new Result(
			renderResult.view(), null, result.attributes(), result.messages(),
			result.errors());
	}

	public void addUser(
		String screenName, String firstName, Locale locale,
		boolean administrator) {

		long userId = 20200 + _users.size();

		User user = stub(
			User.class,
			(name, args) -> switch (name) {
				case "getUserId" -> userId;
				case "getScreenName" -> screenName;
				case "getFirstName", "getFullName" -> firstName;
				case "getLocale" -> locale;
				case "getCompanyId" -> COMPANY_ID;
				default -> null;
			});

		_users.put(screenName, user);

		if (administrator) {
			_administrators.add(screenName);
		}
	}

	public Result render(
			String portletName, String screenName,
			Map<String, String> parameters)
		throws Exception {

		MockRenderRequest renderRequest = new MockRenderRequest();
		MockRenderResponse renderResponse = new MockRenderResponse();

		_prepare(portletName, screenName, parameters, renderRequest, renderResponse);

		_portlets.get(portletName).render(renderRequest, renderResponse);

		Result result = _result(
			renderRequest, renderResponse, renderResponse.getIncludedUrl());

		SessionMessages.clear(renderRequest);
		SessionErrors.clear(renderRequest);

		return result;
	}

	/**
	 * The answer of a stand-in object to a call of one of its members.
	 */
	public interface Answer {

		public Object apply(String name, Object[] args) throws Exception;

	}

	@SuppressWarnings("unchecked")
	static <T> T stub(Class<T> type, Answer answer) {
		return (T)Proxy.newProxyInstance(
			type.getClassLoader(), new Class<?>[] {type},
			(proxy, method, args) -> switch (method.getName()) {
				case "equals" -> proxy == args[0];
				case "hashCode" -> System.identityHashCode(proxy);
				case "toString" -> type.getSimpleName();
				default -> answer.apply(
					method.getName(), (args == null) ? new Object[0] : args);
			});
	}

	private Object _dlAppService(String name, Object[] args) throws Exception {
		if (name.equals("getFileEntry")) {
			FileEntry fileEntry = _fileEntries.get(args[0]);

			if (fileEntry == null) {
				throw new NoSuchFileEntryException("No file entry " + args[0]);
			}

			return fileEntry;
		}

		if (name.equals("addFileEntry")) {
			for (FileEntry fileEntry : _fileEntries.values()) {
				if (fileEntry.getFolderId() == (long)args[2] && fileEntry.getTitle().equals(args[5])) {
					throw new DuplicateFileEntryException(args[5] + " is in folder " + args[2]);
				}
			}

			long fileEntryId = _counters.merge(name, 1L, Long::sum);
			String uuid = UUID.randomUUID().toString();

			// File entries keep no content; getters other than these five give null here, unlike
			// Liferay's file entries.
			_fileEntries.put(
				fileEntryId,
				stub(
					FileEntry.class,
					(entryName, entryArgs) -> switch (entryName) {
						case "getFileEntryId" -> fileEntryId;
						case "getGroupId" -> args[1];
						case "getFolderId" -> args[2];
						case "getTitle" -> args[5];
						case "getUuid" -> uuid;
						default -> null;
					}));

			return _fileEntries.get(fileEntryId);
		}

		if (name.equals("getFolder")) {
			Folder folder = _folders.get(args[0] + "/" + args[1] + "/" + args[2]);

			if (folder == null) {
				throw new NoSuchFolderException("No folder " + args[2]);
			}

			return folder;
		}

		// Any DLAppLocalService method other than the three above is taken as addFolder; a folder
		// whose key is already taken replaces the old one instead of throwing
		// DuplicateFolderNameException as in Liferay.
		long folderId = _counters.merge(name, 1L, Long::sum);

		Folder folder = stub(
			Folder.class,
			(folderName, folderArgs) -> switch (folderName) {
				case "getFolderId" -> folderId;
				case "getGroupId", "getRepositoryId" -> args[2];
				case "getName" -> args[4];
				default -> null;
			});

		_folders.put(args[2] + "/" + args[3] + "/" + args[4], folder);

		return folder;
	}

	private Object _portal(String name, Object[] args) {
		switch (name) {
			case "getHttpServletRequest":
				return _httpServletRequests.get(args[0]);
			case "copyRequestParameters":
				MutableRenderParameters renderParameters =
					((ActionResponse)args[1]).getRenderParameters();

				((ActionRequest)args[0]).getParameterMap().forEach(
					(key, values) -> {
						if (!renderParameters.getNames().contains(key)) {
							renderParameters.setValues(key, values);
						}
					});

				return null;
			case "getPathFriendlyURLPrivateGroup":
				return "/group";
			case "getPathFriendlyURLPrivateUser":
				return "/user";
			case "getPathFriendlyURLPublic":
				return "/web";
			case "getPathMain":
				return "/c";
			case "getPortalURL":
				return "http://localhost:8080";
			// These URLs are fixed whatever the request or layout, unlike Liferay, which builds
			// them from the request.
			case "getCurrentURL", "getLayoutURL", "getLayoutFullURL", "getCanonicalURL":
				return "/web/guest/home";
			case "getPortletId":
				return _portletNames.get(args[0]);
			case "getOriginalServletRequest":
				return args[0];
			case "getHttpServletResponse":
				return _httpServletResponses.computeIfAbsent((PortletResponse)args[0], key -> new MockHttpServletResponse());
			case "getLiferayPortletRequest":
				return stub(LiferayPortletRequest.class, (requestName, requestArgs) -> requestName.equals("getPlid") ? (Object)0L : _portletNames.get(args[0]));
			case "getUploadPortletRequest":
				return stub(
					UploadPortletRequest.class,
					(requestName, requestArgs) -> {
						File file = _files.get(requestArgs[0]);

						if ((file == null) || requestName.equals("getFile")) {
							return file;
						}

						return file.getName();
					});
		}

		throw new UnsupportedOperationException("Portal." + name);
	}

	private void _prepare(
			String portletName, String screenName,
			Map<String, String> parameters, MockPortletRequest portletRequest,
			MockPortletResponse portletResponse)
		throws Exception {

		User user = _users.get(screenName);

		_httpServletRequests.clear();
		_httpServletResponses.clear();
		_portletNames.clear();

		MockHttpServletRequest httpServletRequest = new MockHttpServletRequest();

		httpServletRequest.setSession(
			_sessions.computeIfAbsent(screenName, key -> new MockHttpSession()));
		_httpServletRequests.put(portletRequest, httpServletRequest);
		_portletNames.put(portletRequest, portletName);

		parameters.forEach(portletRequest::addParameter);
		httpServletRequest.setParameters(portletRequest.getParameterMap());
		portletRequest.addPreferredLocale(user.getLocale());

		if (_administrators.contains(screenName)) {
			portletRequest.addUserRole("Administrator");
		}

		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setCompany(
			stub(Company.class, (name, args) -> COMPANY_ID));
		themeDisplay.setLocale(user.getLocale());
		themeDisplay.setPathFriendlyURLPrivateGroup("/group");
		themeDisplay.setPathFriendlyURLPrivateUser("/user");
		themeDisplay.setPathFriendlyURLPublic("/web");
		themeDisplay.setScopeGroupId(GROUP_ID);
		themeDisplay.setSiteGroupId(GROUP_ID);
		themeDisplay.setUser(user);

		portletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		portletRequest.setAttribute(
			JavaConstants.JAVAX_PORTLET_CONFIG,
			_portlets.get(portletName).getPortletConfig());

		_standInAttributes = Collections.list(portletRequest.getAttributeNames());
	}

	private void _registerComponents(BundleContext bundleContext, Path classes)
		throws Exception {

		// The module's one web context, whose JSPs MVCPortlet lists through the bundle

		Path resources = classes.resolve("META-INF/resources");

		MockPortletContext portletContext = new MockPortletContext(
			resources.toUri().toString());

		portletContext.setPortletContextName("amfscp-notifikasi-web");

		List<URL> jsps = new ArrayList<>();

		for (Path path : Files.walk(resources).filter(path -> path.toString().endsWith(".jsp")).collect(Collectors.toList())) {
			jsps.add(new URL("file", "", "/META-INF/resources/" + resources.relativize(path)));
		}

		Bundle bundle = stub(Bundle.class, (name, args) -> Collections.enumeration(jsps));

		portletContext.setAttribute(
			"osgi-bundlecontext",
			stub(BundleContext.class, (name, args) -> bundle));

		Manifest manifest = new Manifest(
			Files.newInputStream(classes.resolve("META-INF/MANIFEST.MF")));

		for (String descriptor :
				manifest.getMainAttributes().getValue("Service-Component").split(",")) {

			Element component = DocumentBuilderFactory.newInstance(
			).newDocumentBuilder(
			).parse(
				classes.resolve(descriptor).toFile()
			).getDocumentElement();

			Hashtable<String, Object> properties = new Hashtable<>();
			NodeList nodeList = component.getElementsByTagName("property");

			for (int i = 0; i < nodeList.getLength(); i++) {
				Element property = (Element)nodeList.item(i);

				if (property.hasAttribute("value")) {
					properties.put(property.getAttribute("name"), property.getAttribute("value"));
				}
				else {
					properties.put(property.getAttribute("name"), property.getTextContent().trim().split("\\s*\n\\s*"));
				}
			}

			Object instance = Class.forName(
				((Element)component.getElementsByTagName("implementation").item(0)).getAttribute("class")
			).getConstructor().newInstance();

			nodeList = component.getElementsByTagName("provide");

			String[] services = new String[nodeList.getLength()];

			for (int i = 0; i < services.length; i++) {
				services[i] = ((Element)nodeList.item(i)).getAttribute("interface");
			}

			bundleContext.registerService(services, instance, properties);

			if (instance instanceof MVCPortlet) {
				_initPortlet((MVCPortlet)instance, properties, portletContext);
			}
		}
	}

	private void _initPortlet(
			MVCPortlet portlet, Map<String, Object> properties,
			MockPortletContext portletContext)
		throws Exception {
		String portletName = (String)properties.get("javax.portlet.name");

		_portlets.put(portletName, portlet);

		Map<String, String> initParameters = new HashMap<>();

		properties.forEach(
			(key, value) -> {
				if (key.startsWith("javax.portlet.init-param.")) {
					initParameters.put(key.substring(25), (String)value);
				}
			});

		portlet.init(
			stub(
				LiferayPortletConfig.class,
				(name, args) -> switch (name) {
					case "getPortletName", "getPortletId" -> portletName;
					case "getPortletContext" -> portletContext;
					case "getInitParameter" -> initParameters.get(args[0]);
					case "getInitParameterNames" -> Collections.enumeration(initParameters.keySet());
					case "getResourceBundle" -> new ResourceBundle() {

						{
							setParent(ResourceBundle.getBundle("content.Language", (Locale)args[0]));
						}

						@Override
						public Enumeration<String> getKeys() {
							return parent.getKeys();
						}

						@Override
						protected Object handleGetObject(String key) {
							return key.equals("javax.portlet.title") ? properties.get("javax.portlet.display-name") : null;
						}

					};
					default -> null;
				}));
	}

	private Result _result(PortletRequest portletRequest, PortletResponse portletResponse, String view) {
		Map<String, Object> attributes = new LinkedHashMap<>();

		for (String name : Collections.list(portletRequest.getAttributeNames())) {
			if (!_standInAttributes.contains(name)) {
				attributes.put(name, portletRequest.getAttribute(name));
			}
		}

		MockHttpServletResponse httpServletResponse = _httpServletResponses.get(portletResponse);

		return new Result(
			view, (httpServletResponse == null) ? null : httpServletResponse.getRedirectedUrl(),
			attributes, new TreeSet<>(SessionMessages.keySet(portletRequest)),
			new TreeSet<>(SessionErrors.keySet(portletRequest)));
	}

	private Object _userService(String name, Object[] args) throws Exception {
		for (User user : _users.values()) {
			// Only getUserById matches the last argument against user IDs; every other method
			// matches it against screen names, ignoring any company ID passed.
			if (args[args.length - 1].equals(name.equals("getUserById") ? (Object)user.getUserId() : user.getScreenName())) {
				return user;
			}
		}

		throw new NoSuchUserException(name + " " + args[args.length - 1]);
	}

	private final Map<Long, FileEntry> _fileEntries = new HashMap<>();
	private final Map<String, Folder> _folders = new HashMap<>();
	private final Set<String> _administrators = new TreeSet<>();
	private final Map<String, Long> _counters = new HashMap<>();
	private Map<String, File> _files;
	private final Map<PortletRequest, MockHttpServletRequest> _httpServletRequests = new IdentityHashMap<>();
	private final Map<PortletResponse, MockHttpServletResponse> _httpServletResponses = new IdentityHashMap<>();
	private final Map<PortletRequest, String> _portletNames = new IdentityHashMap<>();
	private final Map<String, MVCPortlet> _portlets = new HashMap<>();
	private final Map<String, MockHttpSession> _sessions = new HashMap<>();
	private List<String> _standInAttributes;
	private final Map<String, User> _users = new LinkedHashMap<>();

}
