// Stand-in for the engine's full-voice operations (not available here).
package cn.gardario.proguard;

import java.util.ArrayList;

public interface FullVoiceCenterOperate {

	void setListener(FullVoiceCenterListener listener);

	void setSceneCommands(String text, ArrayList<String> commands, ArrayList<String> fixedCommands,
			boolean supportSystemCommands, boolean isVideo);

	void setSceneFreeTexts();

	void resetSceneCommand();
}
