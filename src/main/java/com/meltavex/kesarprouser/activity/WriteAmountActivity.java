/*
 * Collects number-and-points bids in up to four sections of ten rows, keeps a running points
 * total, and posts the bids to a remote endpoint, paid from win points, wallet points or both. The
 * intent's category string decides which sections are shown, summed and validated. Each watched
 * text change runs getTotalAmount, which caches field text in the NumberAmountModel list and
 * recomputes totalAmount. The save button compares that total with the balances loaded by
 * updateBalance. It then calls checkNumberAmount to validate the cached rows and build
 * jsonBiddings, and only when that passes calls saveBidding to send the array.
 */
package com.meltavex.kesarprouser.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.model.NumberAmountModel;
import com.meltavex.kesarprouser.utils.CustomProgressDialog;
import com.meltavex.kesarprouser.utils.DatabaseNumber;
import com.meltavex.kesarprouser.utils.DisplayMessage;
import com.meltavex.kesarprouser.utils.SessionManager;
import com.meltavex.kesarprouser.utils.VolleyApi;
import com.meltavex.kesarprouser.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own TextWatcher, so one instance gets changes from every field registered in
 * setAddChangeListner and cannot tell which field changed. That is why getTotalAmount rescans all
 * visible rows each time.
 */
public class WriteAmountActivity extends BaseActivity implements TextWatcher {

