/*
 * Combines list and spinner adapter contracts with a settable item-click listener.
 */
package net.cytenix.alphacomm.shop.product;

import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public interface IProductAdapter extends ListAdapter, SpinnerAdapter {
	void setOnItemClickListener(AdapterView.OnItemClickListener listener);
}
