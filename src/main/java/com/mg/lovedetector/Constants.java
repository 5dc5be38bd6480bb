/*
 * Holds shared tuning values: the accelerometer range, the needle's angle range and start angle,
 * beep delay bounds, and the minimum angle change that moves the needle.
 */
package com.mg.lovedetector;

public class Constants {
	public static final float MIN_ACCEL_VAL = -9.0f;
	public static final float MAX_ACCEL_VAL = 0.0f;
	public static final float MIN_ANGLE = 125.0f;
	public static final float MAX_ANGLE = 232.0f;
	public static final float INIT_ANGLE = 125.0f;
	public static final int INIT_SOUND_DELAY = 80;	
	public static final int MIN_SOUND_DELAY = 0;
	public static final int MAX_SOUND_DELAY = 400;		
	public static final int ANGLE_CHANGE_SOUND = 200;
	public static final float STEP=2f;
	
}
