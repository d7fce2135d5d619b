/*
 * Handles a push notification click. onMessage reads the "body" extra and logs it. It then looks
 * up this app's own launcher activities and starts each one in a new task, passing the body along
 * as the "message" extra. Finally it finishes this activity.
 */
package io.github.bravirex.umeng_analytics_push;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.umeng.message.UmengNotifyClickActivity;

import java.util.List;

public class OfflineNotifyClickActivity extends UmengNotifyClickActivity  {

    private static String TAG = OfflineNotifyClickActivity.class.getName();
    private List<ResolveInfo> mApps;

    private ResolveInfo info;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);

        // The payload arrives as the "body" string extra and is passed on unchanged under the
        // "message" key below.
        String body = intent.getStringExtra("body");
        Log.i(TAG, body);

        final Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Setting the package limits the query to this app's launcher activities, so an empty
        // result starts nothing and leaves this activity open.
        main.setPackage(getPackageName());

        final PackageManager packageManager = getPackageManager();
        mApps = packageManager.queryIntentActivities(main, 0);


        for (int i = 0; i < mApps.size(); i++) {
            info = mApps.get(i);
            final String packageName = info.activityInfo.packageName;
            final String className = info.activityInfo.name;
            final ComponentName componentName = new ComponentName(packageName, className);

            Intent intentPaibanbiao = new Intent();
            intentPaibanbiao.setComponent(componentName);
            intentPaibanbiao.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle bundle = new Bundle();
            bundle.putString("message", body);

            intentPaibanbiao.putExtras(bundle);

            startActivity(intentPaibanbiao);

            // finish() does not break out of the loop, so every matched launcher activity is still
            // started.
            finish();

        }


    }
}
