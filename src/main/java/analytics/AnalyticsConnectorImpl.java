/*
 * Wraps a measurement proxy in a single process-wide connector that filters user properties and
 * events before forwarding them. getInstance builds that instance lazily, using double-checked
 * locking on the class, and hands the measurement service a one-entry bundle. For the default app,
 * that bundle carries the app's data-collection default flag. setUserProperty and logEvent forward
 * to the proxy only when every ConnectorChecks test passes; otherwise the call is dropped without
 * any error.
 */
package analytics;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.internal.measurement.MeasurementService;
import com.google.firebase.analytics.connector.internal.ConnectorChecks;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.events.Subscriber;

import com.google.firebase.FirebaseApp;
import com.google.firebase.DataCollectionDefaultChange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import measurement.MeasurementProxy;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    final Map listeners;
    final MeasurementProxy analytics;
    /**
     * Volatile so that the unsynchronized first null check in getInstance never sees a partly
     * built instance published by another thread.
     */
    private static volatile AnalyticsConnector instance;

    AnalyticsConnectorImpl(MeasurementProxy analytics) {
        Preconditions.checkNotNull(analytics);
        this.analytics = analytics;
        // Starts empty; a concurrent map, so threads sharing the single instance can touch it
        // without extra locking.
        this.listeners = (new ConcurrentHashMap());
    }

    public static AnalyticsConnector getInstance(FirebaseApp firebaseApp, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                // Checked again under the lock so two racing first callers build only one
                // connector; every later call ignores its arguments and returns that first
                // instance.
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.isDefaultApp()) {
                        subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(MeasurementService.getInstance(context, null, null, null, bundle).getProxy());
                }
            }
        }

        return instance;
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        if (ConnectorChecks.isOriginAllowed(origin)
                && ConnectorChecks.isUserPropertyAllowed(origin, name)) {
            this.analytics.setUserProperty(origin, name, value);
        }
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        // A null bundle becomes an empty one, so the checks and prepareParams always receive a
        // real Bundle.
        if (params == null) {
            params = new Bundle();
        }

        if (ConnectorChecks.isOriginAllowed(origin)
                && ConnectorChecks.isEventAllowed(name, params)
                && ConnectorChecks.isEventAllowedForOrigin(origin, name, params)) {
            // Runs only after all three checks pass and may adjust params before they reach the
            // proxy.
            ConnectorChecks.prepareParams(origin, name, params);
            this.analytics.logEvent(origin, name, params);
        }
    }
}
