/*
 * Stand-in for Capacitor's plug-in base class: BridgeActivity hands it the activity, then calls
 * load, handleOnResume on each resume and handleOnDestroy at destroy.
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

    protected void handleOnDestroy() {}

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
