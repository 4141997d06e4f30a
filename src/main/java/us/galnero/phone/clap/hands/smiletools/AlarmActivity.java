/*
 * Runs an alarm screen that, depending on saved preferences, vibrates, loops a default ringtone or
 * alarm sound, and lights the camera flash as a torch until the user stops it. onCreate loads the
 * preferences, and onResume reads them and starts each enabled output. deactivateAlarm stops and
 * releases all three outputs; the button, the back key and onDestroy all call it. The vibrator,
 * player and camera are static, so they are shared across instances, and their null checks stop a
 * repeated resume from starting a second copy.
 */
package us.galnero.phone.clap.hands.smiletools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

public class AlarmActivity extends Activity {
	private static SharedPreferences prefs;
	/**
	 * Shared by every instance; null means the output is not running, which both the start code
	 * and the stop code rely on.
	 */
	private static Camera cam;
	private static MediaPlayer mp;
	private static Vibrator vibrator;
	private Button deactivate;
	private Camera.Parameters cameraParameters, backupCameraParameters;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm);

		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		if (prefs.getBoolean(PrefsString.VIBRATE,
				PrefsString.VIBRATE_DEF)) {
			if (vibrator == null) {
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// The pattern starts at once, vibrates for 500 ms, then pauses for 500 ms; repeat
				// index 0 loops it until cancel is called.
				long pattern[] = { 0, 500, 500 };
				vibrator.vibrate(pattern, 0);
			}
		}

		deactivate = findViewById(R.id.button1);
		deactivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deactivateAlarm();
				startActivity(new Intent(getApplicationContext(),
						LauncherActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP));
				finish();
			}
		});

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Raises the music stream to its maximum; flag 0 asks for no volume UI.
		am.setStreamVolume(AudioManager.STREAM_MUSIC,
				am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

		// The default is SOUND_CALL, so with no saved choice the ringtone plays; SOUND_OFF skips
		// playback entirely.
		if (!prefs.getString(PrefsString.SOUND, PrefsString.SOUND_CALL).equals(
				PrefsString.SOUND_OFF)) {
			try {
				Uri notification = null;
				if (prefs.getString(PrefsString.SOUND,
						PrefsString.SOUND_CALL).equals(PrefsString.SOUND_CALL)) {
					notification = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				} else if (prefs.getString(PrefsString.SOUND,
						PrefsString.SOUND_CALL).equals(PrefsString.SOUND_ALARM)) {
					notification = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_ALARM);
				}
				// A later resume leaves an already looping player alone instead of creating
				// another.
				if (mp == null) {
					mp = MediaPlayer.create(
							getApplicationContext(),
							notification);
					mp.setLooping(true);
					mp.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (prefs.getBoolean(PrefsString.FLASHLIGHT,
				PrefsString.FLASHLIGHT_DEF)) {
			turnOnFlashLight();
		}

		super.onResume();
	}

	private void turnOnFlashLight() {
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			if (cam == null) {
				try {
					if (getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_CAMERA_FLASH)) {
						cam = Camera.open();
						Camera.Parameters torchParameters = cam.getParameters();
						torchParameters
								.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						cam.setParameters(torchParameters);
						cam.startPreview();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	private void deactivateAlarm() {
		try {
			// Each output has its own try block, so a null field in one step does not keep the
			// others from being released.
			vibrator.cancel();
			vibrator = null;
		} catch (Exception e) {
		}
		try {
			mp.stop();
			mp.release();
			mp = null;
		} catch (Exception e) {
		}
		try {
			if (getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH)) {
				cam.stopPreview();
				cam.release();
				cam = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		deactivateAlarm();
		startActivity(new Intent(getApplicationContext(), LauncherActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP));
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// A second call after the button or back key finds the fields null, and each try block
		// absorbs the resulting error.
		deactivateAlarm();
		super.onDestroy();
	}
}
