/*
 * Lets the user choose which installed apps to track and saves the choice in ChatStore. onCreate
 * reads the "key" mode and the onboarding flag, then inflates the list layout off the main thread.
 * Once the layout is inflated, setupRecyclerView builds the package list on a worker thread and
 * posts the adapter and next-button wiring back through the handler. toggleSelection keeps
 * checkedPackages and the next button's visibility in step. The next button passes runSaveTask to
 * requireAccess, and SaveSelectionTask writes the checked packages; in mode 1 it also removes
 * unchecked stored packages, broadcasts an update and opens the main screen.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.rdm.OtherApps;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.Screen.ActivityMain;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.Screen.NotificationAccessActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.recovery.ActionRouter;
import app.recovery.FileCopier;

import database.ChatStore;

import adapter.AppListAdapter;

public class ActivitySelectApp extends NotificationAccessActivity {

    /**
     * Read from the "key" extra. A value of 1 loads and edits the stored selection; any other
     * value only adds packages.
     */
    public int mode = 0;
    public Handler handler;
    private Button nextButton;
    public ProgressBar progressBar;
    public boolean isOnboarding = false;
    public LinearLayout container;
    /**
     * checkedPackages is the live selection that gets saved, selectedPackages is the initial
     * selection given to the adapter, and storedPackages holds what ChatStore contained when
     * opened in mode 1, used to find removals.
     */
    public ArrayList<String> checkedPackages, storedPackages, selectedPackages;
    public AppListAdapter appListAdapter;

    /**
     * The progress bar stays visible until the callback runs. The throwaway LinearLayout only
     * serves as the inflation parent; the view is added to container, and nextButton is assigned
     * before setupRecyclerView reads it.
     */
    private void inflateAppListAsync() {
        container.removeAllViews();
        progressBar.setVisibility(View.VISIBLE);
        AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(this);
        asyncLayoutInflater.inflate(R.layout.fragment_app_list, new LinearLayout(this),
                new AsyncLayoutInflater.OnInflateFinishedListener() {
                    @Override
                    public void onInflateFinished(@NonNull View inflatedView, int resId, @Nullable ViewGroup parent) {
                        progressBar.setVisibility(View.GONE);
                        nextButton = inflatedView.findViewById(R.id.appListNextButton);
                        container.addView(inflatedView);
                        RecyclerView recyclerView = inflatedView.findViewById(R.id.appRecyclerView);
                        setupRecyclerView(recyclerView, nextButton);
                    }
                });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_intro);
        container = findViewById(R.id.appListContainer);
        checkedPackages = new ArrayList<>();
        progressBar = findViewById(R.id.simpleProgressBar);
        handler = new Handler();
        selectedPackages = new ArrayList<>();
        storedPackages = new ArrayList<>();
        mode = getIntent().getIntExtra("key", 0);

        isOnboarding = getIntent().getBooleanExtra("isOnboarding", false);
        inflateAppListAsync();
    }

    public void setupRecyclerView(RecyclerView recyclerView, View button) {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Preferred ids: those installed are listed first, in this order, and they are excluded
        // from the general scan below so they do not appear twice.
        String[] appPackages = {
                "com.whatsapp",
                "com.whatsapp.w4b",
                "com.gbwhatsapp",
                "com.facebook.lite",
                "com.facebook.orca",
                "com.facebook.mlite",
                "org.telegram.messenger"
        };

        // Package scanning and database reads run on this thread; view changes go through handler,
        // which was created on the main thread in onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> defaultPackages = new ArrayList<>();

                ArrayList<PackageInfo> filteredPackages = new ArrayList<>();

                PackageManager packageManager = getPackageManager();
                List<PackageInfo> installedPackages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
                for (String packageName : appPackages) {
                    if (isPackageInstalled(packageName)) {
                        try {
                            filteredPackages.add(packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }


                // Drops every installed package whose name contains a preferred id as a substring,
                // so a name that merely starts with one is also dropped.
                for (int i = 0; i < installedPackages.size(); i++) {
                    String pckName = installedPackages.get(i).packageName;
                    boolean removed = false;

                    for (int j = 0; j < appPackages.length; j++) {
                        if (pckName.contains(appPackages[j])) {
                            installedPackages.remove(i);
                            removed = true;
                            break;
                        }
                    }

                    // This check runs whether or not the entry was removed, so the two default ids
                    // are collected when installed even though they are also in the preferred
                    // array.
                    if (pckName.equals("com.whatsapp") || pckName.equals("com.whatsapp.w4b")) {
                        defaultPackages.add(pckName);
                    }

                    // the next package has moved into this slot
                    if (removed) {
                        i--;
                    }
                }

                // The remaining packages are appended after the preferred ones, skipping those
                // with FLAG_SYSTEM set.
                for (int i = 0; i < installedPackages.size(); i++) {
                    if(!isSystemApp(installedPackages.get(i))){

                        if(!filteredPackages.contains(installedPackages.get(i))) {
                            filteredPackages.add(installedPackages.get(i));
                        }
                    }
                }


                // Each stored package is added to all three lists. A package that is no longer
                // installed throws before those adds, so it is neither shown nor scheduled for
                // removal later.
                if (mode == 1) {

                    ChatStore chatStore = new ChatStore(getApplicationContext());
                   List<String> packages = chatStore.getPackages();
                    for (String packageName : packages) {
                        try {
                            // a stored app that is installed is listed already
                            if (filteredPackages.stream().noneMatch(p -> p.packageName.equals(packageName))) {
                                filteredPackages.add(packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS));
                            }
                            checkedPackages.add(packageName);
                            selectedPackages.add(packageName);
                            storedPackages.add(packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // During onboarding with nothing stored, the installed default ids are
                // preselected. toggleSelection is posted so that checkedPackages and the button
                // change on the main thread.
                if(selectedPackages.size()==0&&isOnboarding){
                    for(String pkName : defaultPackages){
                        selectedPackages.add(pkName);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                toggleSelection(pkName);
                            }
                        });
                    }
                }

                // Built on the worker thread but attached to the view only inside the posted
                // runnable.
                appListAdapter = new AppListAdapter(filteredPackages, ActivitySelectApp.this, selectedPackages);


                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(appListAdapter);
                        progressBar.setVisibility(View.GONE);
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // With nothing checked, a toast is shown and no save is attempted.
                                if (checkedPackages.size() > 0) {
                                    requireAccess(new Runnable() {
                                        @Override
                                        public void run() {
                                            runSaveTask();
                                        }
                                    });
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.select_application), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    }
                });

            }
        }).start();
    }

    private boolean isSystemApp(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }


    /**
     * Any exception, not just a missing package, counts as not installed.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Toggling the same id twice restores the previous state. The button is visible only while at
     * least one id is checked, and the null checks cover calls made before inflation.
     */
    public void toggleSelection(String packageName) {
        if (checkedPackages.contains(packageName)) {
            checkedPackages.remove(packageName);
        } else {
            checkedPackages.add(packageName);
        }
        Log.d("addlistlog", " size " + checkedPackages.size());

        if (checkedPackages.size() > 0) {
            if (nextButton != null) {
                nextButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (nextButton != null) {
                nextButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finishing after the start keeps this screen off the back stack.
     */
    private void openMainScreen() {
        ActionRouter.onLeave(this);
        startActivity(new Intent(this, ActivityMain.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // In mode 1, back returns to the main screen; in other modes it only closes this screen.
        if (mode == 1) {
            openMainScreen();
        } else {
            finish();
        }
    }

    @Override
    protected void onNotificationAccessRequired() {
        try {
            // Both branches make the same calls; any exception falls back to the main screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                ActionRouter.onSettingsRequested();
                openNotificationSettings();
            } else {
                try {
                    ActionRouter.onSettingsRequested();
                    openNotificationSettings();
                } catch (Exception e) {
                    openMainScreen();
                }
            }
        } catch (Exception e) {
            openMainScreen();
        }
    }

    @Override
    protected boolean isWhatsAppBusinessReady() {
        // Returns false only when the business id is checked, the device runs Android 11 (R) or
        // later and the FileCopier permission check fails; for example, checked and SDK 30 without
        // permission gives false.
        return !this.checkedPackages.contains("com.whatsapp.w4b") ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R ||
                FileCopier.hasDocumentBusinessDirPermission(this);
    }

    @Override
    protected boolean isWhatsAppReady() {
        // Same rule as the business check, applied to the other default id with its own directory
        // permission check.
        return !this.checkedPackages.contains("com.whatsapp") ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R ||
                FileCopier.hasDocumentDirPermission(this);
    }

    private class SaveSelectionTask extends AsyncTask<Void, Void, Void> {
        SaveSelectionTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * In mode 1 the stored and checked sets are compared: stored {A,B} with checked {B,C}
         * writes B and C and removes A.
         */
        protected Void doInBackground(Void... params) {
            ChatStore chatStore = new ChatStore(ActivitySelectApp.this);
            if (mode == 1) {

                Log.d("keylog", "size  " + storedPackages.size());
                List<String> packageNamesToRemove = new ArrayList<>();
                Iterator<String> it = storedPackages.iterator();
                while (it.hasNext()) {
                    String packageName = it.next();
                    if (!checkedPackages.contains(packageName)) {
                        packageNamesToRemove.add(packageName);
                        Log.d("keylog", packageName);
                    } else {
                        Log.d("keylog", "don't remove " + packageName);
                    }
                }


                // a failed insert is retried at the same index
                int index = 0;
                // index advances only after a successful addPackage, so the loop ends only once
                // every checked id has been written.
                while (index < checkedPackages.size()) {
                    try {
                        chatStore.addPackage(checkedPackages.get(index));
                        index++;
                    } catch (Exception e) {
                    }
                }

                // Removals run after all additions have succeeded.
                chatStore.removePackages(packageNamesToRemove);

            } else {
                // Outside mode 1, every checked id is added once, with no retry and no removal.
                for (int index = 0; index < checkedPackages.size(); index++) {
                    chatStore.addPackage(checkedPackages.get(index));
                }
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mode == 1) {
                // The broadcast action and the extra key both come from the R.string.remove
                // resource; the extra's value is "update".
                Intent intent = new Intent(getString(R.string.remove));
                intent.putExtra(getString(R.string.remove), "update");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                openMainScreen();
            }

            // Runs in every mode; outside mode 1 the activity stays open with the list hidden.
            container.setVisibility(View.GONE);
        }
    }

    private void runSaveTask() {
        new SaveSelectionTask().execute(new Void[0]);
    }


}
