/*
 * Forwards a click to several views: each click calls performClick on every view given to the
 * constructor, in order.
 */
package net.cytenix.alphacomm.utils;

import android.support.annotation.NonNull;
import android.view.View;

public class MimicsClickListener implements View.OnClickListener {

  private final View[] mViews;

  public MimicsClickListener(@NonNull final View... views) {
    mViews = views;
  }

  @Override
  public void onClick(final View v) {
    for (View view : mViews) {
      view.performClick();
    }
  }
}
