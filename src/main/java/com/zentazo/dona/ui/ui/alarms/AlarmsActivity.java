/*
 * Gives HostActivity the fragment from AlarmsFragment.Companion.create, placed only on a fresh
 * start.
 */
package com.zentazo.dona.ui.ui.alarms;

import androidx.fragment.app.Fragment;

import com.zentazo.dona.ui.ui.HostActivity;

import alarmdetail.AlarmsFragment;

public final class AlarmsActivity extends HostActivity {

    @Override
    protected Fragment createFragment() {
        return AlarmsFragment.Companion.create();
    }
}
