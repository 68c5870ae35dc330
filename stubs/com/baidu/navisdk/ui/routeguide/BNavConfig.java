package com.baidu.navisdk.ui.routeguide;

/**
 * Stand-in for the navigation SDK's guidance settings: the locate mode (2: the map shows the car
 * in 3D heading-up, so locating turns it to 2D; otherwise to 3D).
 */
public class BNavConfig {
	public static int pRGLocateMode = 1;
}
