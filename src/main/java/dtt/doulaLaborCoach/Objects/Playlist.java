/*
 * Holds the ordered sound entries for one sound type, whether they should loop, and a cursor
 * naming the entry to play, which increaseLastPlayed moves round the list.
 */
package dtt.doulaLaborCoach.Objects;

import dtt.doulaLaborCoach.Constants.SoundConstants;

import java.util.ArrayList;

public class Playlist {
    private SoundConstants.SOUNDTYPE mSoundName;
    private boolean loop;
    private ArrayList<String> mRawListString;
    private int mLastPlayed = 0;

    public Playlist(SoundConstants.SOUNDTYPE soundtype, boolean loop, ArrayList<String> rawListString) {
        this.mRawListString = rawListString;
        this.mSoundName = soundtype;
        this.loop = loop;
    }

    public SoundConstants.SOUNDTYPE getmSoundName() {
        return mSoundName;
    }

    public boolean hasToLoop(){
        return loop;
    }
    public String correctRaw(){
        return mRawListString.get(mLastPlayed);
    }

    public void increaseLastPlayed(){
        // A one-entry list keeps the cursor at 0; with three entries it goes 0, 1, 2, 0.
        if(mRawListString.size() > 1){
            if(mLastPlayed < mRawListString.size())
                mLastPlayed++;
            if(mLastPlayed == mRawListString.size())
                mLastPlayed = 0;
        }
    }


}