    Context context;
    /**
     * Shared by updateBalance and saveBidding; each shows it before its request and dismisses it
     * in both the success and the error callback.
     */
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    /**
     * Consulted only for the first section, where a three-character number must also pass
     * isNumberAvailable.
     */
    DatabaseNumber databaseNumber;
    RelativeLayout rlRoot;
    /**
     * Hidden until onCreate finds the matching digit 1 to 4 in category. A card's visibility
     * mirrors which index range of etNumberAmount the totals and checks read.
     */
    CardView cvTeenPatti, cvDouble, cvDhai, cvHaru;
    AppCompatTextView txtWalletBalance, txtGameName, txtGameTime, txtTotalAmount, txtWinAmount;
    /**
     * Number fields, ten per section. initialSetData pairs each one with the amount field of the
     * same section and digit below, so etTPN3 goes with etTPA3 in one NumberAmountModel.
     */
    AppCompatEditText etTPN0, etTPN1, etTPN2, etTPN3, etTPN4, etTPN5, etTPN6, etTPN7, etTPN8, etTPN9;
    AppCompatEditText etDBN0, etDBN1, etDBN2, etDBN3, etDBN4, etDBN5, etDBN6, etDBN7, etDBN8, etDBN9;
    AppCompatEditText etDIN0, etDIN1, etDIN2, etDIN3, etDIN4, etDIN5, etDIN6, etDIN7, etDIN8, etDIN9;
    AppCompatEditText etHRN0, etHRN1, etHRN2, etHRN3, etHRN4, etHRN5, etHRN6, etHRN7, etHRN8, etHRN9;
    /**
     * Amount fields. getTotalAmount parses their text as double for the running total.
     * checkNumberAmount parses it as int only when merging a repeated number in the first two
     * sections.
     */
    AppCompatEditText etTPA0, etTPA1, etTPA2, etTPA3, etTPA4, etTPA5, etTPA6, etTPA7, etTPA8, etTPA9;
    AppCompatEditText etDBA0, etDBA1, etDBA2, etDBA3, etDBA4, etDBA5, etDBA6, etDBA7, etDBA8, etDBA9;
    AppCompatEditText etDIA0, etDIA1, etDIA2, etDIA3, etDIA4, etDIA5, etDIA6, etDIA7, etDIA8, etDIA9;
    AppCompatEditText etHRA0, etHRA1, etHRA2, etHRA3, etHRA4, etHRA5, etHRA6, etHRA7, etHRA8, etHRA9;
    SessionManager sessionManager;
    /**
     * Intent extra read once in onCreate. The contains checks for the characters 1 to 4 select
     * sections, so the order of the digits does not matter and other characters are ignored.
     */
    String category;
    /**
     * Assigned only by a successful updateBalance; saveBidding writes it back to the session
     * unchanged along with the new balances.
     */
    String commission;
    /**
     * Rebuilt from scratch by each checkNumberAmount call and sent as a string by the saveBidding
     * call that follows it, so it reflects the cached rows as they were when save was pressed.
     */
    JSONArray jsonBiddings;
    /**
     * Holds forty NumberAmountModel rows in fixed order: indices 0-9 are the first section, 10-19
     * the second, 20-29 the third and 30-39 the fourth. getTotalAmount and checkNumberAmount both
     * rely on these ranges, so reordering initialSetData would mix sections.
     */
    ArrayList etNumberAmount;
    /**
     * getTotalAmount recomputes totalAmount on every watched change. remain_amount is set by the
     * save handler only on the split path and is read by saveBidding. wallet_balance and
     * win_amount start at 0, are loaded by updateBalance, and are lowered locally after a
     * successful save.
     */
    double totalAmount = 0, remain_amount = 0, wallet_balance = 0, win_amount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_amount);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Play Game");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        displayMessage = new DisplayMessage();
        rlRoot = findViewById(R.id.rlRoot);
        sessionManager = new SessionManager(context);
        databaseNumber = new DatabaseNumber(context);
        txtWalletBalance = findViewById(R.id.txtWalletBalance);
        txtWinAmount = findViewById(R.id.txtWinAmount);
        txtTotalAmount = findViewById(R.id.txtTotalAmount);
        txtGameName = findViewById(R.id.txtGameName);
        txtGameTime = findViewById(R.id.txtGameTime);
        cvTeenPatti = findViewById(R.id.cvTeenPatti);
        cvDouble = findViewById(R.id.cvDouble);
        cvDhai = findViewById(R.id.cvDhai);
        cvHaru = findViewById(R.id.cvHaru);
        // The balance request answers later, so wallet_balance and win_amount stay 0 until it
        // does; a save tapped before then reports a zero wallet.
        updateBalance();
        txtGameName.setText(getIntent().getStringExtra("gamename"));
        // Shows the window from the intent extras; for example, starttime 10:00 and endtime 11:00
        // give " (10:00-11:00) ". saveBidding sends the same two extras again.
        txtGameTime.setText(" (" + getIntent().getStringExtra("starttime") + "-" + getIntent().getStringExtra("endtime") + ") ");
        category = getIntent().getStringExtra("category");
        // category must be present in the intent, since contains is called on it directly. A value
        // such as 13 shows only the first and third cards, and the same tests later gate summing
        // and validation of those sections.
        if (category.contains("1")) {
            cvTeenPatti.setVisibility(View.VISIBLE);
        }
        if (category.contains("2")) {
            cvDouble.setVisibility(View.VISIBLE);
        }
        if (category.contains("3")) {
            cvDhai.setVisibility(View.VISIBLE);
        }
        if (category.contains("4")) {
            cvHaru.setVisibility(View.VISIBLE);
        }

        // The list must exist and be filled before any watched field changes, because
        // onTextChanged calls getTotalAmount, which indexes into it. initializeEditText must come
        // first, since the other two calls dereference the fields it assigns.
        etNumberAmount = new ArrayList();
        initializeEditText();
        setAddChangeListner();
        initialSetData();

        // Chooses a funding source from cached values. With a total of 150: win 200 sends win; win
        // 100 and wallet 80 sends win_wallet with remain_amount 50; win 0 and wallet 200 sends
        // wallet; win 0 and wallet 100 shows the less-than message. checkNumberAmount runs only
        // after the balance test passes and builds the jsonBiddings that saveBidding sends, so the
        // two calls must stay together.
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // totalAmount counts only amounts in visible sections, so rows holding numbers but
                // no points leave it at 0 and are rejected here before any number validation.
                if (totalAmount > 0) {
                    if (win_amount > 0) {
                        if (win_amount >= totalAmount) {
                            if (checkNumberAmount()) {
                                saveBidding("win");
                            }
                        } else {
                            // Win points cover only part of the bid, and the rest must come from
                            // the wallet. For example, a total of 150 minus win 100 gives
                            // remain_amount 50, which saveBidding sends as the wallet share.
                            remain_amount = totalAmount - win_amount;
                            if (wallet_balance > 0) {
                                if (wallet_balance >= remain_amount) {
                                    if (checkNumberAmount()) {
                                        saveBidding("win_wallet");
                                    }
                                } else {
                                    displayMessage.displaySnackBarLong(rlRoot, "Your wallet points is less");
                                }
                            } else {
                                displayMessage.displaySnackBarLong(rlRoot, "Your wallet points is 0");
                            }
                        }
                    } else {
                        // There are no win points, so the wallet alone must cover the full total.
                        if (wallet_balance > 0) {
                            if (wallet_balance >= totalAmount) {
                                if (checkNumberAmount()) {
                                    saveBidding("wallet");
                                }
                            } else {
                                displayMessage.displaySnackBarLong(rlRoot, "Your wallet points is less than total bid points.");
                            }
                        } else {
                            displayMessage.displaySnackBarLong(rlRoot, "Your wallet points is 0");
                        }
                    }
                } else {
                    // Reached when no amount field in a visible section holds points.
                    displayMessage.displaySnackBarLong(rlRoot, "Please add atleast one bid");
                }

            }
        });
        // Tapping either balance label reloads both balances and commission from the server,
        // replacing any locally adjusted values.
        txtWalletBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBalance();
            }
        });
        txtWinAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBalance();
            }
        });
    }

    /**
     * Binds the eighty fields by id. Every other method that touches a field assumes this has
     * already run.
     */
    private void initializeEditText() {
        etTPN0 = findViewById(R.id.etTPN0);
        etTPN1 = findViewById(R.id.etTPN1);
        etTPN2 = findViewById(R.id.etTPN2);
        etTPN3 = findViewById(R.id.etTPN3);
        etTPN4 = findViewById(R.id.etTPN4);
        etTPN5 = findViewById(R.id.etTPN5);
        etTPN6 = findViewById(R.id.etTPN6);
        etTPN7 = findViewById(R.id.etTPN7);
        etTPN8 = findViewById(R.id.etTPN8);
        etTPN9 = findViewById(R.id.etTPN9);
        etDBN0 = findViewById(R.id.etDBN0);
        etDBN1 = findViewById(R.id.etDBN1);
        etDBN2 = findViewById(R.id.etDBN2);
        etDBN3 = findViewById(R.id.etDBN3);
        etDBN4 = findViewById(R.id.etDBN4);
        etDBN5 = findViewById(R.id.etDBN5);
        etDBN6 = findViewById(R.id.etDBN6);
        etDBN7 = findViewById(R.id.etDBN7);
        etDBN8 = findViewById(R.id.etDBN8);
        etDBN9 = findViewById(R.id.etDBN9);
        etDIN0 = findViewById(R.id.etDIN0);
        etDIN1 = findViewById(R.id.etDIN1);
        etDIN2 = findViewById(R.id.etDIN2);
        etDIN3 = findViewById(R.id.etDIN3);
        etDIN4 = findViewById(R.id.etDIN4);
        etDIN5 = findViewById(R.id.etDIN5);
        etDIN6 = findViewById(R.id.etDIN6);
        etDIN7 = findViewById(R.id.etDIN7);
        etDIN8 = findViewById(R.id.etDIN8);
        etDIN9 = findViewById(R.id.etDIN9);
        etHRN0 = findViewById(R.id.etHRN0);
        etHRN1 = findViewById(R.id.etHRN1);
        etHRN2 = findViewById(R.id.etHRN2);
        etHRN3 = findViewById(R.id.etHRN3);
        etHRN4 = findViewById(R.id.etHRN4);
        etHRN5 = findViewById(R.id.etHRN5);
        etHRN6 = findViewById(R.id.etHRN6);
        etHRN7 = findViewById(R.id.etHRN7);
        etHRN8 = findViewById(R.id.etHRN8);
        etHRN9 = findViewById(R.id.etHRN9);
        etTPA0 = findViewById(R.id.etTPA0);
        etTPA1 = findViewById(R.id.etTPA1);
        etTPA2 = findViewById(R.id.etTPA2);
        etTPA3 = findViewById(R.id.etTPA3);
        etTPA4 = findViewById(R.id.etTPA4);
        etTPA5 = findViewById(R.id.etTPA5);
        etTPA6 = findViewById(R.id.etTPA6);
        etTPA7 = findViewById(R.id.etTPA7);
        etTPA8 = findViewById(R.id.etTPA8);
        etTPA9 = findViewById(R.id.etTPA9);
        etDBA0 = findViewById(R.id.etDBA0);
        etDBA1 = findViewById(R.id.etDBA1);
        etDBA2 = findViewById(R.id.etDBA2);
        etDBA3 = findViewById(R.id.etDBA3);
        etDBA4 = findViewById(R.id.etDBA4);
        etDBA5 = findViewById(R.id.etDBA5);
        etDBA6 = findViewById(R.id.etDBA6);
        etDBA7 = findViewById(R.id.etDBA7);
        etDBA8 = findViewById(R.id.etDBA8);
        etDBA9 = findViewById(R.id.etDBA9);
        etDIA0 = findViewById(R.id.etDIA0);
        etDIA1 = findViewById(R.id.etDIA1);
        etDIA2 = findViewById(R.id.etDIA2);
        etDIA3 = findViewById(R.id.etDIA3);
        etDIA4 = findViewById(R.id.etDIA4);
        etDIA5 = findViewById(R.id.etDIA5);
        etDIA6 = findViewById(R.id.etDIA6);
        etDIA7 = findViewById(R.id.etDIA7);
        etDIA8 = findViewById(R.id.etDIA8);
        etDIA9 = findViewById(R.id.etDIA9);
        etHRA0 = findViewById(R.id.etHRA0);
        etHRA1 = findViewById(R.id.etHRA1);
        etHRA2 = findViewById(R.id.etHRA2);
        etHRA3 = findViewById(R.id.etHRA3);
        etHRA4 = findViewById(R.id.etHRA4);
        etHRA5 = findViewById(R.id.etHRA5);
        etHRA6 = findViewById(R.id.etHRA6);
        etHRA7 = findViewById(R.id.etHRA7);
        etHRA8 = findViewById(R.id.etHRA8);
        etHRA9 = findViewById(R.id.etHRA9);
    }

    /**
     * Registers this activity as the watcher on the fields listed, so typing in any of them runs
     * getTotalAmount. Fields not listed here are still cached by getTotalAmount, but only the next
     * time a registered field changes.
     */
    private void setAddChangeListner() {
        etTPN0.addTextChangedListener(this);
        etTPN1.addTextChangedListener(this);
        etTPN2.addTextChangedListener(this);
        etTPN3.addTextChangedListener(this);
        etTPN4.addTextChangedListener(this);
        etTPN5.addTextChangedListener(this);
        etTPN6.addTextChangedListener(this);
        etTPN7.addTextChangedListener(this);
        etTPN8.addTextChangedListener(this);
        etTPN9.addTextChangedListener(this);
        etDBN0.addTextChangedListener(this);
        etDBN1.addTextChangedListener(this);
        etDBN2.addTextChangedListener(this);
        etDBN3.addTextChangedListener(this);
        etDBN4.addTextChangedListener(this);
        etDBN5.addTextChangedListener(this);
        etDBN6.addTextChangedListener(this);
        etDBN7.addTextChangedListener(this);
        etDBN8.addTextChangedListener(this);
        etDBN9.addTextChangedListener(this);
        etTPA0.addTextChangedListener(this);
        etTPA1.addTextChangedListener(this);
        etTPA2.addTextChangedListener(this);
        etTPA3.addTextChangedListener(this);
        etTPA4.addTextChangedListener(this);
        etTPA5.addTextChangedListener(this);
        etTPA6.addTextChangedListener(this);
        etTPA7.addTextChangedListener(this);
        etTPA8.addTextChangedListener(this);
        etTPA9.addTextChangedListener(this);
        etDBA0.addTextChangedListener(this);
        etDBA1.addTextChangedListener(this);
        etDBA2.addTextChangedListener(this);
        etDBA3.addTextChangedListener(this);
        etDBA4.addTextChangedListener(this);
        etDBA5.addTextChangedListener(this);
        etDBA6.addTextChangedListener(this);
        etDBA7.addTextChangedListener(this);
        etDBA8.addTextChangedListener(this);
        etDBA9.addTextChangedListener(this);
        etDIA0.addTextChangedListener(this);
        etDIA1.addTextChangedListener(this);
        etDIA2.addTextChangedListener(this);
        etDIA3.addTextChangedListener(this);
        etDIA4.addTextChangedListener(this);
        etDIA5.addTextChangedListener(this);
        etDIA6.addTextChangedListener(this);
        etDIA7.addTextChangedListener(this);
        etDIA8.addTextChangedListener(this);
        etDIA9.addTextChangedListener(this);
        etHRA0.addTextChangedListener(this);
        etHRA1.addTextChangedListener(this);
        etHRA2.addTextChangedListener(this);
        etHRA3.addTextChangedListener(this);
        etHRA4.addTextChangedListener(this);
        etHRA5.addTextChangedListener(this);
        etHRA6.addTextChangedListener(this);
        etHRA7.addTextChangedListener(this);
        etHRA8.addTextChangedListener(this);
        etHRA9.addTextChangedListener(this);
    }

    /**
     * Builds the forty rows with an empty cached number and amount. The cache stays empty until
     * getTotalAmount first copies field text, so a check run before any typing sees every row as
     * empty.
     */
    private void initialSetData() {
        etNumberAmount.add(new NumberAmountModel(etTPN0, etTPA0, "", ""));
        etNumberAmount.add(new NumberAmountModel(etTPN1, etTPA1, "", ""));
        etNumberAmount.add(new NumberAmountModel(etTPN2, etTPA2, "", ""));
        etNumberAmount.add(new NumberAmountModel(etTPN3, etTPA3, "", ""));
        etNumberAmount.add(new NumberAmountModel(etTPN4, etTPA4, "", ""));
        etNumberAmount.add(new NumberAmountModel(etTPN5, etTPA5, "", ""));
        etNumberAmount.add(new NumberAmountModel(etTPN6, etTPA6, "", ""));
        etNumberAmount.add(new NumberAmountModel(etTPN7, etTPA7, "", ""));
        etNumberAmount.add(new NumberAmountModel(etTPN8, etTPA8, "", ""));
        etNumberAmount.add(new NumberAmountModel(etTPN9, etTPA9, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDBN0, etDBA0, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDBN1, etDBA1, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDBN2, etDBA2, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDBN3, etDBA3, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDBN4, etDBA4, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDBN5, etDBA5, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDBN6, etDBA6, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDBN7, etDBA7, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDBN8, etDBA8, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDBN9, etDBA9, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDIN0, etDIA0, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDIN1, etDIA1, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDIN2, etDIA2, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDIN3, etDIA3, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDIN4, etDIA4, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDIN5, etDIA5, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDIN6, etDIA6, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDIN7, etDIA7, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDIN8, etDIA8, "", ""));
        etNumberAmount.add(new NumberAmountModel(etDIN9, etDIA9, "", ""));
        etNumberAmount.add(new NumberAmountModel(etHRN0, etHRA0, "", ""));
        etNumberAmount.add(new NumberAmountModel(etHRN1, etHRA1, "", ""));
        etNumberAmount.add(new NumberAmountModel(etHRN2, etHRA2, "", ""));
        etNumberAmount.add(new NumberAmountModel(etHRN3, etHRA3, "", ""));
        etNumberAmount.add(new NumberAmountModel(etHRN4, etHRA4, "", ""));
        etNumberAmount.add(new NumberAmountModel(etHRN5, etHRA5, "", ""));
        etNumberAmount.add(new NumberAmountModel(etHRN6, etHRA6, "", ""));
        etNumberAmount.add(new NumberAmountModel(etHRN7, etHRA7, "", ""));
        etNumberAmount.add(new NumberAmountModel(etHRN8, etHRA8, "", ""));
        etNumberAmount.add(new NumberAmountModel(etHRN9, etHRA9, "", ""));
    }

    /**
     * Each setText call fires onTextChanged on the registered fields, so getTotalAmount reruns as
     * the fields clear and ends with totalAmount 0 once all amount fields are empty.
     */
    private void emptyEditText() {
        etTPN0.setText("");
        etTPN1.setText("");
        etTPN2.setText("");
        etTPN3.setText("");
        etTPN4.setText("");
        etTPN5.setText("");
        etTPN6.setText("");
        etTPN7.setText("");
        etTPN8.setText("");
        etTPN9.setText("");
        etDBN0.setText("");
        etDBN1.setText("");
        etDBN2.setText("");
        etDBN3.setText("");
        etDBN4.setText("");
        etDBN5.setText("");
        etDBN6.setText("");
        etDBN7.setText("");
        etDBN8.setText("");
        etDBN9.setText("");
        etTPA0.setText("");
        etTPA1.setText("");
        etTPA2.setText("");
        etTPA3.setText("");
        etTPA4.setText("");
        etTPA5.setText("");
        etTPA6.setText("");
        etTPA7.setText("");
        etTPA8.setText("");
        etTPA9.setText("");
        etDBA0.setText("");
        etDBA1.setText("");
        etDBA2.setText("");
        etDBA3.setText("");
        etDBA4.setText("");
        etDBA5.setText("");
        etDBA6.setText("");
        etDBA7.setText("");
        etDBA8.setText("");
        etDBA9.setText("");
        etDIA0.setText("");
        etDIA1.setText("");
        etDIA2.setText("");
        etDIA3.setText("");
        etDIA4.setText("");
        etDIA5.setText("");
        etDIA6.setText("");
        etDIA7.setText("");
        etDIA8.setText("");
        etDIA9.setText("");
        etHRA0.setText("");
        etHRA1.setText("");
        etHRA2.setText("");
        etHRA3.setText("");
        etHRA4.setText("");
        etHRA5.setText("");
        etHRA6.setText("");
        etHRA7.setText("");
        etHRA8.setText("");
        etHRA9.setText("");
    }

    /**
     * Validates the visible sections in order and stops at the first bad row, showing one message
     * and returning false. It reads the values cached by the last getTotalAmount rather than the
     * fields themselves. Rows with both values empty match no branch and are skipped in every
     * section.
     */
    private boolean checkNumberAmount() {
        boolean canSaveBid = true;
        // Reset on every call, so a partial array left by a failed check is simply rebuilt on the
        // next save.
        jsonBiddings = new JSONArray();
        // In the first section a row needs both values and a number of exactly three characters
        // that isNumberAvailable accepts. The tests run in that order, so a two-character number
        // with no points reports the length message, not the missing-points one.
        if (category.contains("1")) {
            for (int i = 0; i < 10; i++) {
                String num = ((NumberAmountModel) etNumberAmount.get(i)).getNumber();
                String amt = ((NumberAmountModel) etNumberAmount.get(i)).getAmount();
                if (num.isEmpty() && !amt.isEmpty()) {
                    displayMessage.displaySnackBarLong(rlRoot, "Please Enter Number");
                    canSaveBid = false;
                    break;
                } else if (!num.isEmpty() && num.length() != 3) {
                    displayMessage.displaySnackBarLong(rlRoot, "Please Enter 3 Digit Number(From 000 To 999)");
                    canSaveBid = false;
                    break;
                } else if (!num.isEmpty() && !databaseNumber.isNumberAvailable(num)) {
                    displayMessage.displaySnackBarLong(rlRoot, "Please Enter Correct Teenpatti Number");
                    canSaveBid = false;
                    break;
                } else if (!num.isEmpty() && amt.isEmpty()) {
                    displayMessage.displaySnackBarLong(rlRoot, "Please Enter Points");
                    canSaveBid = false;
                    break;
                } else if (!num.isEmpty() && !amt.isEmpty()) {
                    // A number already entered in this section has its points added to the
                    // existing entry instead of getting a second entry. The search looks only at
                    // entries with game_category 1, so the same number in another section stays
                    // separate.
                    boolean is_add = true;
                    try {
                        for (int p = 0; p < jsonBiddings.length(); p++) {
                            JSONObject jsonObjectBid = jsonBiddings.getJSONObject(p);
                            if (jsonObjectBid.getString("game_category").equals("1")) {
                                if (jsonObjectBid.getString("number").equals(num)) {
                                    // For example, rows 123 with 10 and 123 with 5 leave one entry
                                    // whose amount is the string 15. Amounts are stored as
                                    // strings, so each merge parses and reformats them.
                                    int old_amount = Integer.parseInt(jsonObjectBid.getString("amount"));
                                    int current_amount = Integer.parseInt(amt);
                                    String new_amount = String.valueOf(old_amount + current_amount);
                                    jsonObjectBid.put("amount", new_amount);
                                    is_add = false;
                                    break;
                                }
                            }
                        }
                        if (is_add) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("game_category", "1");
                            jsonObject.put("number", num);
                            jsonObject.put("amount", amt);
                            jsonBiddings.put(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Each later section is checked only while canSaveBid is still true, so one bad row in an
        // earlier section suppresses the messages for all later sections.
        if (canSaveBid) {
            if (category.contains("2")) {
                // The second section follows the first section's rules, except that the number
                // must be exactly two characters and no availability lookup is done.
                for (int i = 10; i < 20; i++) {
                    String num = ((NumberAmountModel) etNumberAmount.get(i)).getNumber();
                    String amt = ((NumberAmountModel) etNumberAmount.get(i)).getAmount();
                    if (num.isEmpty() && !amt.isEmpty()) {
                        displayMessage.displaySnackBarLong(rlRoot, "Please Enter Number");
                        canSaveBid = false;
                        break;
                    } else if (!num.isEmpty() && num.length() != 2) {
                        displayMessage.displaySnackBarLong(rlRoot, "Please Enter 2 Digit Number(From 00 To 99)");
                        canSaveBid = false;
                        break;
                    } else if (!num.isEmpty() && amt.isEmpty()) {
                        displayMessage.displaySnackBarLong(rlRoot, "Please Enter Points");
                        canSaveBid = false;
                        break;
                    } else if (!num.isEmpty() && !amt.isEmpty()) {
                        boolean is_add = true;
                        try {
                            for (int p = 0; p < jsonBiddings.length(); p++) {
                                JSONObject jsonObjectBid = jsonBiddings.getJSONObject(p);
                                if (jsonObjectBid.getString("game_category").equals("2")) {
                                    if (jsonObjectBid.getString("number").equals(num)) {
                                        int old_amount = Integer.parseInt(jsonObjectBid.getString("amount"));
                                        int current_amount = Integer.parseInt(amt);
                                        String new_amount = String.valueOf(old_amount + current_amount);
                                        jsonObjectBid.put("amount", new_amount);
                                        is_add = false;
                                        break;
                                    }
                                }
                            }
                            if (is_add) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("game_category", "2");
                                jsonObject.put("number", num);
                                jsonObject.put("amount", amt);
                                jsonBiddings.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        if (canSaveBid) {
            if (category.contains("3")) {
                // The third section adds every row that has both values and skips a row missing
                // either one. It shows no message and does not merge repeated numbers.
                for (int i = 20; i < 30; i++) {
                    String num = ((NumberAmountModel) etNumberAmount.get(i)).getNumber();
                    String amt = ((NumberAmountModel) etNumberAmount.get(i)).getAmount();
                    if (!num.isEmpty() && !amt.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("game_category", "3");
                            jsonObject.put("number", num);
                            jsonObject.put("amount", amt);
                            jsonBiddings.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        if (canSaveBid) {
            if (category.contains("4")) {
                // The fourth section is handled like the third, over indices 30-39.
                for (int i = 30; i < 40; i++) {
                    String num = ((NumberAmountModel) etNumberAmount.get(i)).getNumber();
                    String amt = ((NumberAmountModel) etNumberAmount.get(i)).getAmount();
                    if (!num.isEmpty() && !amt.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("game_category", "4");
                            jsonObject.put("number", num);
                            jsonObject.put("amount", amt);
                            jsonBiddings.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // true means jsonBiddings holds one entry per accepted row, with repeated numbers merged
        // in the first two sections only.
        return canSaveBid;
    }

    /**
     * Posts the bids built by checkNumberAmount together with the game id and time window from the
     * intent and the balances as held before any deduction. playFrom is win, wallet or win_wallet,
     * as chosen by the save handler.
     */
    private void saveBidding(final String playFrom) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameid", getIntent().getStringExtra("gameid"));
        params.put("endtime", getIntent().getStringExtra("endtime"));
        params.put("starttime", getIntent().getStringExtra("starttime"));
        // String.valueOf on a double gives a decimal form, for example 150.0 rather than 150.
        params.put("total_amount", String.valueOf(totalAmount));
        params.put("jsonBidding", jsonBiddings.toString());
        params.put("available_balance", String.valueOf(wallet_balance));
        params.put("available_win", String.valueOf(win_amount));
        // Each funding source sends its own fixed statement id. The split case sends both ids,
        // each with the share of the total charged to it.
        if (playFrom.equals("win")) {
            params.put("statementid", "15");
        } else if (playFrom.equals("wallet")) {
            params.put("statementid", "7");
        } else if (playFrom.equals("win_wallet")) {
            params.put("statementid_win", "15");
            params.put("total_amount_win", String.valueOf(win_amount));
            params.put("statementid_wallet", "7");
            params.put("total_amount_wallet", String.valueOf(remain_amount));
        }

        // The server's result string decides the outcome: -1, -2 and -4 show their messages, -3
        // logs the user out, and 1 applies the deduction. Any other value, or a reply that is not
        // valid JSON, shows the generic retry message.
        VolleyApi volleyApi = new VolleyApi(context, "https://bidding.example/app1/saveBidding/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if (result.equals("-1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Time Over!");
                    } else if (result.equals("-2")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You are unverified user.");
                    } else if (result.equals("-4")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Insufficient points in your wallet.");
                    } else if (result.equals("-3")) {
                        // -3 ends the session through sessionManager.logoutUser instead of showing
                        // a message; the dialog is still dismissed below.
                        sessionManager.logoutUser();
                    } else if (result.equals("1")) {
                        // Balances are deducted and saved to the session only once the server
                        // confirms the save, before emptyEditText resets the total; other results
                        // leave them as they were. Only updateBalance reloads them from the server.
                        if (playFrom.equals("win")) {
                            // For example, win 200 minus a total of 150 leaves 50 win points, and
                            // the wallet stays as it was.
                            win_amount = win_amount - totalAmount;
                            sessionManager.updateUserAmount(String.valueOf(wallet_balance), commission, String.valueOf(win_amount));
                            txtWalletBalance.setText(wallet_balance + " Points");
                            txtWinAmount.setText(win_amount + " Points");
                        } else if (playFrom.equals("wallet")) {
                            wallet_balance = wallet_balance - totalAmount;
                            sessionManager.updateUserAmount(String.valueOf(wallet_balance), commission, String.valueOf(win_amount));
                            txtWalletBalance.setText(wallet_balance + " Points");
                            txtWinAmount.setText(win_amount + " Points");
                        } else if (playFrom.equals("win_wallet")) {
                            // The split path used up all win points, so win drops to 0 and the
                            // wallet loses only the remainder; for example, wallet 80 minus 50
                            // leaves 30.
                            win_amount = 0;
                            wallet_balance = wallet_balance - remain_amount;
                            sessionManager.updateUserAmount(String.valueOf(wallet_balance), commission, String.valueOf(win_amount));
                            txtWalletBalance.setText(wallet_balance + " Points");
                            txtWinAmount.setText(win_amount + " Points");
                        }
                        displayMessage.displaySnackBarLong(rlRoot, "Successfully Saved Bidding.");
                        // Clearing the fields runs getTotalAmount again through the watcher, so
                        // the total label reads 0.0 Points before the next bid.
                        emptyEditText();
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Some issue found. Please try again.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Some issue found. Please try again.");
                }
                // Because it sits after the try-catch, the dialog is dismissed after every success
                // outcome, including a reply that fails to parse.
                progressDialog.dismiss();
            }

            // A failed request leaves the balances, the fields and jsonBiddings untouched, so the
            // user can press save again with the same rows.
            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        });
        // Called only after the listener is built, so both callbacks are in place when the request
        // is made.
        volleyApi.getResponse();
    }

    /**
     * Recomputes totalAmount from scratch by summing the amount text of every row in visible
     * sections, and copies both field texts into each row's cache for checkNumberAmount. Hidden
     * sections are neither summed nor cached, so their cache keeps whatever it held before.
     */
    private void getTotalAmount() {
        totalAmount = 0;
        if (category.contains("1")) {
            for (int i = 0; i < 10; i++) {
                String num = ((NumberAmountModel) etNumberAmount.get(i)).getEtNumber().getText().toString();
                String amt = ((NumberAmountModel) etNumberAmount.get(i)).getEtAmount().getText().toString();
                ((NumberAmountModel) etNumberAmount.get(i)).setNumber(num);
                ((NumberAmountModel) etNumberAmount.get(i)).setAmount(amt);
                // Empty amounts are skipped; for example, amounts 10, empty and 25 give 35.0.
                if (!amt.isEmpty()) {
                    totalAmount = totalAmount + Double.parseDouble(amt);
                }
            }
        }
        if (category.contains("2")) {
            for (int i = 10; i < 20; i++) {
                String num = ((NumberAmountModel) etNumberAmount.get(i)).getEtNumber().getText().toString();
                String amt = ((NumberAmountModel) etNumberAmount.get(i)).getEtAmount().getText().toString();
                ((NumberAmountModel) etNumberAmount.get(i)).setNumber(num);
                ((NumberAmountModel) etNumberAmount.get(i)).setAmount(amt);
                if (!amt.isEmpty()) {
                    totalAmount = totalAmount + Double.parseDouble(amt);
                }
            }
        }
        if (category.contains("3")) {
            for (int i = 20; i < 30; i++) {
                String num = ((NumberAmountModel) etNumberAmount.get(i)).getEtNumber().getText().toString();
                String amt = ((NumberAmountModel) etNumberAmount.get(i)).getEtAmount().getText().toString();
                ((NumberAmountModel) etNumberAmount.get(i)).setNumber(num);
                ((NumberAmountModel) etNumberAmount.get(i)).setAmount(amt);
                if (!amt.isEmpty()) {
                    totalAmount = totalAmount + Double.parseDouble(amt);
                }
            }
        }
        if (category.contains("4")) {
            for (int i = 30; i < 40; i++) {
                String num = ((NumberAmountModel) etNumberAmount.get(i)).getEtNumber().getText().toString();
                String amt = ((NumberAmountModel) etNumberAmount.get(i)).getEtAmount().getText().toString();
                ((NumberAmountModel) etNumberAmount.get(i)).setNumber(num);
                ((NumberAmountModel) etNumberAmount.get(i)).setAmount(amt);
                if (!amt.isEmpty()) {
                    totalAmount = totalAmount + Double.parseDouble(amt);
                }
            }
        }
        // Concatenating a double produces a decimal label, for example 35.0 Points.
        txtTotalAmount.setText(totalAmount + " Points");
    }

    /**
     * Reloads the wallet, commission and win points from the server, with no request parameters,
     * and pushes them into both the fields and the session.
     */
    private void updateBalance() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        VolleyApi volleyApi = new VolleyApi(context, "https://bidding.example/app1/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // wallet and win_amount arrive as strings and are parsed to doubles, so the
                    // labels show a decimal form such as 120.0 Points.
                    if (result.equals("1")) {
                        wallet_balance = Double.parseDouble(jsonObject.getString("wallet"));
                        commission = jsonObject.getString("commission");
                        win_amount = Double.parseDouble(jsonObject.getString("win_amount"));
                        sessionManager.updateUserAmount(String.valueOf(wallet_balance), commission, String.valueOf(win_amount));
                        txtWalletBalance.setText(wallet_balance + " Points");
                        txtWinAmount.setText(win_amount + " Points");
                    } else {
                        // Any result other than 1 logs the user out rather than showing a message.
                        sessionManager.logoutUser();
                    }
                } catch (JSONException e) {
                    // A reply that fails to parse leaves the previous balances in place, and the
                    // dialog is still dismissed below.
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        });
        volleyApi.getResponse();
    }

    /**
     * The toolbar up arrow enabled in onCreate acts like the back button, and the item is still
     * passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty; only onTextChanged reacts to edits.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs on every character change in any registered field, so the total label updates as the
     * user types.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        getTotalAmount();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
