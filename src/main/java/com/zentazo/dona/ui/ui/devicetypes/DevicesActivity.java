/*
 * Supplies HostActivity's single fragment, a DevicesFragment built by its companion.
 */
package com.zentazo.dona.ui.ui.devicetypes;

import androidx.fragment.app.Fragment;

import com.zentazo.dona.ui.ui.HostActivity;

import app.devices2.DevicesFragment;

/** Hosts DevicesFragment with the favorite devices only. */
public final class DevicesActivity extends HostActivity {

    @Override
    protected Fragment createFragment() {
        DevicesFragment fragment = DevicesFragment.Companion.createInstance();
        // The flag is set before HostActivity commits the fragment; on recreation this method is
        // not called at all.
        fragment.setFavoritesOnly(true);
        return fragment;
    }
}
