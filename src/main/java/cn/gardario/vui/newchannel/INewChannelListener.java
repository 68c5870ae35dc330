/*
 * Receives data that must leave through an external channel supplied by the app.
 */
package cn.gardario.vui.newchannel;

/**
 * 新通道回调：要经外部通道发出的数据。
 */
public interface INewChannelListener {

	void onSetChannelData(String data);
}
