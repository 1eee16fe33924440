/*
 * Hosts the search screen: on creation it records the current UI mode, sets the stored "insie"
 * flag, empties the stored "queryText" and, on a fresh start only, adds a SearchFragment to the
 * container. The toolbar back button and the system back key share one rule: pop a fragment
 * back-stack entry when one exists, otherwise reset the stored "searchPosStr" and "searchPos"
 * values and leave. A day/night switch delivered to onConfigurationChanged recreates the activity
 * so the new theme is applied.
 */
package com.mivonia.professionalChinese.ui.search;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.constants.Constants;
import com.mivonia.professionalChinese.utils.StorageUtil;

public class SearchActivity extends AppCompatActivity {
    /**
     * Store handle kept for the back handlers, which write to it after onCreate has returned.
     */
    StorageUtil mStore;
    private int lastUiMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Read once here; recreate() runs onCreate again, which refreshes it for the next
        // comparison.
        lastUiMode = getResources().getConfiguration().uiMode;
        StorageUtil.getInstance(getApplicationContext()).setBoolean("insie", true);
        mStore = StorageUtil.getInstance(getApplicationContext());
        // Clearing the stored query means each new search screen starts without an earlier query.
        mStore.setString("queryText", "");
        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfessionalApplication.hideInputWindow(v.getWindowToken());
                // Same rule as onBackPressed: a fragment on the back stack is popped first, and
                // only with an empty stack are the stored search position values reset before
                // finishing.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    mStore.setString("searchPosStr", "searchPosStr");
                    mStore.setInt("searchPos", 0);
                    finish();
                }
            }
        });
        // On recreation the fragment manager restores the fragment it already held, so adding only
        // when there is no saved state keeps a single SearchFragment in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container_fragment, SearchFragment.newInstance(), SearchFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            mStore.setString("searchPosStr", "searchPosStr");
            mStore.setInt("searchPos", 0);
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the app-wide static flag each time this screen comes to the foreground;
        // invalidateOptionsMenu then asks for the options menu to be rebuilt.
        Constants.CHANGE_THEME = true;
        invalidateOptionsMenu();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Comparing against the mode read at creation ignores configuration changes that leave
        // uiMode untouched, such as rotation.
        if (lastUiMode != newConfig.uiMode) {
            final int nightModeMask = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // Only a definite night or day value recreates; any other value goes straight to
            // default and does nothing, while the YES and NO cases fall through into default after
            // recreate().
            switch (nightModeMask) {
                case Configuration.UI_MODE_NIGHT_YES:
                case Configuration.UI_MODE_NIGHT_NO:
                    recreate();
                default:
                    break;
            }
        }
    }
}
