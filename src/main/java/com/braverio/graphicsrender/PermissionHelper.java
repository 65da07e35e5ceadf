package com.braverio.graphicsrender;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * checkStoragePermission returns true when READ_EXTERNAL_STORAGE is held or the device is below
 * API 23, where the permission is granted at install. Otherwise it starts a request and returns
 * false. The answer arrives later in the activity's onRequestPermissionsResult under code 123, and
 * context must be an Activity.
 */
class PermissionHelper
{
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static boolean checkStoragePermission(final Context context)
    {
        boolean permissionGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
            {
                // After an earlier refusal, a dialog explains the need first, and the request is
                // made only from its positive button.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE))
                {

                    // permission has been denied previously
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("External storage permission is necessary");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},123);
                        }
                    });

                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                }
                else
                {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            123);
                }
                permissionGranted = false;
            }
        }
        return permissionGranted;
    }
}
