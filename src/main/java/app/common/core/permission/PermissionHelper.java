package app.common.core.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission check used before the camera and gallery pickers, PDF saving, location
 * picking, phone calls and calendar entries. checkPermission returns true when every permission
 * of the type is granted. Otherwise it asks for the missing ones and returns false; nothing waits
 * for the answer, so the user taps again once they are granted.
 */
public class PermissionHelper {

    public enum PermissionType {
        /** Camera plus the storage access the pickers and the PDF saving need. */
        CAM,
        Location,
        PhoneCall,
        /** Read and write the calendar. */
        RWCALENDER,
        /** Write a downloaded file to shared storage to view it. */
        RWVIEW
    }

    private static final int REQUEST_CODE_BASE = 100;

    public static boolean checkPermission(Activity activity, PermissionType type) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissionsFor(type)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]),
                REQUEST_CODE_BASE + type.ordinal());
        return false;
    }

    private static List<String> permissionsFor(PermissionType type) {
        List<String> permissions = new ArrayList<>();
        switch (type) {
            case CAM:
                permissions.add(Manifest.permission.CAMERA);
                if (Build.VERSION.SDK_INT >= 33) {
                    // Picked images are read through their file path.
                    permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
                } else {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (Build.VERSION.SDK_INT < 29) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                break;
            case Location:
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
            case PhoneCall:
                permissions.add(Manifest.permission.CALL_PHONE);
                break;
            case RWCALENDER:
                permissions.add(Manifest.permission.READ_CALENDAR);
                permissions.add(Manifest.permission.WRITE_CALENDAR);
                break;
            case RWVIEW:
                // From Android 10 on, an app writes its own files to Downloads without a permission.
                if (Build.VERSION.SDK_INT < 29) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
        }
        return permissions;
    }
}
