/*
 * Keys and defaults for the alarm settings: SOUND takes one of three string values, and both
 * boolean switches default to on when unset.
 */
package us.galnero.phone.clap.hands.smiletools;

/** Names and defaults of the settings that AlarmActivity reads. */
public class PrefsString {
	public static final String VIBRATE = "vibrate";
	public static final boolean VIBRATE_DEF = true;
	public static final String FLASHLIGHT = "flashlight";
	public static final boolean FLASHLIGHT_DEF = true;
	public static final String SOUND = "sound";
	public static final String SOUND_CALL = "call";
	public static final String SOUND_ALARM = "alarm";
	public static final String SOUND_OFF = "off";
}
