/*
 * Holds one commission entry as three strings: date, time and amount. They are set once at
 * construction, read through getters, and never parsed or checked.
 */
package com.meltavex.kesarprouser.model;

public class CommissionModel {

    String date;
    String time;
    String amount;

    public CommissionModel(String date, String time, String amount) {
        this.date = date;
        this.time = time;
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getAmount() {
        return amount;
    }
}
