/*
 * Gives HostActivity the fragment from DeviceTypesFragment.Companion.newInstance, which it adds to
 * its container on a fresh start.
 */
package com.zentazo.dona.ui.ui.devicetypes;

import androidx.fragment.app.Fragment;

import com.zentazo.dona.ui.ui.HostActivity;

import app.devices2.DeviceTypesFragment;

public final class DeviceTypesActivity extends HostActivity {

    @Override
    protected Fragment createFragment() {
        return DeviceTypesFragment.Companion.newInstance();
    }
}
