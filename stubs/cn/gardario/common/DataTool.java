// Stand-in for the recognizer SDK's text helper (not available here).
package cn.gardario.common;

/**
 * Fills numbered placeholders into a template.
 */
public class DataTool {

	/**
	 * Replaces every "{n}" with the n-th argument; any other brace is left as it is, so JSON
	 * templates survive.
	 */
	public static String formatString(String format, Object... args) {
		if (format == null) {
			return null;
		}
		String result = format;
		for (int i = 0; args != null && i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}
}
