/*
 * Robolectric tests run AlarmActivity through its lifecycle and check the signals it starts and
 * stops. Each test queues settings on the shared editor, then ring commits them, builds the
 * activity and reads two of its static fields back by reflection. The assert helpers check that
 * vibration, playback and the torch are all stopped, and that the user is sent to
 * LauncherActivity. Destroy is also called after an earlier stop and on signals never started, so
 * a repeated or empty stop must not throw.
 */
package us.galnero.phone.clap.hands.smiletools;

import static android.media.RingtoneManager.getDefaultUri;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.widget.Button;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
	/**
	 * Values put here apply only at the commit in ring, so a test must queue settings before
	 * calling ring.
	 */
	private final SharedPreferences.Editor settings = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit();
	private ActivityController<AlarmActivity> alarm;
	private MediaPlayer player;
	private Camera camera;

	private void ring(boolean flash) throws Exception {
		// With the flash feature off, the camera field stays null even though FLASHLIGHT defaults
		// to true.
		shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.flash", flash);
		// The shadow player can only prepare data sources that have media info registered, so both
		// default URIs are registered before any sound is chosen.
		for (int type : new int[] { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, getDefaultUri(type)),
					new ShadowMediaPlayer.MediaInfo());
		}
		settings.commit();
		// setup drives the activity through create, start and resume, so the signals are already
		// running when it returns.
		alarm = Robolectric.buildActivity(AlarmActivity.class).setup();
		player = (MediaPlayer) get("mp");
		camera = (Camera) get("cam");
	}

	private static Object get(String field) throws Exception {
		Field f = AlarmActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		// A null receiver works only because the fields read here are static.
		return f.get(null);
	}

	private void assertStopped() {
		assertTrue(vibrator.isCancelled());
		// END is the state a released player reaches, so playback is both stopped and freed.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
	}

	private void assertHandedBack() {
		assertStopped();
		Intent next = shadowOf(alarm.get()).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
		// Flags are compared exactly, so any extra flag on the hand-back intent fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
		assertTrue(alarm.get().isFinishing());
		alarm.destroy(); // a stop after an earlier stop
	}

	@Test
	public void ringsEveryDefaultSignalUntilDestroyed() throws Exception {
		ring(true);
		// With repeat index 0, the pattern loops forever: no delay, 500 ms on, 500 ms off.
		assertArrayEquals(new long[] { 0, 500, 500 }, vibrator.getPattern());
		assertEquals(0, vibrator.getRepeat());
		assertEquals(getDefaultUri(RingtoneManager.TYPE_RINGTONE), shadowOf(player).getSourceUri());
		assertTrue(player.isLooping() && player.isPlaying());
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The music stream must be raised to its maximum while ringing.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		alarm.destroy();
		assertStopped();
	}

	@Test
	public void settingsChooseTheSignals() throws Exception {
		settings.putString(PrefsString.SOUND, PrefsString.SOUND_ALARM);
		ring(false);
		assertEquals(getDefaultUri(RingtoneManager.TYPE_ALARM), shadowOf(player).getSourceUri());
		// Sound set to alarm still vibrates, but no flash feature means no camera.
		assertNull(camera);
		alarm.destroy();
		settings.putString(PrefsString.SOUND, PrefsString.SOUND_OFF).putBoolean(PrefsString.VIBRATE, false)
				.putBoolean(PrefsString.FLASHLIGHT, false);
		ring(true);
		assertNull(player);
		assertNull(camera);
		assertFalse(vibrator.isVibrating());
		alarm.destroy(); // a stop of signals never started
	}

	@Test
	public void deactivateButtonStopsAndHandsBack() throws Exception {
		ring(true);
		Button button = alarm.get().findViewById(R.id.button1);
		assertEquals("Deactivate", button.getText().toString());
		button.performClick();
		assertHandedBack();
	}

	@Test
	public void backKeyStopsAndHandsBack() throws Exception {
		ring(true);
		alarm.get().onBackPressed();
		assertHandedBack();
	}

	@Test
	public void launcherEntryOpens() {
		// The manifest's launcher entry must resolve to LauncherActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(LauncherActivity.class, launch).setup();
	}
}
