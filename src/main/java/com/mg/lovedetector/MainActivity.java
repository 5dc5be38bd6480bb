/*
 * Shows a gauge whose needle follows how far the device is tilted, plus a power switch that
 * toggles the detector. While on, accelerometer Y readings set the needle angle through
 * setAngleFromOrientation, which also picks the pause between beeps. After the power-on sound
 * ends, playAlertTone starts a background thread that plays a beep, sleeps, then flips the switch
 * image on the UI thread, looping while beeping is enabled. The beep flag and delay are shared
 * with that thread under their own locks. onPause turns everything off, and onCreate also loads a
 * banner ad and a full-screen ad.
 */
package com.mg.lovedetector;

import static com.mg.lovedetector.Constants.INIT_ANGLE;
import static com.mg.lovedetector.Constants.INIT_SOUND_DELAY;
import static com.mg.lovedetector.Constants.MAX_ACCEL_VAL;
import static com.mg.lovedetector.Constants.MAX_ANGLE;
import static com.mg.lovedetector.Constants.MIN_ACCEL_VAL;
import static com.mg.lovedetector.Constants.MIN_ANGLE;
import static com.mg.lovedetector.Constants.STEP;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lnufrtbkdisycp.AdController;
import com.mg.lovedetectorlite.R;

public class MainActivity extends Activity implements View.OnClickListener,
		GaugeView.NeedleDeflectListener, SensorEventListener {
	LayoutSwitch layoutSwitch;
	GaugeView gv;
	ImageViewSwitch imgSwitch;
	/**
	 * True while the detector is on; checked by sensor updates, the fade listener and the power-on
	 * completion callback.
	 */
	boolean isOn;
	float currentAngle;
	/**
	 * Midpoint of the angle range, used as the reference for the beep-delay bands.
	 */
	float middle;
	Object lockBeep;
	Object lockDelay;
	Object lockButton;
	int currentDelay;
	/**
	 * Guarded by lockBeep; the sound thread loops only while this is true.
	 */
	boolean playBeep;
	AnimationSet fadeAnimation;
	int diameter;
	MediaPlayer playerOff;
	MediaPlayer playerOn;
	final float[] mValuesAccel = new float[3];
	boolean buttonState = false;
	/**
	 * Set when switched off or paused so the sound thread stops beeping and leaves the switch
	 * image showing off.
	 */
	boolean STOPPED = false;
	long lastClick = 0;
	Thread soundThread;

	private SensorManager getSensorManager() {
		return (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Both sensors report to this activity, but onSensorChanged stores only accelerometer values;
	 * a magnetic event merely re-runs the angle update with the last stored values.
	 */
	private void attachToSensor() {
		SensorManager sm = this.getSensorManager();
		// register for accelerometer and magnetic sensor change
		sm.registerListener(this,
				sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		sm.registerListener(this,
				sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void detachFromSensor() {
		SensorManager sm = this.getSensorManager();
		sm.unregisterListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Disable screen sleeping
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_main);
		loadBannerAd(this);

		// Fades in over 200 ms, then fades out over 300 ms starting at 300 ms; the end listener
		// restarts the set while on, so the switch keeps pulsing.
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(200);

		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(300);
		fadeOut.setDuration(300);

		fadeAnimation = new AnimationSet(false);
		fadeAnimation.addAnimation(fadeIn);
		fadeAnimation.addAnimation(fadeOut);

		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isOn)
					imgSwitch.startAnimation(fadeAnimation);
			}

		});

		gv = (GaugeView) findViewById(R.id.gaugeView1);
		gv.setOnNeedleDeflectListener(this);
		imgSwitch = (ImageViewSwitch) findViewById(R.id.imgSwitch);
		layoutSwitch = (LayoutSwitch) findViewById(R.id.layoutSwitch);
		imgSwitch.setOnClickListener(this);
		isOn = false;
		lockBeep = new Object();
		lockDelay = new Object();
		lockButton = new Object();

		currentAngle = INIT_ANGLE;
		setBeepDelay(INIT_SOUND_DELAY);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Uses the shorter screen side, reduced by 8%; for example a 1080-pixel width gives (int)
		// 993.6 = 993.
		if (displaymetrics.heightPixels > displaymetrics.widthPixels) {
			diameter = displaymetrics.widthPixels;
		} else {
			diameter = displaymetrics.heightPixels;
		}

		diameter = (int) (diameter - diameter * 0.08f);
		gv.setDiameter(diameter);

		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) imgSwitch
				.getLayoutParams();
		// Switch position and size are scaled from the gauge diameter so the layout keeps its
		// proportions on any screen.
		params1.setMargins(0, (int) (diameter / 1.6132076f), 0, 0);
		params1.width = (int) (diameter * 0.28254437f);
		params1.height = (int) (diameter * 0.26277372f);
		imgSwitch.setLayoutParams(params1);

		FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) layoutSwitch
				.getLayoutParams();
		params2.width = diameter;
		params2.height = diameter;
		layoutSwitch.setLayoutParams(params2);

		gv.setAnimationTime(1000, 1000);
		gv.setNeedleAnimation(false);
		gv.setGaugeBackgroundResource(R.drawable.inner);
		gv.createNeedle(gv.getDiameter() / 10, gv.getDiameter() / 2, 0, 0);
		gv.setDeltaAxis(0, (int) (gv.getDiameter() / 11.7647));
		gv.setNeedleBackgroundResource(R.drawable.needle);

		gv.setAngleRange(MIN_ANGLE, MAX_ANGLE);
		gv.setCurrentAngle(currentAngle);
		// With 125 and 232 this is (107 + 250) / 2 = 178.5.
		middle = ((MAX_ANGLE - MIN_ANGLE) + (2 * MIN_ANGLE)) / 2f;

		playerOff = MediaPlayer.create(this, R.raw.power_off);
		playerOn = MediaPlayer.create(this, R.raw.power_on);
		loadFullScreenAd(this);

	}

	// Maps the accelerometer Y value onto the needle angle and adjusts the beep delay
	public void setAngleFromOrientation() {
		// Y = 0 gives 232, Y = 9 gives 232 - 107 = 125, and Y = 4.5 gives 178.5, which rounds to
		// 179.
		currentAngle = Math.round(MAX_ANGLE - ((MAX_ANGLE - MIN_ANGLE) / Math.abs(MIN_ACCEL_VAL))
				* (MAX_ACCEL_VAL + mValuesAccel[1]));
		float delta = Math.abs(currentAngle - gv.getCurrentAngle());

		// Changes of STEP degrees or less are ignored, which keeps sensor noise from jittering the
		// needle.
		if (delta > STEP) {
			gv.setCurrentAngle(currentAngle);
			// The delay grows as the angle drops. At 232 the delay is -30 + 0 = -30; at 179 it is
			// 0 + 53 = 53; at 125 it is 40 + 107 = 147.
			float adjust = 80f;
			if (gv.getCurrentAngle() >= middle * 1.2f) {
				adjust = -30f;
			} else if (gv.getCurrentAngle() >= middle) {
				adjust = 0f;
			} else if (gv.getCurrentAngle() >= middle / 2) {
				adjust = 40f;
			}
			setBeepDelay(Math.round(adjust + MAX_ANGLE - gv.getCurrentAngle()));
		}

	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while either switch sound is playing or within 800 ms of the last
		// accepted click.
		if (playerOff.isPlaying() || playerOn.isPlaying()
				|| System.currentTimeMillis() - lastClick < 800)
			return;
		lastClick = System.currentTimeMillis();
		// Interrupting cuts short the thread's current sleep; the thread then keeps looping as
		// long as the beep flag stays set.
		if (soundThread != null && soundThread.isAlive())
			soundThread.interrupt();

		switch (v.getId()) {
		case R.id.imgSwitch:
			// Clicks are ignored while the needle is still animating.
			if (!gv.isDeflecting()) {
				if (isOn) {
					STOPPED = true;
					gv.setNeedleAnimation(true);
					gv.setCurrentAngle(MIN_ANGLE);
					isOn = false;
					disableBeep();
					playerOff.start();
					buttonState = false;
					imgSwitch.setImageResource(R.drawable.off);
				} else {
					STOPPED = false;
					// Beeping is not enabled here; the completion listener below enables it, so no
					// beeps overlap the power-on sound.
					playerOn.start();
					gv.setNeedleAnimation(true);
					buttonState = true;
					imgSwitch.setImageResource(R.drawable.on);
					imgSwitch.startAnimation(fadeAnimation);
					currentAngle = MAX_ANGLE;
					gv.setCurrentAngle(currentAngle);
					isOn = true;

					// Beeping starts only after the power-on sound has completed, if still on.
					playerOn.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (!isOn)
								return;
							enableBeep();
							playAlertTone(MainActivity.this);
						}
					});

				}
			}
			break;

		}
	}

	/**
	 * These accessors are synchronized because the sound thread reads the flag and the delay while
	 * the UI thread writes them.
	 */
	public boolean getBeepStatus() {
		synchronized (lockBeep) {
			return playBeep;
		}
	}

	public void enableBeep() {
		synchronized (lockBeep) {
			playBeep = true;
		}
	}

	public void disableBeep() {
		synchronized (lockBeep) {
			playBeep = false;
		}
	}

	public void setBeepDelay(int delay) {
		synchronized (lockDelay) {
			currentDelay = delay;
		}
	}

	public int getBeepDelay() {
		synchronized (lockDelay) {
			return currentDelay;
		}
	}

	@Override
	public void onDeflect(float degrees, float value) {

	}

	/**
	 * Clearing the animation flag here lets onSensorChanged resume moving the needle.
	 */
	@Override
	public void finishDeflect() {
		if (gv.getNeedletAnimation()) {
			gv.setNeedleAnimation(false);
		}
	}

	MediaPlayer player;

	/**
	 * A new thread starts only if none is alive, so repeated calls never run two beep loops at
	 * once.
	 */
	public void playAlertTone(final Context context) {

		if (soundThread == null || !soundThread.isAlive()) {
			soundThread = new Thread() {
				@Override
				public void run() {
					while (getBeepStatus()) {
						if(!STOPPED)
						{
							// A fresh player is created for each beep and released after the
							// sleep, whether or not the sleep was interrupted.
							player = MediaPlayer.create(context, R.raw.bip);
							player.start();

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
								}
							});

							try {
								// Waits for the beep's duration plus the delay; Math.abs keeps the
								// argument non-negative. For example, a 200 ms beep with a -30
								// delay waits 170 ms.
								Thread.sleep(Math.abs(player.getDuration()
										+ getBeepDelay()));
								player.release();

							} catch (InterruptedException e) {
								player.release();
								e.printStackTrace();
							}
						}

						// Runs on every pass, so the switch image alternates once per beep; when
						// stopped, it is forced to off.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {								
								synchronized (lockButton) {
									if (!STOPPED) {
										if (buttonState) {
											buttonState = false;
											imgSwitch
													.setImageResource(R.drawable.off);
										} else {
											buttonState = true;
											imgSwitch
													.setImageResource(R.drawable.on);
										}

									} else {
										imgSwitch
												.setImageResource(R.drawable.off);
									}
								}
							}
						});
					}
				}
			};
			soundThread.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		attachToSensor();
	}

	/**
	 * Resets the UI to off and clears the beep flag; the sound thread exits after its current
	 * pass.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		detachFromSensor();
		gv.setNeedleAnimation(false);
		buttonState = false;
		imgSwitch.setImageResource(R.drawable.off);
		// The needle is sent back to the minimum only if it is not already there.
		if (gv.getCurrentAngle() != MIN_ANGLE)
			gv.setCurrentAngle(MIN_ANGLE);
		isOn = false;
		STOPPED = true;
		if (getBeepStatus())
			disableBeep();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the two switch-sound players are released here.
		playerOff.release();
		playerOn.release();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// Copies X, Y and Z; only index 1 (Y) is used for the angle.
			System.arraycopy(event.values, 0, mValuesAccel, 0, 3);
			break;
		}

		// Skipped while the needle is animating, so tilt updates never fight a switch animation.
		if (!gv.getNeedletAnimation() && isOn) {
			setAngleFromOrientation();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/** Load Banner Ad using own HTML Code */
	public static void loadBannerAd(Activity a) {
		// Loads inline HTML with JavaScript enabled into the transparent WebView; the HTML pulls
		// in an external ad script.
		WebView wv = (WebView) a.findViewById(R.id.webview);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setBackgroundColor(Color.TRANSPARENT);
		String htmlcode = "<html><body style=\"margin:0;padding:0;\"><center><script type=\"text/javascript\" src=\"https://ad.leadboltads.net/show_app_ad.js?section_id=YOUR_BANNER_SECTION_ID\"></script></center></body></html>";
		wv.loadData(htmlcode, "text/html", "utf-8");
	}

	/** Load Fullscreen Ad using the AdController SDK */
	public static AdController loadFullScreenAd(Activity a) {
		// Creates the ad controller and starts loading the ad; onCreate does not keep the returned
		// object.
		AdController ad_infront = new AdController(a, "YOUR_FULLSCREEN_SECTION_ID");
		ad_infront.loadAd();
		return ad_infront;
	}
}
