/*
 * Runs a back/lay betting calculator screen. Three inputs (stake, back odds, lay odds) and a
 * back-or-lay choice drive a results table of stakes and profits for three hedging strategies. Key
 * presses in the inputs, a change of the radio choice and a return to the screen all lead into
 * CalculateValues. CalculateValues parses the text, hides the table when input is incomplete, and
 * otherwise dispatches to the backed or layed routine. Those routines compute a stake per strategy
 * with small formula helpers, then feed each stake into the shared win and lose profit formulas
 * and pass results through ApplyCommission. Commission settings live in two fields filled from
 * default shared preferences in onCreate and onStart.
 */
package com.calnera.arbCalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.admob.android.ads.AdManager;

/**
 * All view lookups go through findViewById on the layout set in onCreate, so the listeners and
 * calculation methods must not run before setContentView.
 */
public class ArbCalculator extends Activity {
	
    /**
     * Item ids for the options menu; onOptionsItemSelected matches on these same values, so they
     * must stay distinct.
     */
    public static final int MENU_SETTINGS = Menu.FIRST;
    public static final int MENU_ABOUT = Menu.FIRST+1;
	/**
	 * Commission switch and percentage, written only by LoadPreferences and read by
	 * CalculateValues for the header and by ApplyCommission for every displayed profit.
	 */
	private boolean isApplyCommission;
	/**
	 * Percentage as a float such as 2.5, derived from a stored integer in tenths.
	 */
	private float applicableCommission;
    
    /**
     * Clears all three inputs and hides the results; it does not call CalculateValues, so the
     * table stays hidden until the next recalculation trigger.
     */
    private  android.view.View.OnClickListener btnCleanClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// Get user inputs
			EditText originalStake =  (EditText) findViewById(R.id.originalStake);
			EditText backOdds = (EditText) findViewById(R.id.backOdds);
			EditText layOdds = (EditText) findViewById(R.id.layOdds);
			
			// clear user inputs
			originalStake.setText("");
			backOdds.setText("");
			layOdds.setText("");

