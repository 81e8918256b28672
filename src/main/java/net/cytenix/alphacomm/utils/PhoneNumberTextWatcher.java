/*
 * Applies custom phone-number formatting as text changes, except in enabled EditTexts, which stay
 * unformatted. The mode is fixed in the constructor from the view type and its enabled state. The
 * empty beforeTextChanged and onTextChanged overrides skip the platform watcher's versions.
 */
package net.cytenix.alphacomm.utils;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;
import android.widget.TextView;

public class PhoneNumberTextWatcher extends PhoneNumberFormattingTextWatcher {

  private final boolean mIsEditText;
  private final boolean mWithFormatting;
  /**
   * Formatting edits the Editable, which fires afterTextChanged again, and this flag makes that
   * nested call return at once.
   */
  private boolean mSelfChange;

  public PhoneNumberTextWatcher(@NonNull final TextView textView) {
    // Checked only once here, so enabling or disabling the view later does not change the mode.
    mIsEditText = textView instanceof EditText && textView.isEnabled();
    mWithFormatting = !mIsEditText;
  }

  @CallSuper
  @Override
  public void beforeTextChanged(
      final CharSequence s,
      final int start,
      final int count,
      final int after) {
  }

  @CallSuper
  @Override
  public void onTextChanged(
      final CharSequence s,
      final int start,
      final int before,
      final int count) {
  }

  @CallSuper
  @Override
  public synchronized void afterTextChanged(final Editable s) {

    if (mSelfChange) {
      // Do nothing in self change.
      return;
    }

    if (mWithFormatting) {
      if (mIsEditText) {
        super.afterTextChanged(s);
      } else {
        mSelfChange = true;

        // The cursor index is restored unchanged after formatting, and -1 means there is no
        // selection, so it is left alone.
        final int selection = Selection.getSelectionEnd(s);

        ValuesFormatter.formatPhoneNumberCustom(s);

        if (selection >= 0) {
          Selection.setSelection(s, selection);
        }

        mSelfChange = false;
      }
    }
  }
}
