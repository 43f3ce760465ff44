package com.zentazo.dona.ui.ui.ipsetup;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zentazo.dona.ui.ui.HostActivity;

import app.dona.device.NoHomeFragment;
import app.house.HousesFragment;

/**
 * Hosts NoHomeFragment for the extra showNoHomeFragment (first start without a home) and
 * HousesFragment for showListHouses (LoginActivity's list button).
 */
public final class ListHousesActivity extends HostActivity {

    @Override
    protected Fragment createFragment() {
        if (getIntent().getBooleanExtra("showNoHomeFragment", false)) {
            return NoHomeFragment.Companion.newInstance();
        }
        Fragment fragment = HousesFragment.Companion.create();
        Bundle arguments = new Bundle();
        arguments.putBoolean("fromLoginActivity", getIntent().getBooleanExtra("showListHouses", false));
        fragment.setArguments(arguments);
        return fragment;
    }
}
