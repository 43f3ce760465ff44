package com.zentazo.dona.ui.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zentazo.dona.ui.R;

/**
 * A screen that hosts one fragment in R.id.container, placed on a fresh start only (on
 * recreation the fragment manager restores it).
 */
public abstract class HostActivity extends AppCompatActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_types_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, createFragment())
                    .commit();
        }
    }
}
