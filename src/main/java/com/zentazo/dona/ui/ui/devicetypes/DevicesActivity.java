package com.zentazo.dona.ui.ui.devicetypes;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zentazo.dona.ui.R;

import app.devices2.DevicesFragment;

/** Hosts DevicesFragment with the favorite devices only. */
public final class DevicesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_types_activity);
        if (savedInstanceState == null) {
            DevicesFragment fragment = DevicesFragment.Companion.createInstance();
            fragment.setFavoritesOnly(true);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }
}
