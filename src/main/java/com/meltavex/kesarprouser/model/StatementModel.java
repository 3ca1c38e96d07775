/*
 * Holds one statement entry as thirteen strings set through the constructor. Only amount, reason,
 * date and time have getters; the other fields are reachable only from inside this package.
 */
package com.meltavex.kesarprouser.model;

public class StatementModel {

    String id, amount, reason, statement_status, statement_reason, date, time, type, payment_type, acc_number, address, value_btc, txid;

    /**
     * Every parameter is a string in a fixed order, so a swapped pair still compiles and lands in
     * the wrong field.
     */
    public StatementModel(String id, String amount, String reason, String statement_status, String statement_reason, String date, String time, String type, String payment_type, String acc_number, String address, String value_btc, String txid) {
        this.id = id;
        this.amount = amount;
        this.reason = reason;
        this.statement_status = statement_status;
        this.statement_reason = statement_reason;
        this.date = date;
        this.time = time;
        this.type = type;
        this.payment_type = payment_type;
        this.acc_number = acc_number;
        this.address = address;
        this.value_btc = value_btc;
        this.txid = txid;
    }

    public String getAmount() {
        return amount;
    }

    public String getReason() {
        return reason;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
