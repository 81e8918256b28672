/*
 * Collects one phone number, which is either typed, picked from the device contacts, or chosen
 * from the recent numbers fetched through the REST API. When confirmation is on, a typed number
 * must be entered twice, while a picked number skips that step. mIsPhoneNumberFromContacts records
 * which case holds, and every text change clears it. Text watchers are attached in onResume and
 * detached in onPause, and every pick goes through setValidNumber, which writes the field and then
 * marks the number as picked again. The host reads the result through validatePhoneNumber or
 * isPhoneNumberValid, and learns of edits and keyboard actions through the two listener fields.
 */
package net.cytenix.alphacomm.shop.input;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.InnerXmlFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.Msisdns;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.DebugUtils;
import net.cytenix.alphacomm.utils.OnDataChangedListener;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.utils.ValuesValidator;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so EasyPermissions can report permission results to this
 * fragment.
 */
public class InputNumberInnerFragment extends InnerXmlFragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code for the contact picker; onActivityResult handles only results that carry it.
     */
    private static final int PICK_CONTACT = 1;
    private static final int READ_CONTACTS_PERM = 2;

    private TextView mValidatedNumber;
    private EditText mPhoneNumber;
    private EditText mConfirmPhoneNumber;
    private View mContactsButton;
    private View mPhoneHistoryContainer;
    private View mInternationalPhoneNumberHint;
    /**
     * initViews reads this once to choose the keyboard action, but the confirmation checks read it
     * on each call, so it should be set before the view is created for both to agree.
     */
    private boolean mHasPhoneConfirmation = true;

    // True when the number was picked from contacts or history and doesn't need to be confirmed
    private boolean mIsPhoneNumberFromContacts;

    /**
     * Added on resume and removed on pause, so a field never has more than one of each.
     */
    private TextWatcher mPhoneNumberWatcher;
    private TextWatcher mConfirmPhoneNumberWatcher;

    /**
     * Notified after edits to either field and after a pick; when null, notifyDataChanged does
     * nothing.
     */
    @Nullable
    private OnDataChangedListener mOnDataChangedListener;

    /**
     * Receives Done and Next from both fields' keyboards; when null, the editor listeners return
     * false and the keyboard's default handling runs.
     */
    @Nullable
    private OnNextPressedListener mOnNextPressedListener;

    public interface OnNextPressedListener {
        void onNextPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores whether the current number was picked, so a number whose field text is restored
        // after recreation still skips confirmation.
        if (savedInstanceState != null && savedInstanceState.containsKey("is_from_contacts")) {
            mIsPhoneNumberFromContacts = savedInstanceState.getBoolean("is_from_contacts");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_from_contacts", mIsPhoneNumberFromContacts);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhoneNumber = (EditText) view.findViewById(R.id.phone_number);
        mConfirmPhoneNumber = (EditText) view.findViewById(R.id.phone_number_confirm);
        mContactsButton = view.findViewById(R.id.contacts_button);
        mPhoneHistoryContainer = view.findViewById(R.id.phone_history_container);
        mInternationalPhoneNumberHint = view.findViewById(R.id.international_phonenumber_hint);
        mValidatedNumber = (TextView) view.findViewById(R.id.validated_number);
        // The views must be bound before initViews and loadPaymentHistory run, because both use
        // these fields.
        initViews();
        loadPaymentHistory(view);
    }

    private void initViews(){
        // Unlike the resume-time watchers, this one is added only once per view. It shows the
        // validator's result in mValidatedNumber and hides that view when the result is empty.
        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString();
                String result = ValuesValidator.validateMobilePhone(number);
                if (!TextUtils.isEmpty(result)) {
                    mValidatedNumber.setText(result);
                    mValidatedNumber.setVisibility(View.VISIBLE);
                } else {
                    mValidatedNumber.setText("");
                    mValidatedNumber.setVisibility(View.GONE);
                }
            }
        });
        // Every text the watcher above writes into mValidatedNumber also passes through this
        // PhoneNumberTextWatcher.
        mValidatedNumber.addTextChangedListener(new PhoneNumberTextWatcher(mValidatedNumber));
        mContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContactWithPermissionsCheck();
            }
        });

        // Without a confirmation field, the main keyboard shows Done, and the editor listener on
        // the main field turns Done into onNextPressed.
        if (!mHasPhoneConfirmation) {
            mPhoneNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        // Hidden here; no other line in this class makes it visible.
        mInternationalPhoneNumberHint.setVisibility(View.GONE);
    }

    /**
     * Opens the picker at once when READ_CONTACTS is held. Otherwise it asks for the permission,
     * and because of the annotation EasyPermissions calls this method again after a grant.
     */
    @AfterPermissionGranted(READ_CONTACTS_PERM)
    private void pickContactWithPermissionsCheck() {
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.READ_CONTACTS)) {
            pickContactForResult();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.read_contacts_permission_explanation),
                    READ_CONTACTS_PERM, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * The chosen contact's URI comes back in onActivityResult under PICK_CONTACT.
     */
    protected void pickContactForResult() {
        Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(pickContact, PICK_CONTACT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume; onPause removes the watchers this adds.
        initPhoneNumberTextWatchers();
        // Sets the confirmation field's visibility from the current text and the picked flag.
        updateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The watchers are kept in fields so that exactly these instances can be removed; onResume
        // builds a new pair each time.
        mPhoneNumber.removeTextChangedListener(mPhoneNumberWatcher);
        mConfirmPhoneNumber.removeTextChangedListener(mConfirmPhoneNumberWatcher);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes fall through untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_CONTACT) {
            // In case user somehow removed permission
            if (!EasyPermissions.hasPermissions(getContext(), Manifest.permission.READ_CONTACTS)) {
                return;
            }
            String id;
            String phoneNo = "";
            List<String> phoneNumbers = new ArrayList<>();
            Cursor phones = null;
            try {
                Uri contactData = data.getData();
                // The picked URI's last path segment serves as the contact id, which selects all
                // of that contact's phone rows.
                id = contactData.getLastPathSegment();

                phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);

                int phoneIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                // Collects every number of the contact. phoneNo ends up holding the last one read,
                // which is the only one when the list has a single entry.
                if (phones.moveToFirst()) {
                    while (!phones.isAfterLast()) {
                        phoneNo = phones.getString(phoneIdx);
                        phoneNumbers.add(phoneNo);
                        phones.moveToNext();
                    }
                }
            } catch (Exception e) {
                CLogger.logStackTrace(e);
                return;
            } finally {
                // Closes the cursor on every path once the query has returned one.
                if (phones != null)
                    phones.close();
            }
            int size = phoneNumbers.size();
            if (size != 0) {
                // With several numbers, the dialog shows formatted copies, and the chosen one goes
                // through setValidNumber, which passes it through
                // Utils.replaceAllNonDigitExceptPlus before writing the field.
                if (size != 1) {
                    String[] numbersForDialog = phoneNumbers.toArray(new String[phoneNumbers.size()]);
                    // Format phone numbers for dialog
                    for (int i = 0; i < numbersForDialog.length; i++) {
                        numbersForDialog[i] = ValuesFormatter.formatPhoneNumberCustom(numbersForDialog[i]);
                    }
                    Dialogs.showListChooserDialog(getActivity(), numbersForDialog, new Dialogs.OnItemSelectedListener<CharSequence>() {
                        @Override
                        public void onItemSelected(CharSequence number) {
                            setValidNumber(number);
                        }
                    });
                } else {
                    setValidNumber(phoneNo);
                }
            } else {
                // A contact without numbers produces only a toast, and the field keeps its text.
                Dialogs.showToast(getActivity(), R.string.contact_doesnt_have_numbers);
                return;
            }
        }
    }

    private void initPhoneNumberTextWatchers() {
        // This subclass runs its own checks first and then delegates to
        // PhoneNumberTextWatcher.onTextChanged.
        mPhoneNumber.addTextChangedListener(mPhoneNumberWatcher = new PhoneNumberTextWatcher(mPhoneNumber) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the confirmation field (when confirmation is on) and
                // re-checks the match. Empty text hides the field and does not notify the
                // listener.
                if (s.length() > 0) {
                    if (mHasPhoneConfirmation) {
                        mConfirmPhoneNumber.setVisibility(View.VISIBLE);
                        checkIsPhoneNumbersSame();
                    }
                    notifyDataChanged();
                } else {
                    mConfirmPhoneNumber.setVisibility(View.GONE);
                }
                // Any change, typed or set in code, marks the number as not picked. setValidNumber
                // depends on setting the flag back after its own setText.
                mIsPhoneNumberFromContacts = false;
                super.onTextChanged(s, start, before, count);
            }
        });

        // A picked number set while there was no watcher (before the first resume, or while paused)
        // is set again through it. A typed one keeps its confirmation.
        if (mIsPhoneNumberFromContacts && !TextUtils.isEmpty(mPhoneNumber.getText())) {
            // Number was set to verify it before hand
            setValidNumber(mPhoneNumber.getText());
        }

        // Each edit of the confirmation field re-checks the match and notifies the listener, even
        // when the new text is empty.
        mConfirmPhoneNumber.addTextChangedListener(mConfirmPhoneNumberWatcher = new PhoneNumberTextWatcher(mConfirmPhoneNumber) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkIsPhoneNumbersSame();
                notifyDataChanged();
                super.onTextChanged(s, start, before, count);
            }
        });

        mConfirmPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the confirmation field asks the host to proceed; it returns true only
                // when a listener handled it.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mOnNextPressedListener != null) {
                        mOnNextPressedListener.onNextPressed();
                        return true;
                    }
                }
                return false;
            }
        });

        mPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done always proceeds. Next proceeds only while the confirmation field is hidden,
                // as after a pick or with confirmation off; otherwise the false return leaves Next
                // to the keyboard.
                boolean imeActionDone = actionId == EditorInfo.IME_ACTION_DONE;
                // No confirmation field? Launches next step
                boolean phoneNumberNotConfirmed = actionId == EditorInfo.IME_ACTION_NEXT && mConfirmPhoneNumber.getVisibility() != View.VISIBLE;

                if (imeActionDone || phoneNumberNotConfirmed) {
                    if (mOnNextPressedListener != null) {
                        mOnNextPressedListener.onNextPressed();
                        return true;
                    }
                }
                return false;
            }
        });

        // On debug devices, an empty field is filled with Constants.PHONE_NUMBER through
        // setValidNumber, so that number counts as picked and needs no confirmation.
        if (DebugUtils.isDebugDevice(getActivity())) {
            // Prefill phone number
            if (TextUtils.isEmpty(mPhoneNumber.getText())) {
                setValidNumber(Constants.PHONE_NUMBER);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnDataChangeListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    public void setOnNextPressedListener(OnNextPressedListener listener) {
        this.mOnNextPressedListener = listener;
    }

    protected void checkIsPhoneNumbersSame() {
        // Flags a mismatch only when both fields hold text. For example, "0151" against "015"
        // shows the error, while an empty confirmation field clears it.
        boolean shouldSet = !isPhoneNumberEquals() && getPhoneNumber().length() > 0 && getConfirmPhoneNumber().length() > 0;
        if (shouldSet) {
            setConfirmNumberError();
        } else {
            removeConfirmNumberError();
        }
    }

    protected void setConfirmNumberError(){
        mConfirmPhoneNumber.setError(getString(R.string.numbers_not_same));
    }

    protected void removeConfirmNumberError(){
        mConfirmPhoneNumber.setError(null);
    }

    protected void setIncorrectNumberError(){
        // Passes the fixed argument "DE" into the incorrect_phone string.
        String error = getString(R.string.incorrect_phone, "DE");
        mPhoneNumber.setError(error);
    }

    protected void removePhoneNumberError(){
        mPhoneNumber.setError(null);
    }

    /**
     * The keyboard action follows this value only if it is set before onViewCreated; the
     * confirmation checks read it each time.
     */
    public void setHasPhoneConfirmation(boolean hasPhoneConfirmation) {
        this.mHasPhoneConfirmation = hasPhoneConfirmation;
    }

    /**
     * Sets resulting number and updates views state.
     *
     * @param phoneNumber Phone number. May have any format
     */
    public void setValidNumber(CharSequence phoneNumber) {
        String replacedNumber = Utils.replaceAllNonDigitExceptPlus(phoneNumber);
        mPhoneNumber.setText(replacedNumber);
        // The text must be set before the flag, because the phone watcher clears the flag during
        // setText; in the reverse order the number would still need confirmation.
        selectedWithoutConfirmation();
    }

    // User selected a phone number and doesn't need to enter it again
    protected void selectedWithoutConfirmation() {
        mIsPhoneNumberFromContacts = true;
        updateViews();
        notifyDataChanged();
    }

    public void updateViews() {
        // Hides the confirmation field for a picked or empty number and shows it otherwise.
        mConfirmPhoneNumber
                .setVisibility(mIsPhoneNumberFromContacts || mPhoneNumber.getText().length() <= 0 ? View.GONE : View.VISIBLE);
    }

    protected boolean isPhoneNumberEquals() {
        String phoneNumber = getPhoneNumber();
        // Returns true when confirmation is off. Otherwise both fields must hold the same
        // non-empty text, compared character for character as displayed.
        return !mHasPhoneConfirmation || (!TextUtils.isEmpty(phoneNumber) && mConfirmPhoneNumber.getText().toString().equals(phoneNumber));
    }

    @NonNull
    protected String getPhoneNumber() {
        return mPhoneNumber.getText().toString();
    }

    @NonNull
    protected String getConfirmPhoneNumber() {
        return mConfirmPhoneNumber.getText().toString();
    }

    /**
     * Takes phone number from field and validates it
     * @return Null if validation failed, valid phone number - otherwise
     */
    @Nullable
    public String validatePhoneNumber(boolean showError) {
        // A picked number skips the match check. A mismatch sets the confirmation error even when
        // showError is false.
        if (!mIsPhoneNumberFromContacts && !isPhoneNumberEquals()) {
            setConfirmNumberError();
            return null;
        } else {
            String phoneNumber = getPhoneNumber();
            String validNumber = ValuesValidator.validateMobilePhone(phoneNumber);
            // An empty validator result counts as invalid; showError controls only whether the
            // field shows an error.
            if (TextUtils.isEmpty(validNumber)) {
                if (showError)
                    setIncorrectNumberError();
                return null;
            }
            return validNumber;
        }
    }

    public boolean isPhoneNumberValid() {
        // Looks only at confirmation state, never at the number's format. It is true when
        // confirmation is off, when a non-empty number was picked, or when both fields match.
        boolean phoneNumberValid = !TextUtils.isEmpty(getPhoneNumber()) && mIsPhoneNumberFromContacts;
        boolean phoneNumbersEqual = isPhoneNumberEquals();
        return !mHasPhoneConfirmation || phoneNumberValid || phoneNumbersEqual;
    }

    /**
     * Shared by both watchers and by the pick path.
     */
    protected void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onDataChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_inner_input_phone_number;
    }

    private void loadPaymentHistory(View rootView) {
        // History is fetched only for an authorized user whose layout has not already hidden the
        // container; in every other case the container is hidden.
        if (Singletons.getAuthManager().isAuthorized() && mPhoneHistoryContainer.getVisibility() != View.GONE) {
            final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            final TextView phoneHistoryLabel = (TextView) rootView.findViewById(R.id.phone_history_label);
            final View phoneHistoryArrow = rootView.findViewById(R.id.expand);

            // The progress bar and loading label stay until the request reports back.
            progressBar.setVisibility(View.VISIBLE);
            phoneHistoryLabel.setText(R.string.load_phone_history);
            Singletons.getRestApi().recentMsisdns(new ResultListener<Msisdns>() {
                @Override
                public void onExecutionFinished() {
                    // Each callback returns early once the fragment is no longer added, so no
                    // captured view or getActivity call is touched after it detaches.
                    if (!isAdded()) {
                        return;
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    phoneHistoryArrow.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(@NonNull Msisdns result) {
                    if (!isAdded()) {
                        return;
                    }
                    // Copies the result into a mutable list so that each entry can be replaced by
                    // its formatted form.
                    List<String> phoneNumbers = new ArrayList<>(Arrays.asList(result.getMsisdns()));
                    if (phoneNumbers.size() > 0) {
                        for (int i = 0; i < phoneNumbers.size(); i++) {
                            phoneNumbers.set(i, ValuesFormatter.formatPhoneNumberCustom(phoneNumbers.get(i)));
                        }
                        // Tapping the container opens a chooser, and the chosen formatted number
                        // goes through setValidNumber, so it counts as picked.
                        mPhoneHistoryContainer.setOnClickListener(v -> Dialogs.showListChooserDialog(getActivity(),
                                phoneNumbers,
                                new Dialogs.OnItemSelectedListener<CharSequence>() {
                                    @Override
                                    public void onItemSelected(CharSequence item) {
                                        setValidNumber(item);
                                    }
                                }));

                        phoneHistoryLabel.setText(R.string.already_charged_phone_numbers);
                    } else {
                        showNoHistory(R.string.charging_history_is_empty);
                    }


                }

                @Override
                public void onFailure(@NonNull ErrorInfo error) {
                    if (!isAdded()) {
                        return;
                    }
                    showNoHistory(R.string.failed_to_load_phone_history);
                }

                // Shared by the empty-history and failure cases: it disables the label and hides
                // the arrow.
                protected void showNoHistory(int stringRes) {
                    phoneHistoryLabel.setText(stringRes);
                    phoneHistoryLabel.setEnabled(false);
                    phoneHistoryArrow.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            mPhoneHistoryContainer.setVisibility(View.GONE);
        }
    }

    public void disableInput() {
        // Removes both pick sources and disables the main field; the confirmation field is left as
        // it is.
        mContactsButton.setVisibility(View.GONE);
        mPhoneHistoryContainer.setVisibility(View.GONE);
        mPhoneNumber.setEnabled(false);
    }

    /**
     * Left empty because a grant is handled by the annotation on pickContactWithPermissionsCheck.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the fragment is visible and READ_CONTACTS is among the permissions, the code is
        // forced to READ_CONTACTS_PERM so that EasyPermissions matches it to the annotated method,
        // whatever code arrived.
        requestCode = isVisible() && Arrays.asList(permissions).contains(Manifest.permission.READ_CONTACTS)
                ? READ_CONTACTS_PERM : requestCode;
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
