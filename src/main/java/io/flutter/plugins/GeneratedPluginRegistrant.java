/*
 * Adds four plug-ins to the engine's plug-in registry in a fixed order. Only the HTTP plug-in's
 * registration is guarded: an exception there is logged under TAG and the later plug-ins are still
 * added. An exception from any of the others propagates to the caller and stops the plug-ins after
 * it.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers this app's plug-ins with the engine.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new app.guard.GuardPlugin());
        try {
            flutterEngine.getPlugins().add(new app.http.HttpNativePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin http_native_client, app.http.HttpNativePlugin", e);
        }
        flutterEngine.getPlugins().add(new app.scanner.ScannerPlugin());
        flutterEngine.getPlugins().add(new com.misavan.commons.CommonsPlatformPlugin());
    }
}
