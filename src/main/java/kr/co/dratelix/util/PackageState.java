/*
 * Checks whether a package is installed by asking the PackageManager for its info: a successful
 * lookup gives true, and a NameNotFoundException gives false.
 */
package kr.co.dratelix.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether an app is installed on the device.
 */
public class PackageState {
    private final Context context;

    public PackageState(Context context) {
        this.context = context;
    }

    public boolean getPackageDownloadInstallState(String packageName) {
        try {
            // Flags 0 asks for no extra details, since only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
