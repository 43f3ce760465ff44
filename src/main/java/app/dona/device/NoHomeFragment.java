/*
 * Shows the screen for when no home is set up: it inflates fragment_no_home, sets the activity
 * title and wires setupButton to replace itself with a DeviceSearchFragment. Views found through
 * findViewCachedById are memoized in viewCache by id. The cache is emptied in onDestroyView, so
 * lookups after the view is recreated start fresh instead of returning views from the old
 * hierarchy.
 */
package app.dona.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.zentazo.dona.ui.R;

/**
 * Screen with a single button that opens DeviceSearchFragment.
 */
public final class NoHomeFragment extends Fragment {
  /**
   * Holds the factory; the class itself has no other static state.
   */
  public static final Companion Companion = new Companion(null);

  /**
   * Maps boxed view ids to views found under the current root view.
   */
  public Map viewCache = new LinkedHashMap();
  /**
   * Replaces whatever fills R.id.container and pushes the change on the back stack, so Back
   * returns to this screen.
   */
  private static final void onSetupButtonClick(NoHomeFragment noHomeFragment, View view) {
    Intrinsics.checkNotNullParameter(noHomeFragment, "this$0");
    DeviceSearchFragment setupFragment = DeviceSearchFragment.Companion.create();
    noHomeFragment.getParentFragmentManager().beginTransaction().replace(R.id.container, setupFragment).addToBackStack(null).commit();
  }

  public void clearViewCache() {
    this.viewCache.clear();
  }

  /**
   * Returns null when there is no root view yet or the id is absent; a null is not cached, so a
   * later call looks the view up again.
   */
  public View findViewCachedById(int id) {
    View view = (View) this.viewCache.get(id);
    if (view == null) {
      View root = getView();
      view = root != null ? root.findViewById(id) : null;
      if (view == null) {
        return null;
      }

      this.viewCache.put(id, view);
    }
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, bundle);
    // requireActivity throws IllegalStateException if the fragment is not attached.
    Activity activity = requireActivity();
    // The title is shown upper-cased as "DONA HOME".
    String title = "Dona Home".toUpperCase();
    Intrinsics.checkNotNullExpressionValue(title, "this as java.lang.String).toUpperCase()");
    activity.setTitle(title);
    ((Button) findViewCachedById(R.id.setupButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        NoHomeFragment.onSetupButtonClick(NoHomeFragment.this, view);
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return layoutInflater.inflate(com.zentazo.dona.ui.R.layout.fragment_no_home, viewGroup, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared after super so the cached views are dropped together with the destroyed hierarchy.
    clearViewCache();
  }

  public static final class Companion {
    private Companion() {
    }
    public final NoHomeFragment newInstance() {
      return new NoHomeFragment();
    }

    public Companion(DefaultConstructorMarker constructorMarker) {
      this();
    }
  }
}
