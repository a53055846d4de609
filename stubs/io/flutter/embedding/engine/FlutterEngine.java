// Stand-in for the Flutter engine's FlutterEngine (not served by any registry): a messenger and
// the plug-ins, with no Dart VM behind them.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final DartExecutor dartExecutor;
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        BinaryMessenger messenger = new BinaryMessenger();
        dartExecutor = new DartExecutor(messenger);
        plugins = new PluginRegistry(context.getApplicationContext(), messenger);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }
}
