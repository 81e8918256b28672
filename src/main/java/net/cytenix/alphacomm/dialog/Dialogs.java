package net.cytenix.alphacomm.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.executor.ResultListenerStub;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * Static helpers for toasts and the app's standard dialogs. A null context (a fragment that is
 * already detached) shows nothing.
 */
public class Dialogs {

    /**
     * Only static helpers; no instances.
     */
    private Dialogs() {
    }

    /**
     * A password dialog calls at most one of these. Cancel, Back and a tap outside call onCancel.
     * The request result calls onOk or onCancel.
     */
    public interface OnOkCancelListener {
        void onOk();

        void onCancel();
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(T item);
    }

    /**
     * The server call made with the password entered in a password dialog.
     */
    private interface PasswordRequest {
        void execute(String password, ResultListener<Boolean> listener);
    }

    public static void showToast(@Nullable Context context, @StringRes int messageId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty message (e.g. an exception without one) is replaced by the general error text.
     */
    public static void showToast(@Nullable Context context, @Nullable CharSequence message) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.unhandled_error);
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showError(@Nullable Context context, @NonNull ErrorInfo errorInfo) {
        if (context == null) {
            return;
        }
        showOkDialog(context, context.getString(R.string.error), ErrorCodes.getMessage(context, errorInfo));
    }

    public static void showError(@Nullable Context context, @StringRes int messageId) {
        if (context == null) {
            return;
        }
        showOkDialog(context, R.string.error, messageId);
    }

    public static void showOkDialog(@Nullable Context context, @StringRes int titleId, @StringRes int messageId) {
        if (context == null) {
            return;
        }
        // No OK listener: OK only closes the dialog.
        showOkDialog(context, context.getString(titleId), context.getString(messageId), null);
    }

    public static void showOkDialog(@Nullable Context context, @Nullable CharSequence title,
                                    @Nullable CharSequence message) {
        showOkDialog(context, title, message, null);
    }

    /**
     * An empty title leaves the dialog without a title bar.
     */
    public static void showOkDialog(@Nullable Context context, @Nullable CharSequence title,
                                    @Nullable CharSequence message,
                                    @Nullable DialogInterface.OnClickListener onOkListener) {
        if (context == null) {
            return;
        }
        // A null onOkListener lets OK simply close the dialog.
        createBuilder(context, title, message)
                .setPositiveButton(android.R.string.ok, onOkListener)
                .show();
    }

    public static void showOkCancelDialog(@Nullable Context context, @StringRes int titleId,
                                          @StringRes int messageId,
                                          @Nullable DialogInterface.OnClickListener onOkListener) {
        if (context == null) {
            return;
        }
        showOkCancelDialog(context, context.getString(titleId), context.getString(messageId), onOkListener);
    }

