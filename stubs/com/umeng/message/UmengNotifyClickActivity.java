/*
 * Plain stand-in for the Umeng push SDK's UmengNotifyClickActivity (a push service, not rebuilt
 * here): with no push channel or server, onCreate hands the launching intent straight to
 * onMessage.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        onMessage(getIntent());
    }

    public void onMessage(Intent intent) {
    }
}
