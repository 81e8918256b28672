/*
 * Wraps the billing-agreement array, returned as stored and null until filled.
 */
package net.cytenix.alphacomm.network.dto;

public class PayPalAgreementsDto {

    private PayPalAgreementDto[] mBillingAgreements;

    public PayPalAgreementDto[] getBillingAgreements() {
        return mBillingAgreements;
    }

}
