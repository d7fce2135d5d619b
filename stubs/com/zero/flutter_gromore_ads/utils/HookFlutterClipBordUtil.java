/*
 * Plain stand-in for the GroMore ads plug-in's clipboard hook (an ad service, not rebuilt here).
 * There is no ad SDK and no Flutter clipboard to hook, so it does nothing.
 */
package com.zero.flutter_gromore_ads.utils;

import io.flutter.embedding.engine.FlutterEngine;

public class HookFlutterClipBordUtil {
    public static void hookClipBoard(FlutterEngine flutterEngine) {
    }
}
