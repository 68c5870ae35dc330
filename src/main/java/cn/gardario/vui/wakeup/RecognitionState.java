/*
 * A single process-wide flag, not tied to any instance, marking whether wake-up recognition has
 * started.
 */
package cn.gardario.vui.wakeup;

/**
 * Whether a wake-up recognition thread has started.
 */
class RecognitionState {

	static boolean started = false;
}
