/*
 * Screen that only shows the about layout and has no logic of its own.
 */
package com.calnera.arbCalculator;

import android.app.Activity;
import android.os.Bundle;

public class about extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
