// Stand-in for the engine's LAN semantic callback (not available here).
package cn.gardario.proguard;

public interface LanPvrListener {

	void onResult(String protocol);

	void onError(int code);
}
