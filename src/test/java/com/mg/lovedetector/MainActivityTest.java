/*
 * Runs MainActivity through an ActivityController as a user would: it taps the switch, sends
 * accelerometer readings, moves the main looper's clock and pauses or resumes. The beep loop runs
 * on the activity's soundThread, a real thread, so some tests mix real sleeps with idle. The 800
 * ms sleeps clear the time guard on taps. Every test starts from Launch.prepareDevice, whose sound
 * lengths (power-on 1500 ms) set when the power-on sound completes. After each test the loop is
 * disabled and its thread joined, so that no thread outlives the test.
 */
package com.mg.lovedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mg.lovedetectorlite.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;

/** The app's jobs, run through MainActivity as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	SensorManager sm;

	@Before
	public void start() {
		Launch.prepareDevice();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	@After
	public void awaitBeepLoopEnd() throws InterruptedException {
		// Stops the loop first, so the join below waits only for its last pass.
		activity.disableBeep();
		if (activity.soundThread != null)
			activity.soundThread.join(5000);
	}

	/** Lets ms of the device's time pass, a frame at a time, as a display would. */
	static void idle(long ms) {
		// Steps of at most 16 ms: 40 ms runs as 16, 16 and 8, and idle(0) runs one zero-length
		// pass that only does work already due.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms)));
			ms -= 16;
		} while (ms > 0);
	}

	void tap() {
		activity.imgSwitch.performClick();
	}

	void tilt(float y) {
		Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Only the y axis carries the reading, and the timestamp is fixed.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder(accel, new float[] { 0, y, 0 }).setTimestamp(1L).build());
	}

	/** Waits, in real time, for the beep loop to show the given switch image. */
	void awaitSwitchShowsOn(boolean on) throws InterruptedException {
		// Tries at most 100 times, 20 ms apart, about 2 s in all, and idles the looper each time
		// so that work due on the main thread can run.
		for (int i = 0; i < 100 && Launch.showsOn(activity) != on; i++) {
			Thread.sleep(20);
			idle(0);
		}
		assertEquals(on, Launch.showsOn(activity));
	}

	@Test
	public void startShowsTheGaugeSwitchedOff() {
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The default screen is 320 x 470 px: 320 less 8 % gives 294.
		assertEquals(294, activity.gv.getDiameter());
		assertEquals(294, activity.layoutSwitch.getLayoutParams().width);
		assertEquals(125f, activity.gv.needle.getRotation(), 0f);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.imgSwitch
				.getLayoutParams();
		assertEquals(182, params.topMargin);
		assertEquals(83, params.width);
		assertEquals(77, params.height);
		assertFalse(Launch.showsOn(activity));
		assertTrue(shadowOf(activity.<android.webkit.WebView> findViewById(R.id.webview))
				.getLastLoadData().data.contains("YOUR_BANNER_SECTION_ID"));
		assertFalse(ShadowLog.getLogsForTag("AdController").isEmpty());
		assertEquals(Launch.sound(R.raw.power_off), shadowOf(activity.playerOff).getDataSource());
	}

	@Test
	public void switchOnPowersUpThenBeeps() throws InterruptedException {
		tap();
		assertTrue(activity.isOn);
		assertTrue(activity.playerOn.isPlaying());
		assertEquals(Launch.sound(R.raw.power_on), shadowOf(activity.playerOn).getDataSource());
		assertTrue(Launch.showsOn(activity));
		assertSame(activity.fadeAnimation, activity.imgSwitch.getAnimation());
		assertTrue(activity.gv.isDeflecting());
		idle(1100);
		assertEquals(232f, activity.gv.needle.getRotation(), 0f);
		assertFalse(activity.gv.isDeflecting());
		// Beeping waits for the power-on sound, which lasts 1500 ms, and only 1100 ms have passed.
		assertFalse(activity.getBeepStatus());
		idle(400);
		// The power-on sound has completed: each beep now toggles the switch image.
		assertTrue(activity.getBeepStatus());
		awaitSwitchShowsOn(false);
		awaitSwitchShowsOn(true);
		// Pausing ends the beep loop before teardown.
		controller.pause();
	}

	@Test
	public void tiltMovesTheNeedleAndBeepDelayWhileOn() {
		// While the switch is off, the reading leaves the angle at the bottom of the range.
		tilt(0);
		assertEquals(125f, activity.gv.getCurrentAngle(), 0f);
		tap();
		tilt(9);
		assertEquals(232f, activity.gv.getCurrentAngle(), 0f);
		idle(1100);
		tilt(9);
		assertEquals(125f, activity.gv.needle.getRotation(), 0f);
		assertEquals(147, activity.getBeepDelay());
		tilt(3);
		assertEquals(196f, activity.gv.getCurrentAngle(), 0f);
		assertEquals(36, activity.getBeepDelay());
		// 195 is within the 2 degree step of 196.
		tilt(3.1f);
		assertEquals(196f, activity.gv.getCurrentAngle(), 0f);
		tilt(-3);
		assertEquals(232f, activity.gv.getCurrentAngle(), 0f);
		assertEquals(-30, activity.getBeepDelay());
		// Pausing ends the beep loop that the tap started.
		controller.pause();
	}

	@Test
	public void switchOffStopsBeepingAndDropsTheNeedle() throws InterruptedException {
		tap();
		// Lets the 1500 ms power-on sound complete, then sleeps past the 800 ms guard so that the
		// second tap counts.
		idle(1500);
		Thread.sleep(800);
		tap();
		assertFalse(activity.isOn);
		assertFalse(activity.getBeepStatus());
		assertTrue(activity.playerOff.isPlaying());
		assertFalse(Launch.showsOn(activity));
		idle(1100);
		assertEquals(125f, activity.gv.needle.getRotation(), 0f);
		assertFalse(activity.gv.getNeedletAnimation());
		// Once the loop's thread has ended, idling runs any work it posted, and the switch must
		// still show off.
		activity.soundThread.join(5000);
		assertFalse(activity.soundThread.isAlive());
		idle(0);
		assertFalse(Launch.showsOn(activity));
	}

	@Test
	public void tapsAreIgnoredWhileSoundPlaysWithin800msOrWhileTurning()
			throws InterruptedException {
		tap();
		idle(1500);
		// This tap comes less than 800 ms of real time after the first, so it is ignored.
		tap();
		assertTrue("within 800 ms of the last tap", activity.isOn);
		Thread.sleep(800);
		tap();
		assertFalse(activity.isOn);
		// Only 600 ms of the needle's fall have passed, so the next tap is ignored.
		idle(600);
		Thread.sleep(800);
		tap();
		assertFalse("needle still turning", activity.isOn);
		idle(500);
		Thread.sleep(800);
		tap();
		assertTrue(activity.isOn);
		// After 1100 ms the needle has settled, but the power-on sound has 400 ms left.
		idle(1100);
		Thread.sleep(800);
		tap();
		assertTrue("power-on sound playing", activity.isOn);
		idle(400);
		controller.pause();
	}

	@Test
	public void pauseSwitchesOffAndResumeListensAgain() throws InterruptedException {
		Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		assertTrue(shadowOf(sm).hasListener(activity, accel));
		assertTrue(shadowOf(sm).hasListener(activity, magnetic));
		tap();
		idle(1500);
		awaitSwitchShowsOn(false);
		controller.pause();
		// Pausing removes the activity's sensor listeners.
		assertFalse(shadowOf(sm).hasListener(activity));
		assertEquals(125f, activity.gv.needle.getRotation(), 0f);
		assertFalse(Launch.showsOn(activity));
		assertFalse(activity.isOn);
		assertFalse(activity.getBeepStatus());
		// The beep loop's last pass leaves the switch off.
		activity.soundThread.join(5000);
		idle(16);
		assertFalse(Launch.showsOn(activity));
		controller.resume();
		assertTrue(shadowOf(sm).hasListener(activity, accel));
		assertTrue(shadowOf(sm).hasListener(activity, magnetic));
		// Paused while the power-on sound plays: it ends with the detector off and silent.
		Thread.sleep(800);
		tap();
		// The pause falls 500 ms into the 1500 ms power-on sound, and the further 1100 ms takes
		// the clock past its end.
		idle(500);
		controller.pause();
		idle(1100);
		assertFalse(activity.getBeepStatus());
	}
}
