/*
 * Feeds data and connection state from the external channel back in; the listener is typed Object.
 */
package cn.gardario.vui.newchannel;

/**
 * 新通道操作：由外部通道送入数据和连接状态。
 */
public interface INewChannelOperate {

	void setListener(Object listener);

	void parseReceiveData(String data);

	void stateChanged(int state);
}
