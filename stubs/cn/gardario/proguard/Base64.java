// Stand-in for the engine's Base64 helper (not available here); it uses Android's.
package cn.gardario.proguard;

public class Base64 {

	public static byte[] decode(String text, int flags) {
		return android.util.Base64.decode(text, flags);
	}

	public static String encodeToString(byte[] data, int flags) {
		return android.util.Base64.encodeToString(data, flags);
	}
}
