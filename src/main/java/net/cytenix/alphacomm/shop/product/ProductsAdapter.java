/*
 * Binds a category's products to rows inflated from i_product. Each row's views are cached in a
 * ProductHolder stored as the row's tag, so recycled rows skip the lookups. A row shows the
 * product image (loaded with Picasso when the provider-specific URL is non-empty), title,
 * formatted price and the category title. A tap on the card is forwarded to the optional
 * item-click listener.
 */
package net.cytenix.alphacomm.shop.product;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public class ProductsAdapter extends ArrayAdapter<ProductDto> implements IProductAdapter {

	static class ProductHolder {
		CardView  card;
		View      itemView;
		ImageView image;
		TextView  title;
		TextView  price;
		TextView  serviceCost;
		TextView  category;

		/**
		 * On a fresh row this inflates the layout and tags it with the new holder; otherwise it
		 * returns the stored tag, so convertView must be a row this method created.
		 */
		public static ProductHolder obtain(@NonNull final LayoutInflater inflater, @Nullable final View convertView, final ViewGroup parent) {
			if (convertView == null) {
				final ProductHolder holder = new ProductHolder();
				holder.itemView = inflater.inflate(R.layout.i_product, parent, false);
				holder.image = holder.itemView.findViewById(R.id.image);
				holder.title = holder.itemView.findViewById(R.id.title);
				holder.category = holder.itemView.findViewById(R.id.category);
				holder.price = holder.itemView.findViewById(R.id.product_price);
				holder.serviceCost = holder.itemView.findViewById(R.id.service_costs_price);
				holder.card = holder.itemView.findViewById(R.id.card_view);

				holder.itemView.setTag(holder);
				return holder;
			}

			return (ProductHolder) convertView.getTag();
		}
	}

	private final LayoutInflater mInflater;
	private final ProviderDto    mProvider;
	private final CategoryDto    mCategory;

	public ProductsAdapter(Context context, final CategoryDto category, final ProviderDto provider) {
		// The category's product list backs the adapter, and getItem reads positions from it.
		super(context, R.layout.i_product, category.getProducts());
		mInflater = LayoutInflater.from(context);
		mProvider = provider;
		mCategory = category;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final ProductHolder holder   = ProductHolder.obtain(mInflater, convertView, parent);
		final ProductDto    product  = getItem(position);
		final String        imageUrl = product.getImage(mProvider);
		// The image is hidden when there is no URL, so a recycled row never keeps a previous
		// product's picture.
		if (!TextUtils.isEmpty(imageUrl)) {
			holder.image.setVisibility(View.VISIBLE);
			Picasso.get().load(imageUrl).into(holder.image);
		} else {
			holder.image.setVisibility(View.GONE);
		}

		holder.title.setText(product.getTitle());

		holder.price.setText(ValuesFormatter.formatMoney(mInflater.getContext(), product.getPrice()));
		product.getServiceAmount().compareTo(BigDecimal.ZERO);
		holder.serviceCost.setVisibility(View.GONE);

        // An empty string is set explicitly so a recycled row does not keep the old category text.
        if (!TextUtils.isEmpty(mCategory.getTitle())) {
            holder.category.setText(mCategory.getTitle());
        } else {
            holder.category.setText("");
        }

		// The listener is replaced on each bind, so the position it reports is always the one
		// currently shown in this row.
		holder.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (mOnItemClickListener != null) {
					// Passes a null parent and id 0, so receivers can rely only on the view and
					// the position.
					mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
				}
			}
		});

		return holder.itemView;
	}

	/**
	 * Stays null until set, and clicks are ignored until then.
	 */
	@Nullable
	private AdapterView.OnItemClickListener mOnItemClickListener;

	@Override
	public void setOnItemClickListener(@Nullable final AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

}
