/*
 * Stand-in for Capacitor's plug-in call: the web layer's options, and its answer handed back to
 * the caller, null when resolved, else the rejection's message.
 */
package com.getcapacitor;

import java.util.function.Consumer;

import org.json.JSONObject;

public class PluginCall {
    private final JSONObject data;
    private final Consumer<String> answer;

    public PluginCall(JSONObject data, Consumer<String> answer) {
        this.data = data;
        this.answer = answer;
    }

    public String getString(String key, String defaultValue) {
        return data.optString(key, defaultValue);
    }

    public void resolve() {
        answer.accept(null);
    }

    public void reject(String message) {
        answer.accept(message);
    }
}
