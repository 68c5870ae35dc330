// Stand-in for the engine's full-voice callback (not available here).
package cn.gardario.proguard;

public interface FullVoiceCenterListener {

	void onSceneCommands(String text);

	void onSceneFreeTexts();
}
