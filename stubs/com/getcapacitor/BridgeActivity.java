/*
 * Stand-in for Capacitor's bridge activity, which hosts the web game: it creates and loads the
 * registered plug-ins, passes resumes and the destroy on to them, and takes the web layer's calls
 * by plug-in name, method name and JSON options.
 */
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;

public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> registered = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();

    public void registerPlugin(Class<? extends Plugin> type) {
        registered.add(type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<? extends Plugin> type : registered) {
            try {
                Plugin plugin = type.getConstructor().newInstance();
                plugin.attach(this);
                plugins.put(type.getAnnotation(CapacitorPlugin.class).name(), plugin);
                plugin.load();
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException(error);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Plugin plugin : plugins.values()) plugin.handleOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Plugin plugin : plugins.values()) plugin.handleOnDestroy();
    }

    /**
     * The web layer's call; answer gets null when the call resolves, else the rejection's message.
     */
    public void call(String plugin, String method, JSONObject options, Consumer<String> answer) {
        PluginCall call = new PluginCall(options, answer);
        Plugin target = plugins.get(plugin);
        if (target == null) {
            call.reject("Plugin " + plugin + " is not registered.");
            return;
        }
        try {
            Method handler = target.getClass().getMethod(method, PluginCall.class);
            if (!handler.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(method);
            handler.invoke(target, call);
        } catch (NoSuchMethodException error) {
            call.reject("Method " + method + " is not implemented by " + plugin + ".");
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException(error);
        }
    }
}
