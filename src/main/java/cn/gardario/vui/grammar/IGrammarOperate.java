/*
 * Grammar control: list the model tags, pick the active tags, reset one tag's model from a path,
 * and set custom commands with an option to keep the scene.
 */
package cn.gardario.vui.grammar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 语法操作：选择模型、重置模型和设置自定义命令。
 */
public interface IGrammarOperate {

	void setGrammarListener(Object listener);

	ArrayList getAllTags();

	void setModel(ArrayList tags);

	void resetModel(String tag, String path);

	void setCustomUserData(boolean keepScene, HashMap commandMap);
}
