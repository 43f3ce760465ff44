// Stand-in for the entry to Google's analytics measurement service, which can't be had here: it
// hands out a MeasurementProxy that only logs.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import measurement.MeasurementProxy;

public final class MeasurementService {
    public static MeasurementService getInstance(Context context, String origin, String appId, String appInstanceId, Bundle options) {
        return new MeasurementService();
    }

    public MeasurementProxy getProxy() {
        return new MeasurementProxy();
    }
}
