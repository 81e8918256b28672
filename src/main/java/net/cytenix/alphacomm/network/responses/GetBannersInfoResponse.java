/*
 * Response holding a banner array that drops null entries before handing it out. It reports no
 * error of its own.
 */
package net.cytenix.alphacomm.network.responses;

import android.support.annotation.Nullable;

import net.cytenix.alphacomm.network.dto.BannerInfoDto;
import net.cytenix.alphacomm.network.responses.basic.IdResponse;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

public class GetBannersInfoResponse extends IdResponse<BannerInfoDto[]> {

    private BannerInfoDto[] mBanners;

    @Nullable
    @Override
    public BannerInfoDto[] getPayload() {
        if (mBanners == null) {
            return null;
        } else {
            // Nulls are counted first to size the compacted array exactly: [a, null, b] gives an
            // array of length 2 holding [a, b].
            int nullCount = 0;
            for (BannerInfoDto dto : mBanners) {
                if (dto == null) {
                    nullCount++;
                }
            }
            if (nullCount > 0) {
                BannerInfoDto[] newBanners = new BannerInfoDto[mBanners.length - nullCount];
                int nextIdx = 0;
                for (BannerInfoDto dto : mBanners) {
                    if (dto != null) {
                        newBanners[nextIdx] = dto;
                        nextIdx++;
                    }
                }
                // The compacted array is stored back, so later calls find no nulls and return the
                // same array without copying.
                mBanners = newBanners;
            }
            return mBanners;
        }
    }

    @Nullable
    @Override
    public ErrorInfo getError() {
        return null;
    }

}
