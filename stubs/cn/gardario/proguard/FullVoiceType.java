// Stand-in for the engine's full-voice (voice-clickable screen) scene types (not available here).
package cn.gardario.proguard;

public enum FullVoiceType {
	TYPE_LIST, TYPE_GRID, TYPE_LIVE, TYPE_TV, TYPE_VIDEO
}
