/*
 * Holds one row of a bid, built by MyBiddingsActivity from one "bids" element: category, number
 * and points, all as the server's strings.
 */
package com.meltavex.kesarprouser.model;

public class BidAmountModel {

    String game_category;
    String number;
    String amount;

    public BidAmountModel(String game_category, String number, String amount) {
        this.game_category = game_category;
        this.number = number;
        this.amount = amount;
    }

    public String getGame_category() {
        return game_category;
    }

    public String getNumber() {
        return number;
    }

    public String getAmount() {
        return amount;
    }
}
