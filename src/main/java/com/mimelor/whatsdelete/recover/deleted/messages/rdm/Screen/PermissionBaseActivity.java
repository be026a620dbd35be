/*
 * Guides the user through a fixed series of setup steps and then runs a queued action. The steps
 * are notification listener access, the requester's runtime permissions, a storage-access tree
 * grant for the WhatsApp media folder, and then one for the WhatsApp Business media folder.
 * continueSetup is the hub: runWhenReady, the permission callback, both folder picker results and
 * the return from settings all call it again, and each time it starts only the first step still
 * missing. Granted tree URIs are stored in ApplicationClass and announced by a local broadcast.
 * Subclasses decide how notification access is enabled and when each folder counts as granted.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.rdm.Screen;

import res.StringIds;

import app.main.BaseActivity;
import app.main.PermissionHelper;
import common.PermissionList;

import setup.DefaultSetupHelper;
import setup.SetupHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.Html;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppServices.ServiceReadNotification;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppUtils.ApplicationClass;
import com.zipoapps.permissions.MultiplePermissionsRequester;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class PermissionBaseActivity extends BaseActivity {
    /**
     * Action queued by runWhenReady. It runs once, when continueSetup finds every step done, and
     * is then cleared so a later pass through continueSetup does not run it again.
     */
    private Runnable pendingAction;
    /**
     * Created in onCreate. It is told about every folder grant before the broadcast goes out.
     */
    private SetupHelper helper;

    /**
     * Both launchers stay null until onCreate registers them, so the folder steps must not run
     * before onCreate.
     */
    private ActivityResultLauncher<Intent> whatsAppLauncher;
    private ActivityResultLauncher<Intent> businessLauncher;
    private final MultiplePermissionsRequester permissionsRequester;

    {
        // Built in an instance initializer, so it exists at construction, before onCreate. The
        // four callbacks are method references on this activity.
        permissionsRequester = new MultiplePermissionsRequester(this, PermissionList.defaults()).w(this::onPermissionsGranted).u(this::onPermissionsDenied).A(this::showRationale).y(this::showSettingsRedirect);
    }

    /**
     * Does nothing below Android R, so setup stalls at this step on older versions. The result
     * arrives in handleBusinessResult.
     */
    private void launchBusinessFolder(final String folder) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PermissionHelper.prepareExternalLaunch();
            StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
            StorageVolume volume = sm.getPrimaryStorageVolume();
            Intent intent = volume.createOpenDocumentTreeIntent();
            // Open the folder picker directly at the given folder of the primary volume
            Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
            // Turns the tree root into a document URI for the folder. For an initial URI ending in
            // /root/primary and folder WhatsApp%2FMedia, the result ends in
            // /document/primary%3AWhatsApp%2FMedia, where %3A is an encoded colon.
            String scheme = uri.toString();
            scheme = scheme.replace("/root/", "/document/");
            scheme += "%3A" + folder;
            uri = Uri.parse(scheme);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
            businessLauncher.launch(intent);
        }
    }

    /**
     * Same steps as launchBusinessFolder, but the result goes to handleWhatsAppResult.
     */
    private void launchWhatsAppFolder(final String folder) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PermissionHelper.prepareExternalLaunch();
            StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
            StorageVolume volume = sm.getPrimaryStorageVolume();
            Intent intent = volume.createOpenDocumentTreeIntent();
            // Open the folder picker directly at the given folder of the primary volume
            Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
            String scheme = uri.toString();
            scheme = scheme.replace("/root/", "/document/");
            scheme += "%3A" + folder;
            uri = Uri.parse(scheme);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
            whatsAppLauncher.launch(intent);
        }
    }

    /**
     * Each branch starts only the first missing step and returns. That step's callback calls back
     * here, so the chain moves forward one step per round. If a step is refused, the chain stops
     * until runWhenReady is called again.
     */
    private void continueSetup() {
        if (!isNotificationListenerEnabled()) {
            showAccessDialog();
        } else if (!permissionsRequester.s()) {
            permissionsRequester.k();
        } else if (!hasWhatsAppAccess()) {
            grantWhatsAppFolder();
        } else if (!hasBusinessAccess()) {
            grantBusinessFolder();
        } else if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Sent after each folder grant, so one full setup can send it twice. The same string is used
     * as the action and as the extra key.
     */
    private void sendSetupDoneBroadcast() {
        helper.onFolderAccessGranted();
        Intent intent = new Intent(getString(StringIds.folder_access_action));
        intent.putExtra(getString(StringIds.folder_access_action), getString(StringIds.folder_access_granted));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Registration has to happen during creation, before the activity is started, which is why
     * onCreate calls this.
     */
    private void registerFolderLaunchers() {
        whatsAppLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
            @Override
            public void onActivityResult(Object o) {
                PermissionBaseActivity.this.handleWhatsAppResult((androidx.activity.result.ActivityResult) o);
            }
        });
        businessLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
            @Override
            public void onActivityResult(Object o) {
                PermissionBaseActivity.this.handleBusinessResult((androidx.activity.result.ActivityResult) o);
            }
        });
    }

    /**
     * A cancelled or empty result does nothing, so setup pauses. On success the persistable read
     * and write grant keeps the folder reachable after a restart, and continueSetup then moves on
     * to the Business folder.
     */
    private void handleWhatsAppResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            ApplicationClass.setWhatsAppTreeUri(result.getData().getData().toString());
            Uri uri = result.getData().getData();
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            sendSetupDoneBroadcast();
            continueSetup();
        }
    }

    private void handleBusinessResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            ApplicationClass.setBusinessTreeUri(result.getData().getData().toString());
            Uri uri = result.getData().getData();
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            sendSetupDoneBroadcast();
            continueSetup();
        }
    }

    /**
     * True only when this package is among the enabled notification listener packages.
     */
    private boolean isNotificationListenerEnabled() {
        return NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName());
    }

    private void onPermissionsGranted(MultiplePermissionsRequester requester) {
        continueSetup();
    }

    /**
     * Does not call continueSetup, so the chain stops at the permission step.
     */
    private void onPermissionsDenied(MultiplePermissionsRequester requester, Map map) {
        Toast.makeText(this, StringIds.permission_denied, Toast.LENGTH_SHORT).show();
    }

    private void showRationale(MultiplePermissionsRequester requester, List list) {
        requester.n(getString(StringIds.permission_title), getString(StringIds.permission_message), getString(StringIds.permission_rationale_button));
    }

    private void showSettingsRedirect(MultiplePermissionsRequester requester, Map map, Boolean b) {
        // Shows the settings prompt only when the flag is true. Otherwise nothing is shown.
        if (b) {
            requester.m(getString(StringIds.permission_title), getString(StringIds.permission_message), getString(StringIds.settings_button), getString(StringIds.settings_cancel));
        }
    }

    private void onDialogConfirm(DialogInterface dialog, int which) {
        enableNotificationAccess();
    }

    /**
     * Cancels the dialog only. Setup does not resume until the next call to continueSetup.
     */
    private static void onDialogCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void grantBusinessFolder() {
        // The Android/media location is tried first, then the older root-level folder.
        String[] foldersToGrant = {
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/com.whatsapp.w4b/WhatsApp Business/Media",
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp Business/Media"
        };

        // Launches the picker for the first folder that exists, using the encoded relative path at
        // the same index, with slashes written as %2F. If neither exists, nothing is launched and
        // setup stops here.
        for (int i = 0; i < 2; i++) {
            File folderFile = new File(foldersToGrant[i]);
            if (folderFile.exists()) {
                String folderUri = (i == 0)
                        ? "Android%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp Business%2FMedia"
                        : "WhatsApp Business%2FMedia";
                launchBusinessFolder(folderUri);
                break;
            }
        }
    }


    /**
     * Same search as grantBusinessFolder, for the WhatsApp paths.
     */
    private void grantWhatsAppFolder() {
        String[] foldersToGrant = {
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/com.whatsapp/WhatsApp/Media",
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media"
        };

        for (int i = 0; i < 2; i++) {
            File folderFile = new File(foldersToGrant[i]);
            if (folderFile.exists()) {
                String folderUri = (i == 0)
                        ? "Android%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia"
                        : "WhatsApp%2FMedia";
                launchWhatsAppFolder(folderUri);
                break;
            }
        }
    }

    private void showAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.notification_access_title);
        builder.setMessage(Html.fromHtml(getResources().getString(StringIds.notification_access_message)));
        // Not cancellable, so the user has to press one of the two buttons to close it.
        builder.setCancelable(false);
        builder.setPositiveButton(StringIds.allow_button, (dialog, which) -> onDialogConfirm(dialog, which));
        builder.setNegativeButton(StringIds.cancel_button, (dialog, which) -> onDialogCancel(dialog, which));
        builder.create().show();
    }

    /**
     * Called when the user presses allow in the notification access dialog.
     */
    protected abstract void enableNotificationAccess();

    protected abstract boolean hasBusinessAccess();

    protected abstract boolean hasWhatsAppAccess();

    // Folder access is only required for the apps that are asked for
    protected boolean canProceed(boolean needWhatsApp, boolean needBusiness) {
        // Example: canProceed(true, false) ignores the Business folder and needs only the WhatsApp
        // grant, notification access and the requester check.
        boolean waAccess = !needWhatsApp || hasWhatsAppAccess();
        boolean bizAccess = !needBusiness || hasBusinessAccess();
        return isNotificationListenerEnabled() && permissionsRequester.s() && waAccess && bizAccess;
    }

    /**
     * Replaces any action already queued, then starts or resumes the step chain at once.
     */
    protected void runWhenReady(Runnable action) {
        pendingAction = action;
        continueSetup();
    }

    protected void openNotificationSettings() {
        Intent intent;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            Bundle bundle = new Bundle();
            // Flattened component name in the form package/class of the listener service. It is
            // passed both as an extra and inside a bundle.
            String cn = getPackageName() + "/" + ServiceReadNotification.class.getName();
            bundle.putString(":settings:fragment_args_key", cn);
            intent.putExtra(":settings:fragment_args_key", cn);
            intent.putExtra(":settings:show_fragment_args", bundle);
        } else {
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        }
        // The request code 123123 must match the check in onActivityResult.
        startActivityForResult(intent, 123123);
    }

    @Override
    protected void onActivityResult(int iReqCode, int resultCode, Intent data) {
        super.onActivityResult(iReqCode, resultCode, data);
        // Only the settings return is handled here. The folder pickers report through their own
        // launchers.
        if (iReqCode == 123123) {
            if (isNotificationListenerEnabled()) {
                continueSetup();
            } else {
                // Access is still off, so the message is shown again and setup does not go on.
                Toast.makeText(getApplicationContext(), getString(StringIds.notification_access_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created before the launchers are registered, and both exist before any
        // step can finish.
        helper = new DefaultSetupHelper(this);
        registerFolderLaunchers();
    }
}
