/*
 * Reports failures of the automatic update as an ErrorUtil; it has no success callback.
 */
package cn.gardario.vui.update;

import cn.gardario.common.util.ErrorUtil;

/**
 * 自动更新回调。
 */
public interface IUpdateListener {

	void onError(ErrorUtil error);
}
