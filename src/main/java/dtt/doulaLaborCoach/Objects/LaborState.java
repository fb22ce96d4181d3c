/*
 * Times one phase of labor, either a contraction or the interval between contractions, from
 * construction until stopTimingState is called, and reports its length; until stopped, the
 * duration runs to the current time.
 */
package dtt.doulaLaborCoach.Objects;

import java.util.Calendar;

public class LaborState{
    public enum State{
        CONTRACTION,
        INTERVAL
    }

    private State mState;
    private Calendar mStartTime, mEndTime;

    public LaborState(State state){
        this.mState = state;
        mStartTime = now();
    }

    public Calendar getmStartTime() {
        return mStartTime;
    }

    public Calendar getmEndTime() {
        return mEndTime;
    }

    public State getmState() {
        return mState;
    }

    public void stopTimingState(){
        mEndTime = now();
    }

    public double durationInSeconds(){
        if(mEndTime != null){
            // The millisecond difference is divided as a long, so the fraction is dropped before
            // the widening to double: 2500 ms gives 2.0.
            return (mEndTime.getTimeInMillis() - mStartTime.getTimeInMillis()) / 1000;
        }
        return (now().getTimeInMillis() - mStartTime.getTimeInMillis()) / 1000;
    }

    public boolean isContraction(){
        return mState == State.CONTRACTION;
    }

    private Calendar now(){
        return Calendar.getInstance();
    }

}
