/*
 * Settings row with a SeekBar whose position is saved the moment it moves. Binding loads the
 * stored int into the bar, then registers the listener. Each later change is written back and
 * shown as a percentage in the monitor text.
 */
package com.calnera.arbCalculator;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A bar that stores its position as an int, in tenths of a percent: 50 is 5.0%.
 */
public class BarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private TextView monitorBox;

	public BarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.barpreference);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		monitorBox = (TextView) view.findViewById(R.id.monitorBox);
		SeekBar bar = (SeekBar) view.findViewById(R.id.bar);
		bar.setProgress(getPersistedInt(0));
		// Calls the handler by hand so the label shows the stored value before the first move, for
		// example 50 gives "5.0%". This also persists that value again, and it must run after
		// monitorBox is set, since the handler writes to it.
		onProgressChanged(bar, bar.getProgress(), false);
		bar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		persistInt(progress);
		monitorBox.setText(String.format("%.1f%%", (float) progress / 10));
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
