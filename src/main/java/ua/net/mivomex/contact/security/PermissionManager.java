/*
 * Static helpers that check, request and interpret runtime permissions for camera, external
 * storage, phone calls and contacts. Each permission has a check method that reads its current
 * grant state. Camera, storage write and call also have a request method that asks the user with a
 * fixed request code. The answer arrives later in the Activity's permission-result callback, whose
 * arguments go to the matching is...Granted method. That method returns true only when both the
 * request code and the permission match and the grant succeeded.
 */
package ua.net.mivomex.contact.security;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager {

    /**
     * Codes 1 to 5 are distinct, so one callback can tell the requests apart. They share values
     * with PhotoManager's codes, but permission results and activity results arrive in separate
     * callbacks.
     */
    private static final int CAMERA_REQUEST_CODE       = 0x01;
    public  static final int STORAGE_READ_REQUEST_CODE = 0x02;
    public  static final int STORAGE_WRITE_REQUEST_CODE = 0x03;
    public  static final int CALL_REQUEST_CODE          = 0x04;
    public  static final int READ_CONTACTS_REQUEST_CODE = 0x05;

    /** CAMERA */

    public static boolean checkCameraPermission(final Activity activity) {
        if (activity == null)
            return false;

        return checkPermission(activity, Manifest.permission.CAMERA);
    }

    public static void requestCameraPermission(final Activity activity) {
        if (activity == null)
            return;

        requestPermission(activity, Manifest.permission.CAMERA, CAMERA_REQUEST_CODE);
    }

    /**
     * The camera code is private, so callers can check camera results only through this method.
     */
    public static boolean isCameraPermissionGranted(final int requestCode, final String[] permissions, final int[] grantResults) {
        return isPermissionGranted(CAMERA_REQUEST_CODE, Manifest.permission.CAMERA, requestCode, permissions, grantResults);
    }

    /** READ STORAGE */

    public static boolean checkStorageReadPermission(final Activity activity) {
        if (activity == null)
            return false;

        return checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean isStorageReadPermissionGranted(final int requestCode, final String[] permissions, final int[] grantResults) {
        return isPermissionGranted(STORAGE_READ_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE, requestCode, permissions, grantResults);
    }

    /** WRITE STORAGE */

    public static boolean checkStorageWritePermission(final Activity activity) {
        if (activity == null)
            return false;

        return checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestStorageWritePermission(final Activity activity) {
        if (activity == null)
            return;

        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_WRITE_REQUEST_CODE);
    }

    public static boolean isStorageWritePermissionGranted(final int requestCode, final String[] permissions, final int[] grantResults) {
        return isPermissionGranted(STORAGE_WRITE_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode, permissions, grantResults);
    }

    /** Call */

    public static boolean checkCallPermission(final Activity activity) {
        if (activity == null)
            return false;

        return checkPermission(activity, Manifest.permission.CALL_PHONE);
    }

    public static void requestCallPermission(final Activity activity) {
        if (activity == null)
            return;

        requestPermission(activity, Manifest.permission.CALL_PHONE, CALL_REQUEST_CODE);
    }

    public static boolean isCallPermissionGranted(final int requestCode, final String[] permissions, final int[] grantResults) {
        return isPermissionGranted(CALL_REQUEST_CODE, Manifest.permission.CALL_PHONE, requestCode, permissions, grantResults);
    }

    /** Read Contacts */
    public static boolean checkReadContactsPermission(final Activity activity) {
        if (activity == null)
            return false;

        return checkPermission(activity, Manifest.permission.READ_CONTACTS);
    }

    public static boolean isReadContactsPermissionGranted(final int requestCode, final String[] permissions, final int[] grantResults) {
        return isPermissionGranted(READ_CONTACTS_REQUEST_CODE, Manifest.permission.READ_CONTACTS, requestCode, permissions, grantResults);
    }

    /**
     * Public entry point for any permission name; it reports only the current state, whether or
     * not a request is pending.
     */
    public static  boolean checkPermission(final Activity activity, final String permission) {
        if (activity == null)
            return false;

        return (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Wraps the single permission in an array; the user's answer is delivered later to the
     * Activity and is not returned here.
     */
    private static void requestPermission(final Activity activity, final String permission, final int requestCode) {
        if (activity == null)
            return;

        ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
    }

    /**
     * Assumes grantResults is parallel to permissions. A different request code, or an empty
     * permissions array such as a cancelled request produces, gives false. For example, code 4
     * with {CALL_PHONE} and {PERMISSION_DENIED} finds the name but no grant and returns false.
     */
    private static boolean isPermissionGranted(final int requestCodeRequested, final String permissionRequested, final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode != requestCodeRequested || permissions.length == 0)
            return false;

        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(permissionRequested) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

}
