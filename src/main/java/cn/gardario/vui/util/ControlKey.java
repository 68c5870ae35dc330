/*
 * Remote-control keys passed to doControl and reported back through onControlDone.
 */
package cn.gardario.vui.util;

/**
 * 遥控按键。
 */
public enum ControlKey {
	Back, Left, Right, Up, Down, Center, Home, Menu
}
