/*
 * Stand-in for Capacitor's plug-in base class: BridgeActivity hands it the activity, then calls
 * load, and handleOnResume on each resume.
 */
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

public class Plugin {
    private Activity activity;

    void attach(Activity activity) {
        this.activity = activity;
    }

    public void load() {}

    protected void handleOnResume() {}

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
