// Stand-in for the Flutter engine's plug-in registry (not served by any registry): keeps the
// engine's plug-ins and attaches them to the engine and the activity.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

public class PluginRegistry {
    private final Context appContext;
    private final BinaryMessenger messenger;
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private ActivityPluginBinding activityBinding;

    public PluginRegistry(Context appContext, BinaryMessenger messenger) {
        this.appContext = appContext;
        this.messenger = messenger;
    }

    /**
     * Here a plug-in added after attachToActivity never hears of the activity, and a repeated
     * class is kept. The Flutter engine attaches such a plug-in at once and skips repeats.
     */
    public void add(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(appContext, messenger));
    }

    public void attachToActivity(Activity activity) {
        activityBinding = new ActivityPluginBinding(activity);
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    // False when no activity is attached.
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityBinding == null) {
            return false;
        }
        return activityBinding.onActivityResult(requestCode, resultCode, data);
    }
}
