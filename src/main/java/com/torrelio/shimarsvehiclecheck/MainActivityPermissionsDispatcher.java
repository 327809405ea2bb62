/*
 * Runs three MainActivity actions only once their Android permissions are held: each check method
 * calls the action at once when all its listed permissions are granted, and otherwise asks for
 * them under its own request code. When the user answers, onRequestPermissionsResult picks the
 * action by that code and runs it only if every result is a grant. The activity has to pass its
 * permission result to that method for a granted request to resume.
 */
package com.torrelio.shimarsvehiclecheck;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    /**
     * Request codes 0 to 2 tie each answer back to the check that asked; any other code falls
     * through to default and is ignored.
     */
    private static final int REQUEST_LAUNCHCAMERASCAN = 0;

    private static final int REQUEST_START = 1;

    private static final int REQUEST_STARTIMAGEQRSCAN2 = 2;

    private static final String[] PERMISSION_LAUNCHCAMERASCAN = new String[]{"android.permission.CAMERA"};

    /**
     * All six must be granted for start to run, since verifyPermissions is applied to the whole
     * result array.
     */
    private static final String[] PERMISSION_START = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT", "com.torrelio.shimarkvehiclecheck.setting.READ_SETTINGS"};

    private static final String[] PERMISSION_STARTIMAGEQRSCAN2 = new String[]{"android.permission.CAMERA"};

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private MainActivityPermissionsDispatcher() {
    }

    static void startImageQrScan2WithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTIMAGEQRSCAN2)) {
            target.startImageQrScan2();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTIMAGEQRSCAN2, REQUEST_STARTIMAGEQRSCAN2);
        }
    }

    static void launchCameraScanWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHCAMERASCAN)) {
            target.launchCameraScan();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHCAMERASCAN, REQUEST_LAUNCHCAMERASCAN);
        }
    }

    static void startWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_START)) {
            target.start();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_START, REQUEST_START);
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LAUNCHCAMERASCAN:
                // A refused camera request leads to onCameraDenied instead of the scan.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.launchCameraScan();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LAUNCHCAMERASCAN)) {
                        target.onCameraDenied();
                    } else {
                        target.onCameraDenied();
                    }
                }
                break;
            case REQUEST_START:
                // A refusal here leaves start uncalled, and nothing else happens.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.start();
                }
                break;
            case REQUEST_STARTIMAGEQRSCAN2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startImageQrScan2();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTIMAGEQRSCAN2)) {
                        target.onCameraDenied();
                    } else {
                        target.onCameraDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
