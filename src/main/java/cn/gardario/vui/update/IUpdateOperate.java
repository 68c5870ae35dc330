/*
 * Update commands: register a listener, check for an update, and download it.
 */
package cn.gardario.vui.update;

/**
 * 自动更新操作。
 */
public interface IUpdateOperate {

	void setListener(IUpdateListener listener);

	void checkUpdate();

	void downloadUpdate();
}
