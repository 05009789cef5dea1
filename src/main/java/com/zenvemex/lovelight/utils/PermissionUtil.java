/*
 * Decides whether the app holds runtime permissions and asks for the missing ones. checkPermission
 * is the single test: before Android 6.0 it reports every permission as held, overlay and
 * write-settings go through their own Settings queries, and the rest use a self-check chosen by
 * the app's target SDK. getDeniedPermissions(Context, ...) filters a list through that test, and
 * checkPermissions requests what is left, either with the system permission dialog or by opening a
 * settings screen. The other getDeniedPermissions overload reads the arrays handed back after a
 * dialog request.
 */
package com.zenvemex.lovelight.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * Permission set that callers can pass whole to checkPermissions or getDeniedPermissions.
     */
    public static final String[] ALL_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH
    };
    private static final String TAG = PermissionUtil.class.getCanonicalName();

    /**
     * 是否大于等于Android 6.0
     *
     * @return
     */
    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 获取没有授权的权限
     *
     * @param permissions
     * @param grantResults
     * @return
     */
    public static List<String> getDeniedPermissions(String[] permissions, int[] grantResults) {
        // Pairs grantResults[i] with permissions[i] by index, as in a permission-result callback;
        // a null grantResults gives an empty list.
        List<String> deniedPermissions = new ArrayList<String>();
        if (grantResults != null)
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                if (grantResult == PackageManager.PERMISSION_DENIED)
                    deniedPermissions.add(permissions[i]);
            }
        return deniedPermissions;
    }

    public static List<String> getDeniedPermissions(Context context, String... permissions) {
        // Keeps input order; an empty argument list yields an empty list, which checkPermissions
        // treats as all granted.
        List<String> deniedPermissions = new ArrayList<String>();
        for (String permission : permissions)
            if (!checkPermission(context, permission))
                deniedPermissions.add(permission);
        return deniedPermissions;
    }

    /**
     * 获取targetSdkVersion
     *
     * @param context
     * @return >=23 is ok
     */
    public static int getTargetSdkVersion(Context context) {
        // Stays 0 if the package lookup fails, so checkPermission then falls to the
        // support-library branch.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    /**
     * 检查是否获取了权限
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean checkPermission(Context context, String permission) {
        if (!isOverMarshmallow()) { // 6.0以下默认有权限
            return true;
        } else {
            // Overlay and write-settings are not granted through the permission dialog, so their
            // state is read from Settings instead of a self-check.
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                return Settings.canDrawOverlays(context);
            } else if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
                return Settings.System.canWrite(context);
            } else if (getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
                return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                // 使用support包兼容
                return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
    }

    /**
     * 申请未获取的权限
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @return
     */
    public static boolean checkPermissions(Activity activity, int requestCode, String... permissions) {
        List<String> deniedPermissions = getDeniedPermissions(activity, permissions);
        if (deniedPermissions.size() == 0) {
            return true;
        } else {
            String[] deniedPermissionArray = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            // Only the first denied entry picks the route: if it is the overlay or write-settings
            // permission, just that settings screen is opened and the other denied entries are not
            // requested in this call.
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(deniedPermissionArray[0])) {
                requestPermissions(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, "请允许在其他应用上层显示！", requestCode);
            } else if (Manifest.permission.WRITE_SETTINGS.equals(deniedPermissionArray[0])) {
                requestPermissions(activity, Settings.ACTION_MANAGE_WRITE_SETTINGS, "请允许修改系统设置！", requestCode);
            } else {
                // The outcome arrives later in the activity's permission-result callback with this
                // requestCode.
                ActivityCompat.requestPermissions(activity, deniedPermissionArray, requestCode);
            }
        }
        // false means a request was started, not that it was refused.
        return false;
    }

    /**
     * Shows the title as a long toast, then opens the given settings action for this app's own
     * package via a package: URI; the result comes back through onActivityResult with requestCode.
     */
    private static void requestPermissions(Activity activity, String action, String title, int requestCode) {
        Toast.makeText(activity, title, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(action);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }
}
