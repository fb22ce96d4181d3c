/*
 * Keeps one labor-timing session: a start time plus separate lists of contraction and interval
 * LaborState entries. startTiming sets the start once, and addLoborState files each entry into its
 * list by state. The duration methods measure from the start either to now or to the latest-ending
 * entry. The whole object round-trips through Gson as JSON, and resetTimer clears it and then
 * calls DoulaApplication.saveTimer.
 */
package dtt.doulaLaborCoach.Objects;

import android.util.Log;

import com.google.gson.Gson;

import dtt.doulaLaborCoach.Applications.DoulaApplication;

import java.util.ArrayList;
import java.util.Calendar;

public class Timer {
    private Calendar mStartTime;
    private ArrayList<LaborState> mContractionList, mIntervalList;

    public Timer() {
        initLists();
    }

    /**
     * Gson fills the fields straight from the JSON text, so the keys in that text must match this
     * class's field names, as toJsonString writes them.
     */
    private static Timer JsonStringToTimer(String jsonString) {
        return new Gson().fromJson(jsonString, Timer.class);
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    public ArrayList<LaborState> getmContractionList() {
        return mContractionList;
    }

    public ArrayList<LaborState> getmIntervalList() {
        return mIntervalList;
    }

    public Calendar getmStartTime() {
        return mStartTime;
    }

    /**
     * Only the first call sets the start; later calls keep it until resetTimer clears it.
     */
    public void startTiming() {
        if (mStartTime == null) {
            mStartTime = now();
        }
    }

    private void initLists() {
        mContractionList = new ArrayList<>();
        mIntervalList = new ArrayList<>();
    }

    /**
     * True only once timing has started and at least one entry exists in either list.
     */
    public boolean isRunning() {
        return mStartTime != null && lastLaborState() != null;
    }

    public boolean hasContractions() {
        return mContractionList.size() > 0;
    }

    public boolean hasIntervals() {
        return mIntervalList.size() > 0;
    }

    public void resetTimer() {
        mStartTime = null;
        initLists();
        DoulaApplication.saveTimer();
    }

    /**
     * Subtracts whole milliseconds and divides as long before widening to double, so 2,500 ms
     * gives 2.0, not 2.5. startTiming must have run first, since mStartTime is dereferenced.
     */
    public double durInSeconds() {
        return (now().getTimeInMillis() - mStartTime.getTimeInMillis()) / 1000L;
    }

    /**
     * Same whole-second division, measured to the end of the latest entry; call only while
     * isRunning() holds, as both values are dereferenced.
     */
    public double durUpUntilLastState() {
        return (lastLaborState().getmEndTime().getTimeInMillis() - mStartTime.getTimeInMillis()) / 1000L;
    }


    public void setmContractionList(ArrayList<LaborState> mContractionList) {
        this.mContractionList = mContractionList;
    }

    public void setmIntervalList(ArrayList<LaborState> mIntervalList) {
        this.mIntervalList = mIntervalList;
    }

    /**
     * Scans both lists for the latest end time. A strict after() keeps the first one seen on ties,
     * so a contraction wins over an interval ending at the same instant. Returns null when both
     * lists are empty.
     */
    private LaborState lastLaborState() {
        LaborState lsLatest = null;
        for (LaborState ls : mContractionList) {
            if (lsLatest == null || ls.getmEndTime().after(lsLatest.getmEndTime())) {
                lsLatest = ls;
            }
        }
        for (LaborState ls : mIntervalList) {
            if (lsLatest == null || ls.getmEndTime().after(lsLatest.getmEndTime())) {
                lsLatest = ls;
            }
        }
        return lsLatest;
    }

    private Calendar now() {
        return Calendar.getInstance();
    }

    /**
     * Entries are dropped before startTiming, and intervals are dropped until at least one
     * contraction is stored; the log line runs in every case.
     */
    public void addLoborState(LaborState laborState) {
        if (mStartTime != null) {
            if (laborState.getmState() == LaborState.State.CONTRACTION) {
                mContractionList.add(laborState);
            } else if (laborState.getmState() == LaborState.State.INTERVAL && !mContractionList.isEmpty()) {
                mIntervalList.add(laborState);
            }
        }
        Log.d("LABORSTATE", "LABORSTATE" + laborState.getmState() + " OF " + laborState.durationInSeconds() + " ADDED.");
    }
}
