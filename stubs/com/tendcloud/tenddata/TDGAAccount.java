/*
 * Stand-in for the TalkingData account, which can't be had here: keyed by an id, it logs its level.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
    private final String mId;

    private TDGAAccount(String id) {
        mId = id;
    }

    public static TDGAAccount setAccount(String id) {
        Log.d(TalkingDataGA.TAG, "setAccount " + id);
        return new TDGAAccount(id);
    }

    public void setLevel(int level) {
        Log.d(TalkingDataGA.TAG, "account " + mId + " setLevel " + level);
    }
}
