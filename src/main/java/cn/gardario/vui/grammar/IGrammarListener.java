/*
 * Callbacks around grammar models: choosing which model to load for each tag, compile progress,
 * and per-tag model resets.
 */
package cn.gardario.vui.grammar;

/**
 * 语法模型回调。
 */
public interface IGrammarListener {

	/**
	 * @return 要加载的模型路径，null 表示不加载该模型
	 */
	String onInitModel(String tag, String path, boolean disabled);

	void onModelCompile();

	void onModelCompileDone();

	void onResetModelStart(String tag);

	void onResetModelDone(String tag);
}
