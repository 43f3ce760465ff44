package com.zentazo.dona.ui.ui.alarms;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zentazo.dona.ui.R;

import alarmdetail.AlarmsFragment;

public final class AlarmsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_types_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, AlarmsFragment.Companion.create())
                    .commit();
        }
    }
}
