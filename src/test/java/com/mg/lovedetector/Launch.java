package com.mg.lovedetector;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.mg.lovedetectorlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: Robolectric hosts the app as a device would. It gives the device its sensors and the
 * media player its sounds, brings MainActivity up to resumed and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/**
	 * A device with an accelerometer, a magnetic-field sensor and the app's three sounds, whose
	 * display draws its frames on the main looper's clock.
	 */
	static void prepareDevice() {
		// Else each frame moves the clock on, and the switch's endless fade never lets the looper idle.
		ShadowChoreographer.setPaused(true);
		Context context = RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build());
		shadowOf(sm).addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_MAGNETIC_FIELD).build());
		addSound(R.raw.bip, 80);
		addSound(R.raw.power_on, 1500);
		addSound(R.raw.power_off, 500);
	}

	private static void addSound(int id, int durationMs) {
		ShadowMediaPlayer.addMediaInfo(sound(id), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	/** The source that MediaPlayer.create(context, id) plays. */
	static DataSource sound(int id) {
		return DataSource.toDataSource("android.resource://com.mg.lovedetectorlite/" + id);
	}

	static boolean showsOn(MainActivity activity) {
		return shadowOf(activity.imgSwitch.getDrawable()).getCreatedFromResId() == R.drawable.on;
	}

	@Test
	public void start() {
		prepareDevice();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Gauge " + activity.gv.getDiameter() + " px, needle at "
				+ activity.gv.getCurrentAngle() + " degrees, switch shows "
				+ (showsOn(activity) ? "on" : "off"));
	}
}
