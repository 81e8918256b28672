package net.cytenix.alphacomm.shop.payment.fields;

import android.app.DatePickerDialog;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.DebugUtils;
import net.cytenix.alphacomm.utils.ValuesFormatter;

/**
 * Birthday of the payer, picked in a DatePickerDialog rather than typed. The view shows the date
 * as ValuesFormatter.formatDate does; the value is sent as "yyyy-MM-dd".
 */
public class BirthdayField extends FieldInfo<EditText> {

    private static final String VALUE_FORMAT = "yyyy-MM-dd";

    public BirthdayField(String name, ViewGroup container, @IdRes int viewId) {
        super(name, container, viewId);
        EditText view = getView();
        // No keyboard: a tap opens the date picker instead.
        view.setKeyListener(null);
        view.setFocusable(false);
        view.setCursorVisible(false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // Prefilled on debug devices so the form can be stepped through without picking.
        if (DebugUtils.isDebugDevice(container.getContext())) {
            setDate(getDefaultBirthday().getTime());
        }
    }

    /**
     * Starts at the date shown, or at the default birthday when none was picked yet. Dates after
     * today cannot be picked.
     */
    private void showDatePicker() {
        // Begins at the default birthday and moves to the shown date only if that date can be read
        // back.
        Calendar calendar = getDefaultBirthday();
        Date current = getDate();
        if (current != null) {
            calendar.setTime(current);
        }
        DatePickerDialog dialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                        Calendar picked = Calendar.getInstance();
                        // clear() drops the time of day, so a picked date is midnight and today
                        // counts as not after now.
                        picked.clear();
                        // The month is zero-based in both DatePicker and Calendar, so it is passed
                        // through unchanged.
                        picked.set(year, month, dayOfMonth);
                        setDate(picked.getTime());
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Measured when the dialog opens, so a picker left open past midnight still stops at the
        // day it opened.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    private static Calendar getDefaultBirthday() {
        Calendar calendar = Calendar.getInstance();
        // Cleared for the same reason as a picked date: no time of day, only the constant year,
        // month and day.
        calendar.clear();
        calendar.set(Constants.DEFAULT_BIRTHDAY_YEAR, Constants.DEFAULT_BIRTHDAY_MONTH,
                Constants.DEFAULT_BIRTHDAY_DAY_OF_MONTH);
        return calendar;
    }

    private void setDate(Date date) {
        getView().setText(ValuesFormatter.formatDate(date));
        // A newly set date removes an error left by an earlier failed validate().
        getView().setError(null);
    }

    /**
     * Read back from the text shown, so the date survives the view restoring its own state.
     * Null when nothing (or nothing readable) is shown.
     */
    @Nullable
    private Date getDate() {
        String text = getView().getText().toString();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // The format ValuesFormatter.formatDate writes.
        DateFormat displayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,
                BuildConfig.NATIVE_APP_LOCALE);
        try {
            return displayFormat.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public boolean validate() {
        Date date = getDate();
        // The text has no time part, so a date of today parses to midnight and is valid; only
        // later days fail.
        boolean valid = date != null && !date.after(new Date());
        if (!valid) {
            getView().setError(getString(R.string.payment_field_birthday_error));
        }
        return valid;
    }

    /**
     * The picked date as "yyyy-MM-dd", or null when none was picked.
     */
    @Nullable
    @Override
    public String getValue() {
        Date date = getDate();
        // Locale.US keeps the digits and separators ASCII whatever the device locale is; e.g. 3
        // March 1990 gives "1990-03-03".
        return date == null ? null : new SimpleDateFormat(VALUE_FORMAT, Locale.US).format(date);
    }
}
