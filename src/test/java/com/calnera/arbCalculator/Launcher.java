/*
 * Finds the app's launcher activity through the package manager, starts it fully, and prints the
 * screen's text depth-first. It stays a test only so it can run in Robolectric's host.
 */
package com.calnera.arbCalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host as a launcher does, and prints the text of the views its screen
 * shows: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Returns null if no activity in the package declares MAIN with LAUNCHER, and the next
		// line would then throw.
		ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(context, launcher.activityInfo.name);
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		print(Robolectric.buildActivity(c, intent).setup().get().getWindow().getDecorView());
	}

	private static void print(View view) {
		// Returning here skips a hidden or gone view together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Buttons and edit fields are TextViews too. An empty one prints its hint in brackets,
			// so input fields still show up.
			System.out.println(text.length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
