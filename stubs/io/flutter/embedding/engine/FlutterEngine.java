/*
 * Stand-in for the Flutter embedding's FlutterEngine (host program, not served here): it only
 * carries the DartExecutor whose messenger joins channel names to their handlers.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
