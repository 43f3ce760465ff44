/*
 * Gives HostActivity the fragment from SurveillanceFragment.Companion.newInstance, placed only on
 * a fresh start.
 */
package com.zentazo.dona.ui.ui.surveillance;

import androidx.fragment.app.Fragment;

import com.zentazo.dona.ui.ui.HostActivity;

public final class SurveillanceActivity extends HostActivity {

    @Override
    protected Fragment createFragment() {
        return SurveillanceFragment.Companion.newInstance();
    }
}
