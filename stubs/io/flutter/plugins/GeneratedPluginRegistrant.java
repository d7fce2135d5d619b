/*
 * Stand-in for the registrant that the Flutter tool generates from the Dart side's plug-ins (host
 * program, not served here). No plug-in runs here, so there is nothing to register.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
