/*
 * Checks GaugeView's rules on the gauge that a set-up MainActivity builds, with the test itself as
 * the needle's listener. Each test first readies the device through Launch. It then calls
 * setCurrentAngle and moves the main looper's clock with MainActivityTest.idle, so that animator
 * frames run, and then reads the rotation, the step fractions and the count of finished turns.
 */
package com.mg.lovedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GaugeView's rules, on the gauge that MainActivity sets up. */
@RunWith(RobolectricTestRunner.class)
public class GaugeViewTest implements GaugeView.NeedleDeflectListener {
	GaugeView gv;
	/**
	 * Holds the fraction passed with each animated step; finished counts each finishDeflect call.
	 */
	final List<Float> values = new ArrayList<Float>();
	int finished;

	@Override
	public void onDeflect(float degrees, float value) {
		values.add(value);
	}

	@Override
	public void finishDeflect() {
		finished++;
	}

	@Before
	public void start() {
		Launch.prepareDevice();
		gv = Robolectric.buildActivity(MainActivity.class).setup().get().gv;
		// The gauge keeps one listener, so the test takes the place of any listener the activity
		// set.
		gv.setOnNeedleDeflectListener(this);
	}

	@Test
	public void angleOutsideTheRangeIsHeldAtItsEdge() {
		// The activity's range runs from 125 to 232, so 300 is held at 232, and with animation off
		// the needle takes the angle at once.
		gv.setCurrentAngle(300);
		assertEquals(232f, gv.getCurrentAngle(), 0f);
		assertEquals(232f, gv.needle.getRotation(), 0f);
		gv.setCurrentAngle(10);
		assertEquals(125f, gv.needle.getRotation(), 0f);
	}

	@Test
	public void animatedTurnReportsStepsThenFinishes() {
		gv.setAnimationTime(1000, 200);
		gv.setNeedleAnimation(true);
		gv.setCurrentAngle(232);
		assertEquals(232f, gv.getCurrentAngle(), 0f);
		assertTrue(gv.isDeflecting());
		// Rising from 125 to 232 takes the 1000 ms rise time, so at 500 ms the needle is partway.
		MainActivityTest.idle(500);
		assertTrue(gv.needle.getRotation() > 125f && gv.needle.getRotation() < 232f);
		assertTrue(values.size() > 1);
		assertEquals(0, finished);
		MainActivityTest.idle(600);
		assertEquals(232f, gv.needle.getRotation(), 0f);
		// At the end, (232 - 125) / (232 - 125) gives 1.
		assertEquals(1f, values.get(values.size() - 1), 0f);
		assertEquals(1, finished);
		assertFalse(gv.isDeflecting());
		// Falling takes the fall time.
		gv.setCurrentAngle(125);
		MainActivityTest.idle(250);
		// 250 ms passes the 200 ms fall time, and (125 - 125) / 107 gives 0.
		assertEquals(0f, values.get(values.size() - 1), 0f);
		assertEquals(2, finished);
	}

	@Test
	public void newAngleStopsTheTurnInProgress() {
		gv.setAnimationTime(1000, 1000);
		gv.setNeedleAnimation(true);
		gv.setCurrentAngle(232);
		MainActivityTest.idle(300);
		gv.setNeedleAnimation(false);
		// The running turn is cancelled after deflection is cleared, so its end callback finds it
		// no longer current and skips finishDeflect.
		gv.setCurrentAngle(150);
		assertFalse(gv.isDeflecting());
		MainActivityTest.idle(1000);
		assertEquals(150f, gv.needle.getRotation(), 0f);
		assertEquals(0, finished);
	}
}
