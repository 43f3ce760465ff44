/*
 * Gives HostActivity a SettingsFragment made by its constructor, placed only on a fresh start.
 */
package com.zentazo.dona.ui.ui.settings;

import androidx.fragment.app.Fragment;

import com.zentazo.dona.ui.ui.HostActivity;

import app.house.SettingsFragment;

public final class SettingsActivity extends HostActivity {

    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }
}
