/*
 * Holds a payout's cash-out amount as unparsed text for a Record's payout metadata.
 */
package com.prineto.project.talkwoo.bean.transaction;

public class PayoutBean {

    private String cashout_amount_ntd;

    public String getCashout_amount_ntd() {
        return cashout_amount_ntd;
    }
}
