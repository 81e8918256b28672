/*
 * Feeds a ViewPager of banner images. Each page is a new ImageView that Picasso loads from a
 * banner's image URL. Tapping a page asks the user to confirm before the banner's link opens in an
 * outside activity. The page count is fixed by the array passed in, and each page's view itself
 * serves as the pager's key object.
 */
package net.cytenix.alphacomm.shop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.BannerInfoDto;

public class BannerAdapter extends PagerAdapter {

  private final Context mContext;
  private final BannerInfoDto[] mBannersDto;

  public BannerAdapter(@NonNull Context context, @NonNull BannerInfoDto[] bannersDto) {
    mContext = context;
    mBannersDto = bannersDto;
  }

  @Override
  public final int getCount() {
    return mBannersDto.length;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    ImageView imageView = new ImageView(mContext);
    // The height is capped at this dimension resource, and the width of 0 lets Picasso scale the
    // width to keep the aspect ratio.
    final int maxBannerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.banner_max_height);

    // The image neither reads nor writes the memory cache, so each page decodes its image afresh.
    Picasso
        .get()
        .load(mBannersDto[position].getImage())
        .resize(0, maxBannerHeight)
        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
        .into(imageView);

    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        String redirectTitle = mContext.getString(R.string.redirect_from_app);
        String message = mContext.getString(R.string.open_link_message);
        Dialogs.showOkCancelDialog(mContext, redirectTitle, message, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            try {
              // The position captured from instantiateItem picks the link. A URI that no activity
              // handles falls to the catch, which shows the exception message as a toast.
              Uri uri = Uri.parse(mBannersDto[position].getLink());
              mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
              Dialogs.showToast(mContext, e.getMessage());
            }
          }
        });
      }
    });

    container.addView(imageView);
    return imageView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
