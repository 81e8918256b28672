/*
 * Contract for a serializable payment record that supplies a header title and inflates its own
 * detail view.
 */
package net.cytenix.alphacomm.settings.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

public interface IPaymentMethodInfoInflater extends Serializable {
    String getTitle();
    View obtain(LayoutInflater inflater, View convertView, ViewGroup parent);
}
