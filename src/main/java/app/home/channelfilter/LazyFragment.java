/*
 * Defers a fragment's data load until it is visible and has a view; view creation and visibility
 * changes both retry the check, and destroying the view clears both flags so a new view loads
 * again.
 */
package app.home.channelfilter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import app.lifecycle.WeakHandlerFragment;

public class LazyFragment extends WeakHandlerFragment {
  public boolean dataLoaded;
  public boolean viewCreated;

  public void loadIfReady() {
    if (getUserVisibleHint() && viewCreated && !dataLoaded) {
      onLazyLoad();
      // Set only after the hook returns, so later visibility toggles skip reloading.
      dataLoaded = true;
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    viewCreated = false;
    dataLoaded = false;
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewCreated = true;
    loadIfReady();
  }

  // Called once per view while the fragment is visible and its view exists.
  public void onLazyLoad() {
  }

  public void setDataLoaded(boolean dataLoaded) {
    this.dataLoaded = dataLoaded;
  }

  /**
   * This can run before any view exists; the load then waits for onViewCreated.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    loadIfReady();
  }
}
