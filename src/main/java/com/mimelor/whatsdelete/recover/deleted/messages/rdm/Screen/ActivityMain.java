/*
 * Home screen that lists, in a three-column grid, the chat apps recorded in ChatStore that are
 * still installed, with a navigation drawer whose menu depends on ActionRouter.isPremium(). It
 * inherits the access chain from NotificationAccessActivity and supplies the two folder-readiness
 * checks, both based on installedApps. installedApps is rebuilt by loadInstalledApps on create and
 * on every resume. It drives the readiness checks and onEvent: with no apps the user is sent to
 * ActivitySelectApp in onboarding mode, otherwise a refresh broadcast waits until requireAccess
 * has passed every access step. Grid items reach requireAccess and isReadyFor through
 * adapterListener.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.rdm.Screen;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppServices.ServiceReadNotification;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.OtherApps.ActivitySelectApp;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;
import com.google.android.gms.common.annotation.keep;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import app.recovery.ActionRouter;
import app.recovery.AppInfo;
import app.recovery.ChatListAdapter;
import app.recovery.FileCopier;

import events.Event;
import events.EventListener;

import database.ChatStore;

public class ActivityMain extends NotificationAccessActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ImageView optionsButton;
    private ImageView selectAppButton;
    /**
     * Apps from ChatStore that resolved to an installed package. It is rebuilt in place by
     * loadInstalledApps, and the adapter, the readiness checks and onEvent all read this same list
     * object.
     */
    private final ArrayList<AppInfo> installedApps = new ArrayList<>();
    TextView emptyView;
    private int requestCode = 354;

    /**
     * The menu is cleared before inflating because this runs on every resume, and inflating again
     * without clearing would add the items a second time. The premium branch uses the plain drawer
     * resource and hides the toolbar options button; the other branch uses the ads resource and
     * shows the button.
     */
    private void updateMenu() {
        navigationView.getMenu().clear();
        if (ActionRouter.isPremium()) {
            navigationView.inflateMenu(R.menu.activity_main_drawer);
            optionsButton.setVisibility(View.GONE);
        } else {
            navigationView.inflateMenu(R.menu.activity_main_drawer_ads);
            optionsButton.setVisibility(View.VISIBLE);
        }
    }

    private void onAddAppClick(View view) {
        ActionRouter.trackAddApp(this);
        openSelectApp(false);
    }

    private void onToolbarClick(View view) {
        ActionRouter.trackClick(this, "toolbar");
    }

    /**
     * The broadcast action and its extra key come from the same string resource, and the extra
     * value is the text "true". LocalBroadcastManager delivers it only to receivers registered in
     * this process.
     */
    private void sendRefreshBroadcast() {
        Intent intent = new Intent(getString(R.string.intentKeyHome));
        intent.putExtra(getString(R.string.intentKeyHome), "true");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
    /**
     * finish() removes the home screen after starting ActivitySelectApp, so going back from the
     * picker does not land here. The "key" extra is always 1, and isOnboarding tells the picker
     * whether it was opened because no app is listed.
     */
    private void openSelectApp(boolean isOnboarding) {
        Intent intent = new Intent(this, ActivitySelectApp.class);
        intent.putExtra("key", 1);
        intent.putExtra("isOnboarding", isOnboarding);
        startActivity(intent);
        finish();
    }
    /**
     * Stopping before starting means a running ServiceReadNotification gets a stop request before
     * the new start request. This runs on each creation of the home screen.
     */
    private void restartNotificationService() {
        stopService(new Intent(getApplicationContext(), ServiceReadNotification.class));
        startService(new Intent(getApplicationContext(), ServiceReadNotification.class));
    }

    /**
     * Ready when the business package is not in installedApps, when the device is below Android 11
     * (R), or when FileCopier reports document permission for the business folder. The picked
     * folder matters only on R or later with the app listed. contains is given a probe AppInfo
     * with only the package name filled in.
     */
    @Override
    protected boolean isWhatsAppBusinessReady() {
        AppInfo whatsAppBusiness = new AppInfo(null, "com.whatsapp.w4b", "");
        return !this.installedApps.contains(whatsAppBusiness) || Build.VERSION.SDK_INT < Build.VERSION_CODES.R || FileCopier.hasDocumentBusinessDirPermission(this);
    }

    /**
     * Same three-way rule as isWhatsAppBusinessReady, applied to the standard package and
     * FileCopier.hasDocumentDirPermission.
     */
    @Override
    protected boolean isWhatsAppReady() {
        AppInfo whatsApp = new AppInfo(null, "com.whatsapp", "");
        return !this.installedApps.contains(whatsApp) || Build.VERSION.SDK_INT < Build.VERSION_CODES.R || FileCopier.hasDocumentDirPermission(this);
    }

    /**
     * The event's contents are not read; only the size of installedApps picks the branch. With an
     * empty list the user goes to app selection in onboarding mode. Otherwise the refresh
     * broadcast becomes the pending action and is sent only once every access step has passed.
     */
    @Override
    public void onEvent(@NonNull Event event) {
        if (!(installedApps.size() > 0)) {
            openSelectApp(true);
        } else {
            requireAccess(() -> sendRefreshBroadcast());
        }
    }
    /**
     * Each package has its own try. A package that is no longer installed throws
     * NameNotFoundException and is skipped; the apps after it stay listed.
     */
    public void loadInstalledApps() {
        // Cleared first because this runs on create and again on each resume; without it every
        // package would be added once more at each resume.
        installedApps.clear();
        ChatStore chatStore = new ChatStore(this);
        // ChatStore decides which packages are listed; PackageManager only filters out the ones
        // that no longer resolve.
        ArrayList<String> packageList = chatStore.getPackages();
        for (int i = 0; i < packageList.size(); i++) {
            try {
                PackageManager manager = getPackageManager();
                PackageInfo packageInfo = manager.getPackageInfo(packageList.get(i), PackageManager.GET_META_DATA);
                this.installedApps.add(new AppInfo(manager.getApplicationIcon(packageInfo.applicationInfo), packageInfo.applicationInfo.packageName, manager.getApplicationLabel(packageInfo.applicationInfo).toString()));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // A new layout manager and adapter are set on every call, so the grid always shows the
        // list as just rebuilt; 3 is the column count.
        RecyclerView mRecyclerView = findViewById(R.id.apps_recyler);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(new ChatListAdapter(this, installedApps, adapterListener));
        // The empty message shows only when no app loaded.
        this.emptyView.setVisibility(!this.installedApps.isEmpty() ? View.GONE : View.VISIBLE);
    }


    /**
     * Every item, whether matched or not, ends with the drawer closed and returns true, so the tap
     * counts as handled. The gettingStarted item first calls ActionRouter.prepareStorageAccess and
     * then asks for notification listener access through onNotificationAccessRequired.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_share_app:
                ActionRouter.openShareApp(this);
                break;
            case R.id.nav_privay_policy:
                ActionRouter.openPrivacyPolicy(this);
                break;
            case R.id.nav_more_apps:
                ActionRouter.openMoreApps(this);
                break;
            case R.id.nav_subsription:
                    // The subscription item only records a click tagged "drawer".
                    ActionRouter.trackClick(this, "drawer");
                break;
            case R.id.nav_rate_app:
                ActionRouter.showRateDialog(getSupportFragmentManager());
                break;
            case R.id.gettingStarted:
                ActionRouter.prepareStorageAccess();
                onNotificationAccessRequired();
                break;
            case R.id.howToUse:
                showHelpDialog();
                break;
            case R.id.sendFeedBack:
                ActionRouter.openFeedback(this);
                break;
        }
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        }
        return true;
    }


    /**
     * btnOk is looked up after show(), once the dialog's content is in place. Tapping it dismisses
     * the dialog, and so does tapping outside it, because the dialog is cancelable. Any exception
     * thrown while building or showing the dialog is caught and dropped.
     */
    public void showHelpDialog() {

        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setView(LayoutInflater.from(this).inflate(R.layout.dialog_help, null));
            builder.setCancelable(true);
            android.app.AlertDialog dialog = builder.create();

            dialog.show();
            dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first closes an open drawer. Otherwise ActionRouter.shouldExit decides, and a false
     * result keeps the screen open without calling the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (ActionRouter.shouldExit(this)) {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        keep.get(this);

        // The fullscreen flags are set before setContentView, so the window starts fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The notification service is restarted on every creation of this screen, before any view
        // is bound.
        restartNotificationService();
        this.selectAppButton = findViewById(R.id.btn_select_app);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.navigationView = findViewById(R.id.nav_view);
        this.optionsButton = toolbar.findViewById(R.id.toolbar_options);
        // All of these views must be bound before loadInstalledApps, which writes emptyView, and
        // before onResume, whose updateMenu uses navigationView and optionsButton.
        this.emptyView = findViewById(R.id.noFilesFound);
        this.navigationView.setNavigationItemSelectedListener(this);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // This first load is followed by a second one in onResume, which also runs updateMenu.
        loadInstalledApps();
        selectAppButton.setOnClickListener(view -> onAddAppClick(view));
        optionsButton.setOnClickListener(view -> onToolbarClick(view));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each return picks up apps that were added or uninstalled in the meantime.
        // updateMenu picks up any change in premium state.
        loadInstalledApps();
        updateMenu();
    }

    /**
     * On every API level it records the add-app action and opens notification listener settings.
     * Any exception from launching settings is dropped.
     */
    @Override
    protected void onNotificationAccessRequired() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                ActionRouter.trackAddApp(this);
                openNotificationSettings();
            } else {
                ActionRouter.trackAddApp(this);
                openNotificationSettings();
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Passed to ChatListAdapter. runWithPermission stores the action and starts the access chain,
     * which may prompt the user. isPermitted only checks readiness, for the apps the adapter asks
     * about, without prompting.
     */
    private final ChatListAdapter.PermissionCallback adapterListener = new ChatListAdapter.PermissionCallback() {
        @Override
        public void runWithPermission(Runnable action) {
            requireAccess(action);
        }
        @Override
        public boolean isPermitted(boolean showWhatsApp, boolean showBusiness) {
            return isReadyFor(showWhatsApp, showBusiness);
        }
    };
}
