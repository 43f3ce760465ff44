/*
 * Gives HostActivity the fragment from AmbiancesFragment.Companion.create, which HostActivity
 * places only when there is no saved state.
 */
package com.zentazo.dona.ui.ui.ambiences;

import androidx.fragment.app.Fragment;

import com.zentazo.dona.ui.ui.HostActivity;

import app.ambiance.AmbiancesFragment;

public final class AmbiencesActivity extends HostActivity {

    @Override
    protected Fragment createFragment() {
        return AmbiancesFragment.Companion.create();
    }
}
