package us.galnero.phone.clap.hands.smiletools;

import android.app.Activity;

/** The app's entry, and the screen the alarm hands the user back to. */
public class LauncherActivity extends Activity {
}
