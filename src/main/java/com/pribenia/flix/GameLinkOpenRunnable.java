/*
 * Carries an activity and raw JSON text so that one GameLinkBridge.openNow call can be posted to
 * and run on another thread.
 */
package com.pribenia.flix;

import android.app.Activity;

public class GameLinkOpenRunnable implements Runnable {

    private final String json;
    private final Activity activity;

    public GameLinkOpenRunnable(Activity activity, String json) {
        this.activity = activity;
        this.json = json;
    }

    @Override
    public void run() {
        GameLinkBridge.openNow(activity, json);
    }
}
