package com.zentazo.dona.ui.ui.ipsetup;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zentazo.dona.ui.R;

import app.dona.device.NoHomeFragment;
import app.house.HousesFragment;

/**
 * Hosts NoHomeFragment for the extra showNoHomeFragment (first start without a home) and
 * HousesFragment for showListHouses (LoginActivity's list button).
 */
public final class ListHousesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_types_activity);
        if (savedInstanceState == null) {
            Fragment fragment;
            if (getIntent().getBooleanExtra("showNoHomeFragment", false)) {
                fragment = NoHomeFragment.Companion.newInstance();
            } else {
                fragment = HousesFragment.Companion.create();
                Bundle arguments = new Bundle();
                arguments.putBoolean("fromLoginActivity", getIntent().getBooleanExtra("showListHouses", false));
                fragment.setArguments(arguments);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }
}
