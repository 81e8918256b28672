/*
 * Holds the card array read from JSON and returns it as is, or null when none was set.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.Nullable;

public class CreditCardsDto {

    private CreditCardDto[] mCards;

    @Nullable
    public CreditCardDto[] getCards() {
        return mCards;
    }

}
