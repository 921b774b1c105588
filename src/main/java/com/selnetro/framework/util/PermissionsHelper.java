/*
 * Wraps a Context to look up, through the package manager, the permissions that the app's own
 * package requests in its manifest.
 */
package com.selnetro.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PermissionsHelper {

    private Context mContext;

    public PermissionsHelper(Context context) {
        mContext = context;
    }

    private String[] getManifestPermissions() {
        // Empty default, returned when the package lookup throws NameNotFoundException.
        String[] permissions = new String[] {};

        try {
            PackageInfo packageInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);

            permissions = packageInfo.requestedPermissions;

        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return permissions;
    }

}
