/*
 * Stand-in for the outside permissions library that NotificationAccessActivity uses; its own code
 * can't be had here. It checks and requests the runtime permissions through the activity, and
 * reports the result to the callbacks set with onGranted, onDenied, onRationale and
 * onPermanentlyDenied.
 */
package com.zipoapps.permissions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MultiplePermissionsRequester {
    public interface OnGranted {
        void accept(MultiplePermissionsRequester requester);
    }

    public interface OnDenied {
        void accept(MultiplePermissionsRequester requester, Map<String, Boolean> result);
    }

    public interface OnRationale {
        void accept(MultiplePermissionsRequester requester, List<String> permissions);
    }

    public interface OnPermanentlyDenied {
        void accept(MultiplePermissionsRequester requester, Map<String, Boolean> result, Boolean showSettings);
    }

    private final AppCompatActivity activity;
    private final String[] permissions;
    private final ActivityResultLauncher<String[]> launcher;
    private OnGranted onGranted;
    private OnDenied onDenied;
    private OnRationale onRationale;
    private OnPermanentlyDenied onPermanentlyDenied;
    private boolean askedBefore;

    /** Must be built before the activity is created, as the result launcher is registered here. */
    public MultiplePermissionsRequester(AppCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
        this.launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);
    }

    public MultiplePermissionsRequester onGranted(OnGranted callback) {
        onGranted = callback;
        return this;
    }

    public MultiplePermissionsRequester onDenied(OnDenied callback) {
        onDenied = callback;
        return this;
    }

    public MultiplePermissionsRequester onRationale(OnRationale callback) {
        onRationale = callback;
        return this;
    }

    public MultiplePermissionsRequester onPermanentlyDenied(OnPermanentlyDenied callback) {
        onPermanentlyDenied = callback;
        return this;
    }

    /** True when every permission is granted. */
    public boolean hasPermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Requests the missing permissions, or asks for the rationale first where Android wants one. */
    public void request() {
        if (hasPermissions()) {
            onGranted.accept(this);
            return;
        }
        List<String> rationale = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationale.add(permission);
            }
        }
        if (!rationale.isEmpty() && onRationale != null) {
            onRationale.accept(this, rationale);
        } else {
            launcher.launch(permissions);
        }
    }

    private void onResult(Map<String, Boolean> result) {
        if (hasPermissions()) {
            onGranted.accept(this);
            return;
        }
        onDenied.accept(this, result);
        boolean canAskAgain = Arrays.stream(permissions).anyMatch(p -> ActivityCompat.shouldShowRequestPermissionRationale(activity, p));
        if (askedBefore && !canAskAgain && onPermanentlyDenied != null) {
            onPermanentlyDenied.accept(this, result, true);
        }
        askedBefore = true;
    }

    /** The rationale dialog; its button asks again. */
    public void showRationale(String title, String message, String button) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(button, (dialog, which) -> launcher.launch(permissions)).show();
    }

    /** The dialog that sends the user to the app's settings page. */
    public void showOpenSettingsDialog(String title, String message, String ok, String cancel) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(ok, (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(cancel, (dialog, which) -> dialog.cancel()).show();
    }
}
