package com.zentazo.dona.ui.ui.devicetypes;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zentazo.dona.ui.R;

import app.devices2.DeviceTypesFragment2;

public final class RoomsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_types_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, DeviceTypesFragment2.Companion.newInstance())
                    .commit();
        }
    }
}
