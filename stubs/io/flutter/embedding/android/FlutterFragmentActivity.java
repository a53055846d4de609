// Stand-in for the Flutter embedding's FlutterFragmentActivity (not served by any registry):
// creates the engine, lets the subclass configure it and passes activity results to plug-ins.
package io.flutter.embedding.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine(getFlutterEngine());
        flutterEngine.getPlugins().attachToActivity(this);
    }

    // Overridden by the app to register plug-ins and channels.
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    // Made on first use, so that the Dart side can join before onCreate.
    public FlutterEngine getFlutterEngine() {
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
        }
        return flutterEngine;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flutterEngine.getPlugins().onActivityResult(requestCode, resultCode, data);
    }
}