			// Hide table
			TableLayout resultsTL = (TableLayout) findViewById(R.id.resultsTableLayout);
			resultsTL.setVisibility(View.GONE);
		}
	}; 
	
    /**
     * Recomputing on a radio change makes the table switch between the backed and layed figures at
     * once, without waiting for a key press.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        	
        	CalculateValues();
        	
        }
    };
    
	/**
	 * Shared by all three inputs, so a key in any of them triggers a full recalculation from the
	 * current text of all three.
	 */
	private View.OnKeyListener sharedOnKey = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			// keyCode is the key being pressed, not the character. 
		 	// android.view.KeyEvent has a list with all the keycodes with names.
			// Digits, delete and enter trigger a recalculation; no key is consumed.

			 Boolean retValue = false;
			 
			 switch (keyCode) 
			 {
			 	case KeyEvent.KEYCODE_0:		// 0
			 	case KeyEvent.KEYCODE_1:		// 1
	 			case KeyEvent.KEYCODE_2:		// 2
	 			case KeyEvent.KEYCODE_3:		// 3
	 			case KeyEvent.KEYCODE_4:		// 4
	 			case KeyEvent.KEYCODE_5:		// 5
	 			case KeyEvent.KEYCODE_6:		// 6
	 			case KeyEvent.KEYCODE_7:		// 7
	 			case KeyEvent.KEYCODE_8:		// 8
	 			case KeyEvent.KEYCODE_9:		// 9
	 			case KeyEvent.KEYCODE_DEL:		// delete
			 	{
			 		// Returning false lets the EditText still insert the digit or delete. The
			 		// listener is called for both key down and key up. Only the up event sees the
			 		// text that includes the change.
			 		retValue = false;
			 		
					CalculateValues();

					break;
			 	}	
			 	// This case breaks before the default, so enter both hides the soft keyboard for
			 	// the focused field's window and recalculates.
			 	case KeyEvent.KEYCODE_ENTER: // enter
			 	{
			 		// Hide the keyboard  
			 		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			 		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			 		
			 		// Update the form calculus when enter key is pressed
					CalculateValues();
			 		
			 		retValue = false;
			 		break;
			 	}
			 	// Other keys, such as the decimal point, don't recalculate here; the table catches
			 	// up on the next digit, delete or enter.
			 	default:
			 	{
			 		retValue = false;
			 	}
			 }
			 return retValue; 
			 
		}
	};

    /** 
     * Called when the activity is first created. 
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        RadioGroup rg = (RadioGroup) findViewById(R.id.operationType);
    	EditText originalStake =  (EditText) findViewById(R.id.originalStake);
    	EditText backOdds = (EditText) findViewById(R.id.backOdds);
    	EditText layOdds = (EditText) findViewById(R.id.layOdds);

    	// The same key listener goes on each input, and the change listener on the back/lay group.
    	originalStake.setOnKeyListener(sharedOnKey);
    	backOdds.setOnKeyListener(sharedOnKey);
    	layOdds.setOnKeyListener(sharedOnKey);
    	
    	rg.setOnCheckedChangeListener(checkedChangeListener);

    	// bind control event listener for BtnClean button click 
        Button btnC = (Button) findViewById(R.id.btnClean);
        btnC.setOnClickListener(btnCleanClickListener);
        
		// Adjust height of Already Betted label to 
        // match the height of the calculation type, once it is laid out
        TextView ab = (TextView) findViewById(R.id.alreadyBetted);
        // post defers the runnable until after the views are laid out; reading rg.getHeight()
        // directly in onCreate would give 0 because no layout pass has run yet.
        ab.post(new Runnable() {
        	@Override
        	public void run() {
        		ab.setHeight(rg.getHeight());
        	}
        });
       
        // Loaded here and again in onStart, which follows onCreate, so on first launch the values
        // are read twice.
        LoadPreferences(); 

        // Configures the ad library before any ad view loads; the string array lists the devices
        // it treats as test devices.
        AdManager.setAllowUseOfLocation(true);
        AdManager.setTestDevices( new String[] { "emulator" });
    }

	/**
	 * Runs on first start and again when returning from the settings screen, so reloading
	 * preferences here picks up commission changes. The table is recomputed only if it was already
	 * showing, so coming back never reveals a hidden table.
	 */
	@Override
	public void onStart(){
		
		super.onStart();
		
		// Load preferences
		LoadPreferences();

		TableLayout resultsTL = (TableLayout) findViewById(R.id.resultsTableLayout);

		if (resultsTL.getVisibility() == View.VISIBLE)
		{
			CalculateValues();
		}

	}
	
	private void CalculateValues()
	{
		TextView comm = (TextView) findViewById(R.id.superHeader1);
		
		// Show commission table header
		if (isApplyCommission){
			// The commission string resource is used as a format pattern with applicableCommission
			// as its argument, so a stored 25 is shown from the value 2.5.
			comm.setText(String.format(getResources().getText(R.string.commission).toString(), applicableCommission));
		} else {
			comm.setText(R.string.noCommission);
		}
		
		RadioButton operationTypeBack = (RadioButton) findViewById(R.id.operationTypeBack);
		RadioButton operationTypeLay = (RadioButton) findViewById(R.id.operationTypeLay);
    	EditText originalStake =  (EditText) findViewById(R.id.originalStake);
    	EditText backOdds = (EditText) findViewById(R.id.backOdds);
    	EditText layOdds = (EditText) findViewById(R.id.layOdds);
    	
    	String originalStakeText = originalStake.getText().toString();
    	String backOddsText = backOdds.getText().toString();
    	String layOddsText = layOdds.getText().toString();
    	
    	// Empty fields leave zero here, but zero never reaches the formulas through empty text,
    	// because empty text hides the table below.
    	double originalStakeDouble = 0;
    	double backOddsDouble = 0;
    	double layOddsDouble = 0;
    	
    	// Parsing stops at the first field that throws; blanking the stake text is enough to make
    	// the check below hide the table.
    	try {
    		if (originalStakeText != null && !originalStakeText.equals(""))
    		{
    			originalStakeDouble = Double.valueOf(originalStakeText);
    		}

    		if (backOddsText != null && !backOddsText.equals(""))
    		{
    			backOddsDouble = Double.valueOf(backOddsText);

    		}
	
    		if (layOddsText != null && !layOddsText.equals(""))
    		{
    			layOddsDouble = Double.valueOf(layOddsText);
    		}
    	} catch (NumberFormatException e) {
    		// A field with no number, such as "." alone, counts as empty
    		originalStakeText = "";
    	}
    	
    	// Any empty field, or one with no number, hides the table. If neither radio button is
    	// checked, the table is left as it was.
    	if (originalStakeText == null || originalStakeText.equals("") ||
    			backOddsText == null || backOddsText.equals("") ||
    			layOddsText == null || layOddsText.equals(""))
    	{
    		// Hide table if any value is Empty
    		TableLayout resultsTL = (TableLayout) findViewById(R.id.resultsTableLayout);
			resultsTL.setVisibility(View.GONE);
			
    	} else 
    	{

    		if (operationTypeBack.isChecked()) 
    		{
    			// In back mode the typed stake is the back stake bs; in lay mode it is the lay
    			// stake ls.
    			manageAlreadyBackedComputing(originalStakeDouble, backOddsDouble, layOddsDouble);
    			
    		} else if (operationTypeLay.isChecked()){
        	
    			manageAlreadyLayedComputing(originalStakeDouble, backOddsDouble, layOddsDouble);
    		}
    	}
	}

	/**
	 * Back bet already placed with stake bs at odds bo. Example bs 10, bo 3, lo 2: original win
	 * 20, lose -10; equalise lays 15 for 5 and 5; ensure win lays 10 for 10 and 0; ensure lose
	 * lays 20 for 0 and 10.
	 */
	private void manageAlreadyBackedComputing(double originalStakeDouble, double backOddsDouble, double layOddsDouble) {
		
		
		// Manage labels
		
		// Action to do
		TextView labelAction = (TextView) findViewById(R.id.action);
		labelAction.setText(getResources().getText(R.string.lay).toString());

		// Original profit
		TextView originalWinProfit = (TextView) findViewById(R.id.originalWinProfit);
		// A lay stake of 0 gives the untouched back bet: win (bo-1)*bs, lose -bs.
		double OriginalProfit= CalculateProfitIfSelectionWins(originalStakeDouble, backOddsDouble,layOddsDouble,0);
 		originalWinProfit.setText(String.format("%.3f", ApplyCommission(OriginalProfit)));
		
		TextView originalLoseProfit = (TextView) findViewById(R.id.originalLoseProfit);
		originalLoseProfit.setText(String.format("%.3f", ApplyCommission(CalculateProfitIfSelectionLoses(originalStakeDouble, backOddsDouble,layOddsDouble,0))));
		
		// Equalise profit
		double newStakeDouble = CalculateAmountToLayToEqualise(originalStakeDouble, backOddsDouble,layOddsDouble);
		
		// Equalise mean
		TextView equalizeStake = (TextView) findViewById(R.id.equalizeStake);
		equalizeStake.setText(String.format("%.3f", newStakeDouble));
		
		TextView equalizeWinProfit = (TextView) findViewById(R.id.equalizeWinProfit );
		equalizeWinProfit.setText(String.format("%.3f", ApplyCommission(CalculateProfitIfSelectionWins(originalStakeDouble, backOddsDouble,layOddsDouble,newStakeDouble))));

		TextView equalizeLoseProfit = (TextView) findViewById(R.id.equalizeLoseProfit);
		equalizeLoseProfit.setText(String.format("%.3f", ApplyCommission(CalculateProfitIfSelectionLoses(originalStakeDouble, backOddsDouble,layOddsDouble,newStakeDouble))));
		
		
		// Ensure win
		newStakeDouble = originalStakeDouble;
		
		TextView ensureWinStake = (TextView) findViewById(R.id.ensureWinStake);
		ensureWinStake.setText(String.format("%.3f", newStakeDouble));
		
		TextView ensureWinWinProfit = (TextView) findViewById(R.id.ensureWinWinProfit);
		ensureWinWinProfit.setText(String.format("%.3f", ApplyCommission(CalculateProfitIfSelectionWins(originalStakeDouble, backOddsDouble,layOddsDouble,newStakeDouble))));

		TextView ensureWinLoseProfit= (TextView) findViewById(R.id.ensureWinLoseProfit);
		ensureWinLoseProfit.setText(String.format("%.3f", ApplyCommission(CalculateProfitIfSelectionLoses(originalStakeDouble, backOddsDouble,layOddsDouble,newStakeDouble))));
		
		
		// Ensure lose
		newStakeDouble = CalculateAmountToLayToMaximizeOnSelectionLose(originalStakeDouble, backOddsDouble, layOddsDouble);
		
		TextView ensureLoseStake = (TextView) findViewById(R.id.ensureLoseStake);
		ensureLoseStake.setText(String.format("%.3f", newStakeDouble));
		
		TextView ensureLoseWinProfit = (TextView) findViewById(R.id.ensureLoseWinProfit);
		ensureLoseWinProfit.setText(String.format("%.3f",ApplyCommission( CalculateProfitIfSelectionWins(originalStakeDouble, backOddsDouble,layOddsDouble,newStakeDouble))));

		TextView ensureLoseLoseProfit= (TextView) findViewById(R.id.ensureLoseLoseProfit);
		ensureLoseLoseProfit.setText(String.format("%.3f",ApplyCommission(CalculateProfitIfSelectionLoses(originalStakeDouble, backOddsDouble,layOddsDouble,newStakeDouble))));

		
		TableLayout resultsTL = (TableLayout) findViewById(R.id.resultsTableLayout);
		// The table is made visible only after every cell is written.
		resultsTL.setVisibility(View.VISIBLE);		
		
	}

	/**
	 * Lay stake that makes win and lose equal: solving (bo-1)*bs - (lo-1)*ls = ls - bs gives ls =
	 * bs*bo/lo. Zero lay odds give a zero divisor; double division then yields infinity or NaN,
	 * not an exception.
	 */
	private double CalculateAmountToLayToEqualise(double bs, double bo, double lo) {
		
		double ls = bs * bo / lo;
		return ls ;
	}
	
	/**
	 * Lay stake that makes the win result zero, from (bo-1)*bs = (lo-1)*ls. Example 10 * (3-1) /
	 * (2-1) = 20. Lay odds of 1 give a zero divisor.
	 */
	private double CalculateAmountToLayToMaximizeOnSelectionLose(double bs, double bo, double lo) {
		
		double ls = bs * (bo-1)/(lo-1);
		return ls ;
	}
	
	/**
	 * Lay bet already placed with stake ls at odds lo; mirrors the backed routine with the typed
	 * stake passed as ls and each new back stake as bs. Example ls 12, lo 1.5, bo 2: original win
	 * -6, lose 12.
	 */
	private void manageAlreadyLayedComputing(double originalStakeDouble, double backOddsDouble, double layOddsDouble) {
		
		
		// Action to do
		TextView labelAction = (TextView) findViewById(R.id.action);
		labelAction.setText(getResources().getText(R.string.back).toString());
		
		// Original profit
		
		TextView originalLayNothing = (TextView) findViewById(R.id.originalLayNothing);
		// Only this mode writes this label.
		originalLayNothing.setText(R.string.nothing);
		
		
		// Calculate profit if selection wins
		TextView originalWinProfit = (TextView) findViewById(R.id.originalWinProfit);
		// A back stake of 0 gives the untouched lay: win -(lo-1)*ls, lose ls.
		double OriginalProfit= CalculateProfitIfSelectionWins(0,backOddsDouble,layOddsDouble,originalStakeDouble);
 		originalWinProfit.setText(String.format("%.3f", ApplyCommission(OriginalProfit)));
		
		TextView originalLoseProfit = (TextView) findViewById(R.id.originalLoseProfit);
		originalLoseProfit.setText(String.format("%.3f", ApplyCommission( 
				CalculateProfitIfSelectionLoses(0, backOddsDouble,layOddsDouble,originalStakeDouble))));
		
		// Equalise profit
		double newStakeDouble = CalculateAmountToBackToEqualise(backOddsDouble,layOddsDouble,originalStakeDouble);
		
		// Equalise mean
		TextView equalizeStake = (TextView) findViewById(R.id.equalizeStake);
		equalizeStake.setText(String.format("%.3f", newStakeDouble));
		
		TextView equalizeWinProfit = (TextView) findViewById(R.id.equalizeWinProfit );
		equalizeWinProfit.setText(String.format("%.3f",ApplyCommission(CalculateProfitIfSelectionWins(newStakeDouble, backOddsDouble,layOddsDouble,originalStakeDouble))));

		TextView equalizeLoseProfit = (TextView) findViewById(R.id.equalizeLoseProfit);
		equalizeLoseProfit.setText(String.format("%.3f",ApplyCommission(CalculateProfitIfSelectionLoses(newStakeDouble, backOddsDouble,layOddsDouble,originalStakeDouble))));
		
		
		// Ensure win
		newStakeDouble = originalStakeDouble;
		
		TextView ensureWinStake = (TextView) findViewById(R.id.ensureWinStake);
		ensureWinStake.setText(String.format("%.3f", newStakeDouble));
		
		TextView ensureWinWinProfit = (TextView) findViewById(R.id.ensureWinWinProfit);
		ensureWinWinProfit.setText(String.format("%.3f",ApplyCommission(CalculateProfitIfSelectionWins(newStakeDouble, backOddsDouble,layOddsDouble,originalStakeDouble))));

		TextView ensureWinLoseProfit= (TextView) findViewById(R.id.ensureWinLoseProfit);
		ensureWinLoseProfit.setText(String.format("%.3f",ApplyCommission(CalculateProfitIfSelectionLoses(newStakeDouble, backOddsDouble,layOddsDouble,originalStakeDouble))));
		
		
		// Ensure lose
		newStakeDouble = CalculateAmountToBackToMaximizeOnSelectionLose(backOddsDouble, layOddsDouble,originalStakeDouble);
		
		TextView ensureLoseStake = (TextView) findViewById(R.id.ensureLoseStake);
		ensureLoseStake.setText(String.format("%.3f", newStakeDouble));
		
		TextView ensureLoseWinProfit = (TextView) findViewById(R.id.ensureLoseWinProfit);
		ensureLoseWinProfit.setText(String.format("%.3f",ApplyCommission(CalculateProfitIfSelectionWins(newStakeDouble, backOddsDouble,layOddsDouble,originalStakeDouble))));

		TextView ensureLoseLoseProfit= (TextView) findViewById(R.id.ensureLoseLoseProfit);
		ensureLoseLoseProfit.setText(String.format("%.3f",ApplyCommission(CalculateProfitIfSelectionLoses(newStakeDouble, backOddsDouble,layOddsDouble,originalStakeDouble))));				
		
		TableLayout resultsTL = (TableLayout) findViewById(R.id.resultsTableLayout);
		resultsTL.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * Back stake that equalises outcomes, bs = ls*lo/bo. Example 12 * 1.5 / 2 = 9, giving win 9 -
	 * 6 = 3 and lose 12 - 9 = 3.
	 */
	private double CalculateAmountToBackToEqualise(double bo, double lo, double ls) {
		
		double bs = ls * lo / bo;
		return bs ;
	}
	
	private double CalculateAmountToBackToMaximizeOnSelectionLose(double bo, double lo, double ls) {
		
		// This back stake makes the win result zero. Example: 12 * 1.5 / 2.0 = 9; with bs 9 the
		// win is 2*9 - 1.5*12 = 0 and the lose is 12 - 9 = 3. Back odds of 1 make the divisor zero.
		double bs = ls * (lo-1) / (bo-1);
		return bs ;
	}

    /**
     * Only positive results are reduced; losses and zero pass through unchanged. With commission
     * 5.0, 10 becomes 95*10/100 = 9.5 and -10 stays -10. Commission is taken from the net figure
     * of both bets, not per bet.
     */
    private double ApplyCommission(double value)
    {
    	if (value > 0 && isApplyCommission)
    		return ((100 - applicableCommission) * value) /100;
    	else
    		return value;
    }
    
	/**
	 * Net result if the selection wins: the back bet pays (bo-1)*bs and the lay bet costs its
	 * liability (lo-1)*ls. Either stake can be 0 to model one bet alone.
	 */
	private double CalculateProfitIfSelectionWins(double bs, double bo, double lo,
			double ls) {

		double profit = (bo - 1) * bs - ((lo - 1) * ls);
		return profit;
	}

	/**
	 * Net result if the selection loses: the lay stake is won and the back stake is lost; odds
	 * don't enter.
	 */
	private double CalculateProfitIfSelectionLoses(double bs, double bo, double lo,
			double ls) {

		double profit = ls - bs;
		
		return profit;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
  
		
		menu.add(0, MENU_SETTINGS, 0, R.string.menuSettings).setIcon(R.drawable.preferences);
		menu.add(0, MENU_ABOUT, 0, R.string.menuAbout).setIcon(R.drawable.info);
		// Returning true makes the menu be shown.
		return true;
		 
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r = false;
		 
		switch(item.getItemId()) {
		        case MENU_SETTINGS:
		        	openSettingsView();
		            r = true;
		            break;
		        case MENU_ABOUT:
		        	openAboutView();
		        	r = true;
		        	break;
		        default:
		            // Ids not handled here go to the base Activity so its default handling still
		            // applies.
		            r = super.onOptionsItemSelected(item);
		            break;
		 }
		 
		return r;
	}

	
	private void openSettingsView() {
        Intent myIntent = new Intent("android.intent.action.VIEW");
  		// The target is named by a class name string, so the activity must be declared in the
  		// manifest and this string updated if the class is renamed.
  		myIntent.setClassName(this,"com.calnera.arbCalculator.Preferences");
  		startActivity(myIntent);	
  		
	}
	
	private void openAboutView() {
        Intent myIntent = new Intent("android.intent.action.VIEW");
  		myIntent.setClassName(this,"com.calnera.arbCalculator.about");
  		startActivity(myIntent);	
  		
	}	
	
	/**
	 * Reads the two commission settings from the default shared preferences; they default to off
	 * and 0 when unset.
	 */
	private void LoadPreferences(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		isApplyCommission = prefs.getBoolean("chkApplyCommission", false);
		int val = prefs.getInt("intPercentage", 0);
		// The stored integer is in tenths of a percent, so 25 becomes 2.5; casting to float before
		// dividing keeps the fraction.
		float f = (float)val / 10;
		try {
			applicableCommission = f;			
		} catch (NumberFormatException e) {
			applicableCommission = 0;
		}
		
	}	
	
}
