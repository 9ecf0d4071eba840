/*
 * Hosts the Capacitor bridge and registers the PlayStore plugin before super.onCreate builds the
 * bridge.
 */
package com.raltalin.titanswords;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(PlayStore.class);
        super.onCreate(savedInstanceState);
    }
}
