/*
 * Carries one payment option as ten strings, set once in the constructor and read back through
 * getters. No value is parsed or checked, so the minimum and maximum stay as text until a caller
 * converts them.
 */
package com.meltavex.kesarprouser.model;

/**
 * A way to add points, as getWalletData lists it. The title is the server's payment_type text and
 * the maximum its limit_amount.
 */
public class PaymentTypeModel {

    String id, image, description, title, comment, min_amount, max_amount, charges, add_type, mobile_no;

    /**
     * All ten parameters are strings in a fixed order, so swapping two of them, such as min_amount
     * and max_amount, still compiles and stores each value in the wrong field.
     */
    public PaymentTypeModel(String id, String image, String description, String title, String comment, String min_amount, String max_amount, String charges, String add_type, String mobile_no) {
        this.id = id;
        this.image = image;
        this.description = description;
        this.title = title;
        this.comment = comment;
        this.min_amount = min_amount;
        this.max_amount = max_amount;
        this.charges = charges;
        this.add_type = add_type;
        this.mobile_no = mobile_no;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public String getMin_amount() {
        return min_amount;
    }

    public String getMax_amount() {
        return max_amount;
    }

    public String getAdd_type() {
        return add_type;
    }

    public String getMobile_no() {
        return mobile_no;
    }
}
