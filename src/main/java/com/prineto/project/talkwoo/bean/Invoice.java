/*
 * Response holding invoice details under invoice_info: title, company, address, postal code, VAT
 * number and email, kept as public fields on the inner Info class with no getters.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Invoice extends BaseResponse
{
    @SerializedName("invoice_info") public Info info;

    public class Info {
        @SerializedName("title") public String title;
        @SerializedName("company") public String company;
        @SerializedName("address") public String address;
        @SerializedName("postal_code") public String postalCode;
        @SerializedName("vat_number") public String vatNumber;
        @SerializedName("email") public String email;
    }
}
