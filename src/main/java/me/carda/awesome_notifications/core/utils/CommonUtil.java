/*
 * Static, stateless helpers that ask the device whether this app may show content over the lock
 * screen, and they can be called in any order. Two of them query AppOpsManager by reflection,
 * passing a raw op code with the caller's uid and package name. They return true only when the
 * mode equals MODE_ALLOWED, and false on any exception. The third reads a per-package state from a
 * content provider and falls back to 1.
 */
package me.carda.awesome_notifications.core.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.Method;

public class CommonUtil {

    //=============lock===========
    public static boolean canShowLockView(Context context){
        // Stays null below KitKat (SDK 19); the reflective call then throws inside the try and the
        // method returns false.
        AppOpsManager appOps = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        }
        try {
            // checkOpNoThrow is looked up reflectively to pass the raw op code
            Class[] args = {int.class, int.class, String.class};
            // getMethod throws NoSuchMethodException when the method is not found, and a null
            // appOps throws NullPointerException; both reach the catch and yield false.
            Method checkOp = appOps.getClass().getMethod("checkOpNoThrow", args);
            Object mode = checkOp.invoke(appOps, 10020, android.os.Process.myUid(), context.getPackageName());
            return (Integer) mode == AppOpsManager.MODE_ALLOWED;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the currentstate column of the first row whose pkgname matches this app. It returns
     * 1 when the query gives no cursor or no rows, or when anything throws.
     */
    public static int getVivoLockStatus(Context ctx){
        String packageName = ctx.getPackageName();
        Uri uri=Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action");
        String selection="pkgname = ?";
        String[] selectionArgs={packageName};
        try {
            Cursor cursor=ctx.getContentResolver().query(uri,null,selection,selectionArgs,null);
            if(cursor!=null){
                try {
                    // The finally block closes the cursor even when the return inside this branch
                    // runs first.
                    if(cursor.moveToFirst()){
                        return cursor.getInt(cursor.getColumnIndex("currentstate"));
                    }
                }finally {
                    if (cursor!=null){
                        cursor.close();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 1;
    }

    public static boolean meizuCanShowLockView(Context context) {
        AppOpsManager appOps = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        }
        try {
            Class[] args = {int.class, int.class, String.class};
            // Uses checkOp rather than checkOpNoThrow. Any exception checkOp throws arrives
            // wrapped in InvocationTargetException, which the catch turns into false.
            Method checkOp = appOps.getClass().getMethod("checkOp", args);
            Object mode = checkOp.invoke(appOps, 24, android.os.Process.myUid(), context.getPackageName());
            return (Integer) mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
