/*
 * Stand-in for Google Analytics' tracker: each hit is logged and kept, not sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        mHits.add(hit);
        Log.i("Analytics", mTrackingId + " " + hit);
    }

    /**
     * Test-only; absent from the real Tracker.
     */
    public List<Map<String, String>> getHits() {
        return mHits;
    }
}
