package com.zentazo.dona.ui.ui.ambiences;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zentazo.dona.ui.R;

import app.ambiance.AmbiancesFragment;

public final class AmbiencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_types_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, AmbiancesFragment.Companion.create())
                    .commit();
        }
    }
}
