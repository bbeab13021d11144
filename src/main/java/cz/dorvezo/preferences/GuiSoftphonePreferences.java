/*
 * The GUI's preferences, kept in the app's SharedPreferences.
 */
package cz.dorvezo.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import cz.dorvezo.ali.AndroidUtil;

public class GuiSoftphonePreferences {

	/**
	 * Name of the SharedPreferences file; the history test writes callBackUsingSameAccount into
	 * this file directly to switch the option on.
	 */
	public static final String NAME = "gui_softphone";

	public static class BooleanPreference {
		private final SharedPreferences mPreferences;
		private final String mKey;
		private final boolean mDefault;

		BooleanPreference(SharedPreferences preferences, String key, boolean defaultValue) {
			mPreferences = preferences;
			mKey = key;
			mDefault = defaultValue;
		}

		public boolean get() {
			// Reads the stored value on each call, so a value written after instance() returned is
			// still seen.
			return mPreferences.getBoolean(mKey, mDefault);
		}
	}

	public final BooleanPreference callBackUsingSameAccount;

	private GuiSoftphonePreferences(SharedPreferences preferences) {
		callBackUsingSameAccount = new BooleanPreference(preferences, "callBackUsingSameAccount", false);
	}

	public static GuiSoftphonePreferences instance() {
		// Each call builds a new object over the same private preferences file; AndroidUtil.init
		// must have run first, since getContext returns null until then.
		return new GuiSoftphonePreferences(AndroidUtil.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE));
	}
}
