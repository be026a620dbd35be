/*
 * Base activity whose back press releases PermissionHelper and finishes the activity instead of
 * doing the default back behaviour.
 */
package app.main;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void d() {
            exitApp();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled from creation, so it takes back presses while this activity is started;
        // subclasses change the outcome by overriding exitApp.
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    protected void exitApp() {
        PermissionHelper.release(this);
        finish();
    }
}
