/*
 * Base activity that leads the user through each access the app screens need, one step at a time,
 * before running a deferred action. requireAccess stores a Runnable in pendingAction and calls
 * ensureAccess. ensureAccess checks, in a fixed order, notification listener access, the runtime
 * permissions from PermissionList and then the two media folders, and it starts the first step
 * that is missing. The result of each step (return from settings, permission grant, folder pick)
 * calls ensureAccess again, so the chain moves forward until everything is granted and
 * pendingAction runs. Subclasses decide when a folder counts as ready and how listener access is
 * requested, and isReadyFor lets them check the same conditions without prompting.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.rdm.Screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.Html;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppServices.ServiceReadNotification;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppUtils.ApplicationClass;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;
import com.zipoapps.permissions.MultiplePermissionsRequester;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.recovery.ActionRouter;
import app.recovery.PermissionList;

import helper.ResultHelper;
import helper.ServiceHelper;

public abstract class NotificationAccessActivity extends AppCompatActivity {

    /**
     * Launchers for the two folder pickers. They are registered in onCreate through
     * registerResultLaunchers, because the Activity Result API requires registration before the
     * activity is started.
     */
    private ActivityResultLauncher<Intent> storageLauncher;
    private ActivityResultLauncher<Intent> businessStorageLauncher;

    /**
     * Action waiting for access. Each requireAccess call replaces it, so only the latest request
     * runs, and it is cleared after it runs.
     */
    private Runnable pendingAction;
    private ServiceHelper serviceHelper;

    /**
     * Built during field initialization, when the activity is constructed. A grant leads back into
     * ensureAccess, a denial to a toast, and a rationale or a permanent denial to the library's
     * dialogs.
     */
    private final MultiplePermissionsRequester permissionRequester =
            new MultiplePermissionsRequester(this, PermissionList.getPermissions())
                    .onGranted(this::onPermissionsGranted)
                    .onDenied(this::onPermissionsDenied)
                    .onRationale(this::showPermissionRationale)
                    .onPermanentlyDenied(this::showPermissionSettingsDialog);

    /**
     * Checked fresh on each call rather than stored. It is true only when this package appears
     * among the enabled notification listener packages.
     */
    private boolean isNotificationListenerEnabled() {
        return NotificationManagerCompat
                .getEnabledListenerPackages(this)
                .contains(getPackageName());
    }

    /**
     * A grant continues the chain, which moves on to the media folders or to the pending action.
     */
    private void onPermissionsGranted(MultiplePermissionsRequester multiplePermissionsRequester) { ensureAccess();
    }

    /**
     * A denial ends the chain with a toast; pendingAction stays stored until the next
     * requireAccess.
     */
    private void onPermissionsDenied(MultiplePermissionsRequester multiplePermissionsRequester, Map map) {
        Toast.makeText(this, R.string.permissions_are_required, Toast.LENGTH_SHORT).show();
    }

    private void showPermissionRationale(MultiplePermissionsRequester multiplePermissions, List permissions) {
        multiplePermissions.showRationale(
                getString(R.string.permissions_required_title),
                getString(R.string.permissions_required_message),
                getString(R.string.string_retry)
        );
    }

    /**
     * The settings dialog is offered only when the library passes showSettings as true; otherwise
     * a permanent denial shows nothing.
     */
    private void showPermissionSettingsDialog(MultiplePermissionsRequester multiplePermissions, Map permissions, Boolean showSettings) {
        if (showSettings) {
            multiplePermissions.showOpenSettingsDialog(
                    getString(R.string.permissions_required_title),
                    getString(R.string.permissions_required_message),
                    getString(R.string.string_ok),
                    getString(R.string.string_cancel));
        }
    }

    /**
     * Retry hands control to the subclass's way of requesting listener access.
     */
    private void onRetryClicked(DialogInterface dialog, int which) {
        onNotificationAccessRequired();
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * The folder under Android/media is checked first, then the older top-level one, and the
     * picker opens at the first that exists. Index 0 maps to the Android/media relative path and
     * index 1 to the top-level one, with each slash written as %2F so the path can be appended to
     * a document URI. If neither folder exists, nothing launches and the chain stops at this step.
     */
    private void requestBusinessMediaAccess() {
        String scopedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/com.whatsapp.w4b/WhatsApp Business/Media";
        String legacyPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp Business/Media";

        String[] paths = new String[]{scopedPath, legacyPath};
        for (int i = 0; i < paths.length; i++) {
            if (new File(paths[i]).exists()) {
                launchBusinessFolderPicker(i == 0 ? "Android%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp Business%2FMedia" : "WhatsApp Business%2FMedia");
                return;
            }
        }
    }

    /**
     * Same two-location search as requestBusinessMediaAccess, for the standard package, ending in
     * the storageLauncher picker.
     */
    private void requestWhatsAppMediaAccess() {
        String scopedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/com.whatsapp/WhatsApp/Media";
        String legacyPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media";

        String[] paths = new String[]{scopedPath, legacyPath};
        for (int i = 0; i < paths.length; i++) {
            if (new File(paths[i]).exists()) {
                launchWhatsAppFolderPicker(i == 0 ? "Android%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia" : "WhatsApp%2FMedia");
                return;
            }
        }
    }

    /**
     * The dialog is not cancelable, so the user must press a button. Retry restarts the request
     * through onNotificationAccessRequired. Cancel only closes the dialog and leaves pendingAction
     * stored. The message resource is parsed as HTML.
     */
    private void showNotificationAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_allow_notification_title);
        builder.setMessage(Html.fromHtml(getResources().getString(R.string.allow_notification_reading)));
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.allow_notification_button, this::onRetryClicked);
        builder.setNegativeButton(R.string.cancel_notification_button, NotificationAccessActivity::onCancelClicked);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Opens the folder picker with its initial location pointed at the given document path.
    private void launchBusinessFolderPicker(String uri) {
        // Below Android 11 nothing is launched and the chain waits at this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ActionRouter.prepareStorageAccess();
            StorageManager sm = ((StorageManager) getSystemService(STORAGE_SERVICE));
            StorageVolume volume = sm.getPrimaryStorageVolume();
            Intent intent = volume.createOpenDocumentTreeIntent();
            // For the primary volume the default initial URI ends in /root/primary. Replacing
            // /root/ with /document/ and appending %3A plus the encoded relative path turns it
            // into a document URI of the form .../document/primary%3A<path>, which the picker
            // opens at.
            String startDir = intent.getParcelableExtra("android.provider.extra.INITIAL_URI").toString();
            startDir = startDir.replace("/root/", "/document/");
            startDir += "%3A" + uri;
            intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(startDir));
            businessStorageLauncher.launch(intent);
        }
    }

    /**
     * Mirror of launchBusinessFolderPicker, except that the result goes to storageLauncher and so
     * to onWhatsAppFolderPicked.
     */
    private void launchWhatsAppFolderPicker(String uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ActionRouter.prepareStorageAccess();
            StorageManager sm = ((StorageManager) getSystemService(STORAGE_SERVICE));
            StorageVolume volume = sm.getPrimaryStorageVolume();
            Intent intent = volume.createOpenDocumentTreeIntent();
            String startDir = intent.getParcelableExtra("android.provider.extra.INITIAL_URI").toString();
            startDir = startDir.replace("/root/", "/document/");
            startDir += "%3A" + uri;
            intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(startDir));
            storageLauncher.launch(intent);
        }
    }

    /**
     * Each call performs at most one step: the first missing one, in the order listener access,
     * runtime permissions, standard folder, business folder. Every step reports back here when
     * done, so repeated calls work down the list. The pending action runs only when all checks
     * pass, and it is nulled afterwards so a later call from a folder pick does not run it again.
     */
    private void ensureAccess() {
        if (!isNotificationListenerEnabled()) {
            showNotificationAccessDialog();
        } else if (!permissionRequester.hasPermissions()) {
            permissionRequester.request();
        } else if (!isWhatsAppReady()) {
            requestWhatsAppMediaAccess();
        } else if (!isWhatsAppBusinessReady()) {
            requestBusinessMediaAccess();
        } else if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Restarts the service through serviceHelper, then sends a local broadcast whose action and
     * extra key are the same resource. serviceHelper is assigned in onCreate, so this depends on
     * onCreate having run.
     */
    private void notifyAccessGranted() {
        serviceHelper.restart();

        Intent intent = new Intent(getString(R.string.baseHomeIntent));
        intent.putExtra(getString(R.string.baseHomeIntent), getString(R.string.baseHomeIntentValue));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void registerResultLaunchers() {
        storageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            public void onActivityResult(ActivityResult activityResult) {
                onWhatsAppFolderPicked(activityResult);
            }
        });
        businessStorageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            public void onActivityResult(ActivityResult activityResult) {
                onBusinessFolderPicked(activityResult);
            }
        });
    }

    /**
     * A cancelled pick or missing data returns without any change. Otherwise the tree URI string
     * is stored in ApplicationClass, and a persistable read and write grant is taken so the access
     * lasts across restarts. The chain then continues to the business folder or the pending
     * action.
     */
    private void onWhatsAppFolderPicked(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) return;
        if (result.getData() == null) return;

        ApplicationClass.setDocumentDirUri(result.getData().getData().toString());
        Uri treeUri = result.getData().getData();
        getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        notifyAccessGranted();
        ensureAccess();
    }

    /**
     * Same as onWhatsAppFolderPicked, but it stores the business tree URI.
     */
    private void onBusinessFolderPicked(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) return;
        if (result.getData() == null) return;

        ApplicationClass.setDocumentBusinessDirUri(result.getData().getData().toString());
        Uri treeUri = result.getData().getData();
        getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        notifyAccessGranted();
        ensureAccess();
    }

    /**
     * ensureAccess asks for the business folder only when this returns false, and only after the
     * standard folder is ready.
     */
    protected abstract boolean isWhatsAppBusinessReady();

    protected abstract boolean isWhatsAppReady();

    /**
     * Called from the dialog's retry button; the subclass starts the listener request, for example
     * through openNotificationSettings.
     */
    protected abstract void onNotificationAccessRequired();

    /**
     * From API 22 the extras carry this app's listener component, written as package/class name,
     * both directly and inside a bundle; older levels get the bare action. 123123 is the request
     * code that onActivityResult matches.
     */
    protected void openNotificationSettings() {
        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");

            // Highlights this app's listener entry in the settings screen.
            Bundle bundle = new Bundle();
            String componentName = getPackageName() + "/" + ServiceReadNotification.class.getName();
            bundle.putString(":settings:fragment_args_key", componentName);
            intent.putExtra(":settings:fragment_args_key", componentName);
            intent.putExtra(":settings:show_fragment_args", bundle);
        } else {
            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        }


        startActivityForResult(intent, 123123);
    }

    /**
     * On return from listener settings, the chain resumes if access is now on; otherwise the
     * notification text is shown as a toast. Other request codes only reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123123) {
            if (isNotificationListenerEnabled()) {
                ensureAccess();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.allow_notification_reading), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * serviceHelper and the launchers are set up here, so subclasses must call super.onCreate
     * before anything that can reach ensureAccess.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.serviceHelper = new ResultHelper(this);

        registerResultLaunchers();
    }

    /**
     * Listener access and runtime permissions are always required, while each folder check counts
     * only when its flag is set. For example, isReadyFor(true, false) never calls
     * isWhatsAppBusinessReady.
     */
    protected boolean isReadyFor(boolean whatsApp, boolean business) {
        boolean whatsAppReady = !whatsApp || isWhatsAppReady();
        boolean businessReady = !business || isWhatsAppBusinessReady();
        return isNotificationListenerEnabled() && permissionRequester.hasPermissions() && whatsAppReady && businessReady;
    }

    /**
     * Replaces any earlier pending action and then starts the chain. If everything is already
     * granted, the action runs at once, inside this call.
     */
    protected void requireAccess(Runnable action) {
        pendingAction = action;
        ensureAccess();
    }
}
