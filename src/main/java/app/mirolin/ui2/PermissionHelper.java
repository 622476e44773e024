/*
 * Wraps the activity's runtime storage-permission check and request; every request uses code 7,
 * which the permission result carries back.
 */
package app.mirolin.ui2;

import app.mirolin.MainActivity;

public abstract class PermissionHelper {
    public static int checkStoragePermission(MainActivity mainActivity) {
        return mainActivity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
    }

    public static void requestStoragePermission(MainActivity mainActivity, String[] permissions) {
        mainActivity.requestPermissions(permissions, 7);
    }
}
