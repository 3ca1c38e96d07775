/*
 * Pairs a bid row's two input fields with plain text copies of their contents. The fields are
 * fixed at construction, but the number and amount strings can be replaced at any time. Nothing
 * keeps the copies in step with the fields, so a caller must set them again after the user edits a
 * field.
 */
package com.meltavex.kesarprouser.model;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * One bid row: its number and points fields, and the texts last copied from them.
 */
public class NumberAmountModel {

    AppCompatEditText etNumber, etAmount;
    String number, amount;

    public NumberAmountModel(AppCompatEditText etNumber, AppCompatEditText etAmount, String number, String amount) {
        this.etNumber = etNumber;
        this.etAmount = etAmount;
        this.number = number;
        this.amount = amount;
    }

    public AppCompatEditText getEtNumber() {
        return etNumber;
    }

    public AppCompatEditText getEtAmount() {
        return etAmount;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