    /**
     * Cancel only closes the dialog.
     */
    public static void showOkCancelDialog(@Nullable Context context, @Nullable CharSequence title,
                                          @Nullable CharSequence message,
                                          @Nullable DialogInterface.OnClickListener onOkListener) {
        if (context == null) {
            return;
        }
        createBuilder(context, title, message)
                .setPositiveButton(android.R.string.ok, onOkListener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Lists the items; a tap closes the dialog and passes the tapped item on.
     */
    public static void showListChooserDialog(@Nullable Context context, @NonNull final CharSequence[] items,
                                             @NonNull final OnItemSelectedListener<CharSequence> listener) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row, so items must stay in the order
                        // shown.
                        listener.onItemSelected(items[which]);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static void showListChooserDialog(@Nullable Context context, @NonNull List<? extends CharSequence> items,
                                             @NonNull OnItemSelectedListener<CharSequence> listener) {
        // Keeps the list order. An empty list shows a dialog with only Cancel.
        showListChooserDialog(context, items.toArray(new CharSequence[items.size()]), listener);
    }

    /**
     * Asks for the password and sends it to confirm the user's identity (server error 511).
     * onOk follows a confirmed identity; onCancel follows Cancel or a failed confirmation, which
     * the caller reports.
     */
    public static void showConfirmIdentityDialog(@Nullable Context context, @NonNull OnOkCancelListener listener) {
        // Passing 0 as the refused message means neither a false result nor a failure is shown
        // here. The caller reports them after onCancel.
        showPasswordDialog(context, R.string.confirm_identity_title, R.string.confirm_identity_message,
                0, new PasswordRequest() {
                    @Override
                    public void execute(String password, ResultListener<Boolean> resultListener) {
                        Singletons.getRestApi().confirmIdentity(password, resultListener);
                    }
                }, listener);
    }

    /**
     * Asks for the password and deletes the account with it. onOk follows a deleted account;
     * onCancel follows Cancel or a failed deletion, whose error is shown first.
     */
    public static void showDeleteAccountDialog(@Nullable Context context, @NonNull OnOkCancelListener listener) {
        // Besides giving the text for a false result, a non-zero message id here also lets a
        // failure's error be shown.
        showPasswordDialog(context, R.string.delete_account, R.string.delete_account_confirm_message,
                R.string.err_515_account_could_not_be_deleted, new PasswordRequest() {
                    @Override
                    public void execute(String password, ResultListener<Boolean> resultListener) {
                        Singletons.getRestApi().deleteAccount(password, resultListener);
                    }
                }, listener);
    }

    /**
     * OK with an empty password keeps the dialog open and marks the field. Otherwise the dialog
     * closes and the request runs; a false result counts as a failure with the given message.
     * With no message (0) no error is shown: the listener's caller reports it.
     */
    private static void showPasswordDialog(@Nullable Context context, @StringRes int titleId,
                                           @StringRes int messageId, @StringRes final int refusedMessageId,
                                           @NonNull final PasswordRequest request,
                                           @NonNull final OnOkCancelListener listener) {
        if (context == null) {
            return;
        }
        // No parent is passed; setView below places the view in the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.d_password, null);
        final EditText passwordEdit = (EditText) view.findViewById(R.id.dialog_password);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss(), so the cancel listener runs and the
                        // caller hears onCancel.
                        dialog.cancel();
                    }
                })
                .create();
        // Back, a tap outside and the Cancel button all end here.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        if (dialog.getWindow() != null) {
            // Opens the keyboard together with the dialog, so the password can be typed at once.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();

        // The context is read again when the result arrives, when it may be gone or its activity
        // finishing.
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        // Set after show(), when the button exists, so an empty password does not close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    passwordEdit.setError(passwordEdit.getContext().getString(R.string.invalid_password));
                    return;
                }
                // dismiss() does not run the cancel listener, so only the request result reports
                // the outcome.
                dialog.dismiss();
                request.execute(password, new ResultListenerStub<Boolean>() {
                    @Override
                    public void onSuccess(@NonNull Boolean result) {
                        if (result) {
                            listener.onOk();
                        } else {
                            Context context = contextRef.get();
                            // A false result shows the refused message, but only while the context
                            // can still show a dialog.
                            if (refusedMessageId != 0 && isAlive(context)) {
                                showError(context, refusedMessageId);
                            }
                            listener.onCancel();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull ErrorInfo info) {
                        Context context = contextRef.get();
                        // refusedMessageId only enables the display here. The text comes from the
                        // error info.
                        if (refusedMessageId != 0 && isAlive(context)) {
                            showError(context, info);
                        }
                        listener.onCancel();
                    }
                });
            }
        });
    }

    private static AlertDialog.Builder createBuilder(@NonNull Context context, @Nullable CharSequence title,
                                                     @Nullable CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder;
    }

    /**
     * A finishing activity can no longer show a dialog.
     */
    private static boolean isAlive(@Nullable Context context) {
        // Only an Activity can be found finishing; any other non-null context counts as alive.
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }
}
