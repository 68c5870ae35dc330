// Stand-in for the recognizer SDK's error type (not available here).
package cn.gardario.common.util;

/**
 * An error code with its message.
 */
public class ErrorUtil {

	public int code;
	public String message;

	public ErrorUtil(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "ErrorUtil[code=" + code + ", message=" + message + "]";
	}
}
