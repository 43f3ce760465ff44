/*
 * Hosts a single list fragment in a container and sets the screen title to an upper-cased string
 * resource.
 */
package com.zentazo.dona.ui.ui.selvato;

import kotlin.jvm.internal.Intrinsics;
import app.selvato.SelvaToListFragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zentazo.dona.ui.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SelvatoActivity extends AppCompatActivity {
    public Map<Integer, Object> map = new LinkedHashMap<Integer, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_types_activity);
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores the one it had, so replacing again would add a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SelvaToListFragment.Companion.create())
                    .commit();
        }

        String title = getString(R.string.video_door);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.video_door)");
        // The no-argument toUpperCase uses the device's default locale.
        String upperCase = title.toUpperCase();
        Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase()");
        setTitle(upperCase);
    }

}
