/*
 * Binds each provider to a grid tile that shows the provider image loaded through Picasso. It
 * falls back to the provider title when there is no image URL or the load fails. Each view holder
 * remembers the URL it last bound, so rebinding the same image is skipped. The title is hidden at
 * the start of each real bind and shown again only on the fallback path.
 */
package net.cytenix.alphacomm.shop.provider;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.ProviderDto;

public class ProvidersAdapter extends RecyclerView.Adapter<ProvidersAdapter.ProviderViewHolder> {

    private final LayoutInflater mLayoutInflater;
    /**
     * May be null; getItemCount then reports zero items.
     */
    private final ProviderDto[] mProviderDtos;

    ProvidersAdapter(@NonNull Context context,
                     ProviderDto[] providerDtos) {
        mLayoutInflater = LayoutInflater.from(context);
        mProviderDtos = providerDtos;
    }

    @Override
    public ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.i_provider, parent, false);
        return new ProviderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProviderViewHolder holder, int position) {
        final ProviderDto item = mProviderDtos[position];
        // Skips rebinding when the holder already shows this image URL, avoiding a reload and
        // flicker. A new holder starts with null, so every item is bound the first time.
        if (holder.displayedImage != null && holder.displayedImage.equals(item.getImage())) {
            return;
        }

        // The URL is recorded before loading, so a later bind with the same URL returns early even
        // if this load fails; the fallback title stays visible in that case.
        holder.displayedImage = item.getImage();
        // The holder may be recycled from an item whose fallback title was showing.
        holder.title.setVisibility(View.GONE);

        if (TextUtils.isEmpty(item.getImage())) {
            // A load still pending for the holder's earlier item would cover the title.
            Picasso.get().cancelRequest(holder.imageView);
            displayTitle(holder, item);
        } else {
            // Only onError is overridden; on success the image simply fills the ImageView.
            Picasso.get().load(item.getImage()).into(holder.imageView, new Callback.EmptyCallback() {
                @Override
                public void onError(Exception e) {
                    displayTitle(holder, item);
                }
            });
        }

    }

    /**
     * The image is cleared so that a recycled holder does not show the previous provider's picture
     * next to this title.
     */
    private void displayTitle(ProviderViewHolder holder, ProviderDto item) {
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(item.getTitle());
        holder.imageView.setImageDrawable(null);
    }

    @Override
    public int getItemCount() {
        if (mProviderDtos == null) {
            return 0;
        }

        return mProviderDtos.length;
    }

    /**
     * displayedImage starts as null, so the first bind of a new holder always loads.
     */
    static class ProviderViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView title;
        String displayedImage;

        ProviderViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
        }

    }
}
