/*
 * Converts the bank map read into mBanks into an array of BankDto, one per entry, built from each
 * key and value. The array is built on the first getBanks call and then cached.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.Nullable;

import java.util.Map;

public class BanksDto {

    private Map<String, String> mBanks;

    private BankDto[] mBankDtos;

    @Nullable
    public BankDto[] getBanks() {
        // Once built, the array is kept, so later changes to mBanks are not reflected. While
        // mBanks is null the method returns null and tries again next call.
        if (mBankDtos == null) {
            if (mBanks != null) {
                mBankDtos = new BankDto[mBanks.size()];
                int i = 0;
                // Array order follows the map's iteration order.
                for (Map.Entry<String, String> bank : mBanks.entrySet()) {
                    mBankDtos[i] = new BankDto(bank.getKey(), bank.getValue());
                    i++;
                }
            }
        }

        return mBankDtos;
    }
}
