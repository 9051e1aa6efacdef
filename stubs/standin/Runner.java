/*
 * Stand-in for Liferay Portal: plays the portal's requests from a file, one a line, on the
 * module's portlets, and prints what each gave. Lines:
 *   user <screen name> <first name> <locale> [admin]
 *   render <javax.portlet.name> as <screen name> [name=value ...]
 *   action <javax.portlet.name> <action name> as <screen name> [name=value ...]
 * Values are URL-encoded; name=@path hands the file at path as an upload, and name={authToken}
 * the authToken that the user's session gave to a page before.
 */
package standin;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Runner {

	public static void main(String[] args) throws Exception {
		StandInPortal portal = new StandInPortal();
		Map<String, Object> authTokens = new HashMap<>();

		for (String line : Files.readAllLines(Path.of(args[0]))) {
			List<String> words = Arrays.asList(line.trim().split("\\s+"));

			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}

			if (words.get(0).equals("user")) {
				portal.addUser(
					words.get(1), words.get(2),
					Locale.forLanguageTag(words.get(3).replace('_', '-')),
					words.contains("admin"));

				continue;
			}

			int as = words.indexOf("as");
			Map<String, String> parameters = new LinkedHashMap<>();
			Map<String, File> files = new HashMap<>();

			for (String word : words.subList(as + 2, words.size())) {
				String[] pair = word.split("=", 2);
				String value = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);

				if (value.equals("{authToken}")) {
					parameters.put(pair[0], (String)authTokens.get(words.get(as + 1)));
				}
				else if (value.startsWith("@")) {
					files.put(pair[0], new File(value.substring(1)));
				}
				else {
					parameters.put(pair[0], value);
				}
			}

			System.out.println("> " + line.trim());

			StandInPortal.Result result;

			if (words.get(0).equals("action")) {
				result = portal.action(
					words.get(1), words.get(2), words.get(as + 1), parameters,
					files);
			}
			else {
				result = portal.render(words.get(1), words.get(as + 1), parameters);
			}

			authTokens.putIfAbsent(
				words.get(as + 1), result.attributes().get("authToken"));

			_print(result);
		}

		FelixSystemBundleProvider.FELIX.stop();
		FelixSystemBundleProvider.FELIX.waitForStop(0);
	}

	static Object describe(Object value) throws Exception {
		if (value instanceof List) {
			StringBuilder sb = new StringBuilder();

			for (Object item : (List<?>)value) {
				sb.append("\n      - ");
				sb.append(describe(item));
			}

			return sb;
		}

		if ((value == null) ||
			!value.getClass().getPackageName().startsWith("svc.")) {

			return value;
		}

		Map<String, Object> fields = new TreeMap<>();

		for (Method method : value.getClass().getMethods()) {
			if (method.getName().startsWith("get") &&
				(method.getParameterCount() == 0) &&
				!method.getName().equals("getClass")) {

				fields.put(method.getName().substring(3), method.invoke(value));
			}
		}

		return fields;
	}

	private static void _print(StandInPortal.Result result) throws Exception {
		if (result.redirect() != null) {
			System.out.println("  redirect: " + result.redirect());
		}

		if (result.view() != null) {
			System.out.println("  view: " + result.view());
		}

		for (Map.Entry<String, Object> entry : result.attributes().entrySet()) {
			System.out.println(
				"    " + entry.getKey() + ": " + describe(entry.getValue()));
		}

		System.out.println(
			"  messages: " + result.messages() + " errors: " + result.errors());
	}

}
