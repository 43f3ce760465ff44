package com.zentazo.dona.ui.ui.devicetypes;

import androidx.fragment.app.Fragment;

import com.zentazo.dona.ui.ui.HostActivity;

import app.devices2.DeviceTypesFragment2;

public final class RoomsActivity extends HostActivity {

    @Override
    protected Fragment createFragment() {
        return DeviceTypesFragment2.Companion.newInstance();
    }
}
