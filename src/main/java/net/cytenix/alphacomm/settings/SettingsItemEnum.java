/*
 * Defines the settings rows in display order, each with an icon and a label resource. setText
 * stores an override label on the constant itself. Enum constants are shared, so the override
 * applies process-wide and wins over the resource in getText until it is reset to null.
 */
package net.cytenix.alphacomm.settings;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import net.cytenix.alphacomm.R;

public enum SettingsItemEnum {

    E_MAIL(R.drawable.ic_email, R.string.email),
    CHANGE_PASSWORD(R.drawable.ic_password, R.string.change_password),
    AUTO_TOP_UP(R.drawable.ic_auto_topup, R.string.auto_topup),
    PAYMENT_SETTINGS(R.drawable.ic_payment_settings, R.string.payment_settings),
    LOGOUT(R.drawable.ic_logout, R.string.logout),
    DELETE_ACCOUNT(R.drawable.ic_delete_account, R.string.delete_account);

    @DrawableRes
    private final int mIconId;

    @StringRes
    private final int mTextId;
    private String mText;

    SettingsItemEnum(@DrawableRes int iconId, @StringRes int textId) {
        mIconId = iconId;
        mTextId = textId;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getIconId() {
        return mIconId;
    }

    /**
     * Falls back to the string resource only while no override is set.
     */
    public String getText(@NonNull Context context) {
        return mText == null ? context.getString(mTextId) : mText;
    }
}
