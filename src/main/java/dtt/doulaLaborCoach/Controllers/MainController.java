/*
 * Times labor as alternating contraction and interval states, keeping one open state at a time.
 * Tapping the opposite button closes the open state, adds it to the shared application timer,
 * saves the timer and opens the other state; tapping the button for the state already open changes
 * nothing. pauseTimer closes and clears the open state so the next tap starts fresh.
 */
package dtt.doulaLaborCoach.Controllers;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.Objects.LaborState;
import dtt.doulaLaborCoach.Objects.Timer;

import java.util.ArrayList;
import java.util.Calendar;

public class MainController {

	private LaborState mCurrentLaborState;
	private Timer mTimer;

	// All fragment buttons
	private ArrayList<Button> mLaborStateButtons;

	public MainController() {
		mTimer = DoulaApplication.getmTimer();

	}

	/**
	 * Starts the overall timer on the first contraction tap; a repeat tap while a contraction is
	 * open leaves everything unchanged.
	 */
	public void timeContraction(View view) {

		if (!mTimer.isRunning()) {
			mTimer.startTiming();
		}

		if (mCurrentLaborState == null) {
			// No currentState is timed yet, create new state
			mCurrentLaborState = new LaborState(LaborState.State.CONTRACTION);
		} else if (mCurrentLaborState.getmState() == LaborState.State.INTERVAL) {
			switchState(mCurrentLaborState);
		}
	}

	public ArrayList<Button> getmLaborStateButtons() {
		return mLaborStateButtons;
	}

	/**
	 * The log text names the state that just ended, so a closed contraction logs as timing
	 * contraction. The time uses the 12-hour field without padding, for example 3:7:5.
	 */
	private void switchState(LaborState currentState) {
		// Check time:
		Calendar cal = Calendar.getInstance();

		String time = cal.get(Calendar.HOUR) + ":" + cal.get(Calendar.MINUTE)
				+ ":" + cal.get(Calendar.SECOND);

		if (mCurrentLaborState != null) {
			stopCurrentLaborState();
		}

		if (mCurrentLaborState.getmState() == LaborState.State.CONTRACTION) {
			// Time next one
			mCurrentLaborState = new LaborState(LaborState.State.INTERVAL);
			Log.d("MAINCONTROLLER", " Timing contraction from " + time);

		} else if (mCurrentLaborState.getmState() == LaborState.State.INTERVAL) {
			mCurrentLaborState = new LaborState(LaborState.State.CONTRACTION);
			Log.d("MAINCONTROLLER", " Timing rest from " + time);
		}

	}

	/**
	 * Stamps the end of the open state, then records and persists it; the field still points at
	 * the closed state, so callers replace or clear it afterwards.
	 */
	public void stopCurrentLaborState() {
		if (mCurrentLaborState != null) {
			mCurrentLaborState.stopTimingState();
			mTimer.addLoborState(mCurrentLaborState);
			DoulaApplication.saveTimer();
		}
	}

	public void timeInterval(View view) {

		if (mCurrentLaborState == null) {

			mCurrentLaborState = new LaborState(LaborState.State.INTERVAL);

		} else if (mCurrentLaborState.getmState() == LaborState.State.CONTRACTION) {

			switchState(mCurrentLaborState);

		}

	}

	public void pauseTimer() {

		if (mCurrentLaborState != null) {
			stopCurrentLaborState();
			mCurrentLaborState = null;
		}
	}

	public void setmLaborStateButtons(ArrayList<Button> mButtons) {
		this.mLaborStateButtons = mButtons;

	}

}
