/*
 * Gives HostActivity the fragment from NotificationFragment.Companion.create, which it commits to
 * its container only without saved state.
 */
package com.zentazo.dona.ui.ui.notifications;

import androidx.fragment.app.Fragment;

import com.zentazo.dona.ui.ui.HostActivity;

import app.house.NotificationFragment;

public final class NotificationActivity extends HostActivity {

    @Override
    protected Fragment createFragment() {
        return NotificationFragment.Companion.create();
    }
}
