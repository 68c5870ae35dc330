// Stand-in for the engine's full-voice center, which lets other apps' screens be clicked by voice
// (not available here): no screen is connected, so no protocol is taken over.
package cn.gardario.proguard;

import android.content.Context;

public class FullVoiceCenter {

	public String connectType = "NONE";

	private final FullVoiceCenterOperate mOperate;

	public FullVoiceCenter(Context context, int mode, FullVoiceCenterOperate operate) {
		mOperate = operate;
	}

	public Object getOperate() {
		return mOperate;
	}

	/**
	 * @return whether a connected screen took the protocol; never here
	 */
	public boolean handleProtocal(String protocol, String checkText, boolean supportSystemCommands) {
		return false;
	}

	public void release() {
	}
}
