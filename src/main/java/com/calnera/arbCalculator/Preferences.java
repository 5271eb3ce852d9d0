package com.calnera.arbCalculator;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen opened from the options menu. The values it stores are read back by
 * ArbCalculator.LoadPreferences.
 */
public class Preferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
