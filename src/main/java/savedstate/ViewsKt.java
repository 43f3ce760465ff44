/*
 * Stores a RegistryOwner on a View under TagIds.ownerTagKey, where View.getTag with the same key
 * reads it back.
 */
package savedstate;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewsKt {
    public static final void setViewOwner(View view, RegistryOwner registryOwner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(TagIds.ownerTagKey, registryOwner);
    }
}
