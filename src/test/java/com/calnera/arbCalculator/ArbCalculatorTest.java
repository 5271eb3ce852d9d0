/*
 * Drives the calculator screen under Robolectric the way a user would, by sending key events,
 * clicks and menu choices. It then checks the results table cell by cell and follows started
 * intents to the settings and about screens. Before builds a fresh, resumed activity for each
 * test, so typed values never carry over between tests. The expected figures fit plain odds
 * arithmetic, traced in the tests below.
 */
package com.calnera.arbCalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ArbCalculatorTest {

	private ActivityController<ArbCalculator> controller;
	private ArbCalculator activity;

	@Before
	public void start() {
		// setup() runs create, start and resume, so every view can be found and typed into at
		// once.
		controller = Robolectric.buildActivity(ArbCalculator.class).setup();
		activity = controller.get();
	}

	/** Types text into a field key by key, as a user does, so the field's key listener sees it. */
	private void type(int field, String text) {
		View v = activity.findViewById(field);
		for (char c : text.toCharArray()) {
			// Only digits, '.', '\n' (Enter) and '\b' (Delete) are meant. Digits map by offset
			// from KEYCODE_0 because the ten digit key codes are consecutive.
			int code = c == '.' ? KeyEvent.KEYCODE_PERIOD
					: c == '\n' ? KeyEvent.KEYCODE_ENTER
					: c == '\b' ? KeyEvent.KEYCODE_DEL : KeyEvent.KEYCODE_0 + c - '0';
			// Each character is sent as a down then an up event, as one key press.
			v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
	}

	private void enter(String stake, String back, String lay) {
		type(R.id.originalStake, stake);
		type(R.id.backOdds, back);
		type(R.id.layOdds, lay);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Checks the table's action header, then each row's stake and its result on a win and on a loss. */
	private void assertTable(String... expected) {
		// The expected arguments follow this order: action, original win/lose, then stake, win and
		// lose for equalize, ensure-win and ensure-lose. Fewer than twelve would throw.
		int[] cells = {R.id.action, R.id.originalWinProfit, R.id.originalLoseProfit,
				R.id.equalizeStake, R.id.equalizeWinProfit, R.id.equalizeLoseProfit,
				R.id.ensureWinStake, R.id.ensureWinWinProfit, R.id.ensureWinLoseProfit,
				R.id.ensureLoseStake, R.id.ensureLoseWinProfit, R.id.ensureLoseLoseProfit};
		for (int i = 0; i < cells.length; i++) {
			assertEquals(expected[i], text(cells[i]));
		}
	}

	private int tableVisibility() {
		return activity.findViewById(R.id.resultsTableLayout).getVisibility();
	}

	/** Follows an intent the app started to the activity it names, as declared in the manifest. */
	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		// Fails the test unless the manifest declares an activity for this intent. The intent must
		// name a component, or getComponent() returns null.
		assertNotNull(activity.getPackageManager().resolveActivity(intent, 0));
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	@Test
	public void startShowsTheFormWithTheTableHidden() {
		assertEquals("Backed", text(R.id.operationTypeBack));
		assertEquals("Clean", text(R.id.btnClean));
		// Checks that the choice control and the field beside it have the same laid-out height.
		assertEquals(activity.findViewById(R.id.operationType).getHeight(), activity.findViewById(R.id.alreadyBetted).getHeight());
		assertEquals(View.GONE, tableVisibility());
	}

	@Test
	public void alreadyBackedGivesLayStakesAndEnterHidesTheKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(activity.findViewById(R.id.layOdds), 0);
		// The trailing '\n' presses Enter in the lay odds field, and the test expects the keyboard
		// shown above to be gone afterwards.
		enter("10", "3.0", "2.5\n");

		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals(View.VISIBLE, tableVisibility());
		assertEquals("No commission", text(R.id.superHeader1));
		// Backed 10 at 3.0, laid at 2.5. Equalize 12 = 10 × 3.0 / 2.5, giving 20 − 18 = 2 on a win
		// and −10 + 12 = 2 on a loss. Ensure-lose 13.333 = 20 / 1.5.
		assertTable("Lay", "20.000", "-10.000",
				"12.000", "2.000", "2.000",
				"10.000", "5.000", "0.000",
				"13.333", "0.000", "3.333");
	}

	@Test
	public void alreadyLaidGivesBackStakes() {
		activity.findViewById(R.id.operationTypeLay).performClick();
		enter("12", "3.0", "2.5");

		assertEquals("nothing", text(R.id.originalLayNothing));
		// Laid 12 at 2.5, backed at 3.0. The original win is −12 × 1.5 = −18. Equalize 10 = 12 ×
		// 2.5 / 3.0, and ensure-lose 9 = 18 / 2.
		assertTable("Back", "-18.000", "12.000",
				"10.000", "2.000", "2.000",
				"12.000", "6.000", "0.000",
				"9.000", "0.000", "3.000");
	}

	@Test
	public void switchingTheChoiceRecalculates() {
		enter("12", "3.0", "2.5");
		assertEquals("Lay", text(R.id.action));

		activity.findViewById(R.id.operationTypeLay).performClick();
		assertEquals("Back", text(R.id.action));
		// After the switch the same inputs give 12 × 2.5 / 3.0 = 10 with no retyping.
		assertEquals("10.000", text(R.id.equalizeStake));
	}

	@Test
	public void deletingRecalculatesAndAFieldWithNoNumberHidesTheTable() {
		enter("10", "3.0", "2.5");
		// Deleting one digit leaves "1", so equalize becomes 1 × 3.0 / 2.5 = 1.2.
		type(R.id.originalStake, "\b");
		assertEquals("1.200", text(R.id.equalizeStake));

		type(R.id.backOdds, "\b\b\b");
		assertEquals("", text(R.id.backOdds));
		assertEquals(View.GONE, tableVisibility());

		type(R.id.backOdds, "3");
		((TextView) activity.findViewById(R.id.backOdds)).setText(".");
		type(R.id.backOdds, "\n");
		assertEquals(View.GONE, tableVisibility());
	}

	@Test
	public void cleanEmptiesTheFieldsAndHidesTheTable() {
		enter("10", "3.0", "2.5");
		activity.findViewById(R.id.btnClean).performClick();

		assertEquals("", text(R.id.originalStake));
		assertEquals("", text(R.id.backOdds));
		assertEquals("", text(R.id.layOdds));
		assertEquals(View.GONE, tableVisibility());
	}

	@Test
	public void settingsChangeTheCommissionOfFiguresOnShow() throws Exception {
		enter("10", "3.0", "2.5");
		shadowOf(activity).clickMenuItem(ArbCalculator.MENU_SETTINGS);
		// Pausing and stopping the main screen mirrors it being covered by the settings screen.
		controller.pause().stop();

		Activity settings = open(shadowOf(activity).getNextStartedActivity());
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		// Clicks list position 1 so its row is bound and the bar can be found inside the list.
		shadowOf(list).performItemClick(1);
		SeekBar bar = (SeekBar) list.findViewById(R.id.bar);
		// setProgress fires onProgressChanged, which saves 50 and shows 50 / 10 as "5.0%".
		bar.setProgress(50);
		assertEquals("5.0%", ((TextView) list.findViewById(R.id.monitorBox)).getText().toString());

		// The values typed before leaving must be recomputed with the new commission on return.
		// The win figure changes while the original loss of −10 does not.
		controller.restart().resume();
		assertEquals("Commission: 5.0%", text(R.id.superHeader1));
		assertEquals("1.900", text(R.id.equalizeWinProfit));
		assertEquals("-10.000", text(R.id.originalLoseProfit));
	}

	@Test
	public void aboutShowsTheAboutText() throws Exception {
		shadowOf(activity).clickMenuItem(ArbCalculator.MENU_ABOUT);

		Activity about = open(shadowOf(activity).getNextStartedActivity());
		ViewGroup content = (ViewGroup) about.findViewById(android.R.id.content);
		// The first child of the content frame must be a TextView holding the about string.
		assertEquals(activity.getString(R.string.aboutText), ((TextView) content.getChildAt(0)).getText().toString());
	}
}
