/*
 * Gives HostActivity the fragment from RoomsFragment.Companion.newInstance, shown in its container
 * on a fresh start.
 */
package com.zentazo.dona.ui.ui.devicetypes;

import androidx.fragment.app.Fragment;

import com.zentazo.dona.ui.ui.HostActivity;

import app.devices2.RoomsFragment;

public final class RoomsActivity extends HostActivity {

    @Override
    protected Fragment createFragment() {
        return RoomsFragment.Companion.newInstance();
    }
}
