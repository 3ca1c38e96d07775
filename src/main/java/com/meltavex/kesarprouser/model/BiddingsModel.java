/*
 * Holds one bid as built by MyBiddingsActivity: the game's name and time window, the bid's date
 * and time, the total and the balance, all strings as sent, plus the list of its rows. It has
 * getters only; nothing here sums the rows into total_amount or checks them against it.
 */
package com.meltavex.kesarprouser.model;

import java.util.ArrayList;

public class BiddingsModel {

    String game_name, start_time, end_time, date, time, total_amount, available_balance;
    /**
     * The bid's rows, each a BidAmountModel.
     */
    ArrayList bidAmountList;

    public BiddingsModel(String game_name, String start_time, String end_time, String date, String time, String total_amount, String available_balance, ArrayList bidAmountList) {
        this.game_name = game_name;
        this.start_time = start_time;
        this.end_time = end_time;
        this.date = date;
        this.time = time;
        this.total_amount = total_amount;
        this.available_balance = available_balance;
        // The list is stored by reference, so later changes to it show through getBidAmountList.
        this.bidAmountList = bidAmountList;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getAvailable_balance() {
        return available_balance;
    }

    public ArrayList getBidAmountList() {
        return bidAmountList;
    }
}
