/*
 * Runs the wallet top-up screen. It first loads the balance and, unless a recent wallet request is
 * still cooling down, the server's list of payment types. Picking a type in selectPayType sets the
 * amount limits, payment_type and add_type, and shows one input path: wallet id, UTR number,
 * downloadable QR code, direct UPI, or an online gateway whose link comes from the server. UPI
 * payments start in makePayment and come back through onTransactionCompleted or onActivityResult,
 * which route on add_type to a server update or verify call. The shared
 * pa/pn/tr/am/reqid/payee_type fields must be filled before makePayment runs.
 */
package com.meltavex.kesarprouser.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.model.PaymentTypeModel;
import com.meltavex.kesarprouser.utils.CustomProgressDialog;
import com.meltavex.kesarprouser.utils.DisplayMessage;
import com.meltavex.kesarprouser.utils.HideKeyboard;
import com.meltavex.kesarprouser.utils.SessionManager;
import com.meltavex.kesarprouser.utils.VolleyApi;
import com.meltavex.kesarprouser.utils.VolleyResultListner;

import dev.shreyaspatil.easyupipayment.EasyUpiPayment;
import dev.shreyaspatil.easyupipayment.listener.PaymentStatusListener;
import dev.shreyaspatil.easyupipayment.model.PaymentApp;
import dev.shreyaspatil.easyupipayment.model.TransactionDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the EasyUpiPayment status listener: makePayment registers this instance, so
 * onTransactionCompleted and onTransactionCancelled receive the outcome of every payment it
 * starts.
 */
public class WalletNewActivity extends BaseActivity implements PaymentStatusListener {

    /**
     * Set to the activity itself in onCreate and used by every network call, Glide load and
     * dialog, so none of the helpers below may run before onCreate has assigned it.
     */
    Context context;
    RelativeLayout rlRoot;
    AppCompatTextView txtWalletBalance,txtEnterAmtMsg,txtQrCode,txtVideo;
    DisplayMessage displayMessage;
    SessionManager sessionManager;
    /**
     * One shared dialog for every request; each flow shows it and must dismiss it on every branch,
     * so a response that skips a dismiss leaves it up until another flow dismisses it.
     */
    ProgressDialog progressDialog;
    AppCompatEditText etAmount,etUtrNo,etUtrNumberQrCode,etWalletId;
    AppCompatButton btn50,btn100,btn200,btn500,btnAddMoneyByOnline,btnAddMoneyByUpi,btnRemainTime;
    AppCompatImageView imgQrCodeStatic,imgQrCode;
    LinearLayout llWalletId,llQrCodeStatic,llUtrNo,llQrCode,llDescription;
    WebView wvMessage;
    /**
     * min_amount and max_amount come from the selected payment type in selectPayType. Both stay 0
     * until a type is picked, so every positive amount fails the inclusive range check until then.
     * wallet_time is the cooldown in minutes from getWalletData.
     */
    int min_amount=0,max_amount=0,wallet_time=0;
    /**
     * final_amount is re-read from etAmount on every button tap. payment_type holds the selected
     * type id as text, and add_type is the key that the payment callbacks route on. Its default
     * "0" selects the updateUpiRequest plus addInWalletByUpi branch.
     */
    String final_amount = "",payment_type="0",add_type = "0",copy_mobile_no = "",copy_qr_code = "",wallet_balance="0",video;
    /**
     * Kept only so that sessionManager.updateUserAmount can be called again with unchanged values
     * after the UTR paths change wallet_balance locally.
     */
    String commission="0",win_amount="0";
    /**
     * UPI payment parameters. pa, pn, tr, mc, tn and am feed the EasyUpiPayment builder in
     * makePayment. reqid from getParamsUpi is echoed to the update calls. payee_type chooses which
     * payment app makePayment targets.
     */
    String pa="",pn="",tr="",mc="",tn="",am="",cu="",reqid="",payee_type="";
    /**
     * The three ids come from the matching getParams call and are echoed to its verify call.
     * subuserid holds the last two digits of the user id. subamount holds the last two digits of
     * the entered amount and is compared with it.
     */
    String paycoonid,paydeerid,quintusid,subamount,subuserid;
    /**
     * Filled only when an add_type "2" payment type is selected. downloadQRCode fetches this
     * address.
     */
    String qr_code_url = "";
    /**
     * The adapter index of the highlighted payment type. -1 means no row shows the selected icon.
     */
    int selected_payment_type_position = -1;
    /**
     * Both the writers (addRequest and the UPI success handlers) and the readers (updateRemainTime
     * and updateRemainTimeUpi) use this pattern. Changing it makes timestamps already stored in
     * the session fail to parse.
     */
    SimpleDateFormat dateTimeformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
    ClipboardManager clipboardManager;
    /**
     * Kept in a field so that the close button's listener, created before the dialog exists, can
     * dismiss it later.
     */
    AlertDialog dialogQrUpi;

    RecyclerView rvPaymentType;
    /**
     * Raw list of PaymentTypeModel entries built by getWalletPayType. The adapter and
     * selectPayType cast each entry back on read.
     */
    ArrayList paymentTypeList;
    /**
     * countDownTimerQrWeb polls verifyQuintusRequest after a quintus payment.
     * countDownTimerRemainTime shows the wallet-request cooldown. onBackPressed cancels both.
     */
    CountDownTimer countDownTimerQrWeb, countDownTimerRemainTime;

    /**
     * checkPermissions picks one of these arrays by API level and passes it to requestPermissions
     * with request code 200.
     */
    private static String[] PERMISSIONS_ALL = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private static String[] PERMISSIONS_ALL_33 = {Manifest.permission.READ_MEDIA_IMAGES};


    /**
     * Finds the views, wires every button, and ends with updateBalance(true). That call starts the
     * chain that loads the balance, then the payment types or the cooldown countdown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Wallet");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = WalletNewActivity.this;
        // A single dialog instance shared by all requests below.
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);

        llDescription = findViewById(R.id.llDescription);
        wvMessage = findViewById(R.id.wvMessage);
        txtVideo = findViewById(R.id.txtVideo);
        txtVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the add_video address saved by updateBalance. The link stays hidden when
                // that address is empty.
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("url",video);
                context.startActivity(intent);
            }
        });

        // Used by the copy actions for the UPI id, the QR description and the mobile number.
        clipboardManager = (ClipboardManager) context.getSystemService( Context.CLIPBOARD_SERVICE);

        // Polls the payment verification every 30 seconds for up to 2 minutes
        countDownTimerQrWeb = new CountDownTimer(2 * 60 * 1000, 1000) {

            // The seconds part of the remaining time. For example, 90 400 ms left gives 90400 %
            // 60000 = 30400, and /1000 = 30, which triggers a poll. Ticks reading 0 or 30 seconds
            // start a poll.
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished % (1000 * 60) / 1000);
                if(seconds%30==0){
                    // This poll has no transaction details, so trans_ref and trans_id go out
                    // empty. Only the stored quintusid identifies the payment in the request.
                    verifyQuintusRequest("","");
                }
            }

            // Reached only if no verify call returned "1" and cancelled the timer within the two
            // minutes. It also dismisses the dialog that verifyQuintusRequest kept visible.
            public void onFinish() {
                displayMessage.displaySnackBarLong(rlRoot,"Payment order is unverified!");
                progressDialog.dismiss();
            }
        };

        txtEnterAmtMsg = findViewById(R.id.txtEnterAmtMsg);
        txtWalletBalance = findViewById(R.id.txtWalletBalance);
        etAmount = findViewById(R.id.etAmount);
        btn50 = findViewById(R.id.btn50);
        btn100 = findViewById(R.id.btn100);
        btn200 = findViewById(R.id.btn200);
        btn500 = findViewById(R.id.btn500);
        llWalletId = findViewById(R.id.llWalletId);
        etWalletId = findViewById(R.id.etWalletId);
        btnAddMoneyByUpi = findViewById(R.id.btnAddMoneyByUpi);
        btnAddMoneyByOnline = findViewById(R.id.btnAddMoneyByOnline);
        llQrCodeStatic = findViewById(R.id.llQrCodeStatic);
        imgQrCodeStatic = findViewById(R.id.imgQrCodeStatic);
        llUtrNo = findViewById(R.id.llUtrNo);
        etUtrNo = findViewById(R.id.etUtrNo);
        llQrCode = findViewById(R.id.llQrCode);
        imgQrCode = findViewById(R.id.imgQrCode);
        txtQrCode = findViewById(R.id.txtQrCode);
        etUtrNumberQrCode = findViewById(R.id.etUtrNumberQrCode);
        btnRemainTime = findViewById(R.id.btnRemainTime);

        rvPaymentType = findViewById(R.id.rvPaymentType);
        // Appended to by getWalletPayType and never cleared here, so each reload of the type list
        // adds to it.
        paymentTypeList = new ArrayList();

        // Last two digits of the user id, zero-padded
        subuserid = sessionManager.getUserDetails().get("id");
        // For example, id "1234" becomes "34".
        if(subuserid.length()>2) {
            subuserid = subuserid.substring(subuserid.length() - 2);
        }
        // For example, id "7" becomes "07", so the suffix is always two characters and matches the
        // two-character subamount check in the UPI buttons.
        if(subuserid.length()<2){
            subuserid = "0"+subuserid;
        }

        // The labels use the suffix as the base amount. With "34", the buttons read "+ 34", "+
        // 134", "+ 234" and "+ 534 Pts". parseInt drops a leading zero, so "07" gives "+ 107".
        txtEnterAmtMsg.setText("Add Minimum Point "+subuserid);
        btn50.setText("+ "+subuserid+" Pts");
        btn100.setText("+ "+(Integer.parseInt(subuserid)+100)+" Pts");
        btn200.setText("+ "+(Integer.parseInt(subuserid)+200)+" Pts");
        btn500.setText("+ "+(Integer.parseInt(subuserid)+500)+" Pts");

        // Tapping the balance refreshes it with is_data false, so getWalletPayType is not called
        // again and the type list is not appended a second time.
        txtWalletBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBalance(false);
            }
        });

        btn50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills in the bare suffix as the amount, for example 34.
                etAmount.setText(String.valueOf(Integer.parseInt(subuserid)));
            }
        });
        btn100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding 100 (or 200 or 500 below) keeps the last two digits equal to the user's
                // suffix. For example, 34 + 100 = 134, which passes the suffix check in the UPI
                // buttons.
                etAmount.setText(String.valueOf(Integer.parseInt(subuserid)+100));
            }
        });
        btn200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAmount.setText(String.valueOf(Integer.parseInt(subuserid)+200));
            }
        });
        btn500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAmount.setText(String.valueOf(Integer.parseInt(subuserid)+500));
            }
        });

        // Wallet-id request path. Checks run in order: the amount is not empty, is greater than 0,
        // lies in min_amount..max_amount inclusive, and the wallet id has exactly 10 characters.
        // Only then is addRequest called. The first failing check puts the error on its field.
        findViewById(R.id.btnAddMoneyByWallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final_amount = etAmount.getText().toString();
                String wallet_id = etWalletId.getText().toString();

                if(!final_amount.isEmpty()) {
                    if(Integer.parseInt(final_amount)>0) {
                        // Both bounds are inclusive. With min 100 and max 5000, the amounts 100
                        // and 5000 pass and 99 fails.
                        if(Integer.parseInt(final_amount)>=min_amount && Integer.parseInt(final_amount)<=max_amount) {
                            if(wallet_id.length()==10) {
                                addRequest(wallet_id);
                            }else{
                                etWalletId.setError("Enter 10 digit wallet id");
                                etWalletId.requestFocus();
                            }
                        }else {
                            displayMessage.displaySnackBarLong(rlRoot,"Enter points between ₹ "+min_amount+" to ₹ "+max_amount);
                        }
                    }else {
                        etAmount.setError("Enter Points must be greater than Rs. 0");
                        etAmount.requestFocus();
                    }
                }else {
                    etAmount.setError("Enter Points");
                    etAmount.requestFocus();
                }
            }
        });

        // Online gateway path. After the same amount checks, it dispatches on the payment_type id
        // set by selectPayType: 24, 25, 26 and 29 each fetch their own gateway parameters. For 31
        // no branch body runs, so the tap has no effect.
        btnAddMoneyByOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final_amount = etAmount.getText().toString();

                if(!final_amount.isEmpty()) {
                    if(Integer.parseInt(final_amount)>0) {
                        if(Integer.parseInt(final_amount)>=min_amount && Integer.parseInt(final_amount)<=max_amount) {

                            if (payment_type.equalsIgnoreCase("24")) {
                                getParamsUpiGateway();
                            } else if (payment_type.equalsIgnoreCase("25")) {
                                getParamsPaycoon();
                            }else if (payment_type.equalsIgnoreCase("26")) {
                                getParamsPaydeer();
                            }else if (payment_type.equalsIgnoreCase("29")) {
                                getParamsQuintus();
                            }else if (payment_type.equalsIgnoreCase("31")) {

                            }

                        }else {
                            displayMessage.displaySnackBarLong(rlRoot,"Enter points between ₹ "+min_amount+" to ₹ "+max_amount);
                        }
                    }else {
                        etAmount.setError("Enter Points must be greater than Rs. 0");
                        etAmount.requestFocus();
                    }
                }else {
                    etAmount.setError("Enter Points");
                    etAmount.requestFocus();
                }
            }
        });

        // Direct UPI path. Unlike the other buttons, it does not check min_amount or max_amount.
        // Instead, the amount's last two digits must equal subuserid before getParamsUpi runs.
        btnAddMoneyByUpi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HideKeyboard(WalletNewActivity.this);
                final_amount = etAmount.getText().toString();

                if(!final_amount.isEmpty()) {
                    if(Integer.parseInt(final_amount)>0) {

                        // For example, "1534" gives subamount "34", which matches suffix "34".
                        // "15" is used whole. "7" stays "7" and cannot equal a two-character
                        // suffix such as "07".
                        if(final_amount.length()>2){
                            subamount = final_amount.substring(final_amount.length()-2);
                        }else {
                            subamount = final_amount;
                        }

                        if(subamount.equals(subuserid)) {
                                getParamsUpi();
                        }else {
                            etAmount.setError("कृपया वो पॉइंट्स एंटर करे जिसके आखिरी में "+subuserid+" हो।");
                            etAmount.requestFocus();
                        }
                    }else {
                        etAmount.setError("Enter Points must be greater than Rs. 0");
                        etAmount.requestFocus();
                    }
                }else {
                    etAmount.setError("Enter Points");
                    etAmount.requestFocus();
                }
            }
        });

        // Static QR path. It applies the same suffix rule as the UPI button, then decodes the QR
        // image already shown in imgQrCodeStatic instead of asking the server for parameters.
        findViewById(R.id.btnScanQrCodeStatic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final_amount = etAmount.getText().toString();

                if(!final_amount.isEmpty()) {
                    if(Integer.parseInt(final_amount)>0) {
                        if(final_amount.length()>2){
                            subamount = final_amount.substring(final_amount.length()-2);
                        }else {
                            subamount = final_amount;
                        }

                        if(subamount.equals(subuserid)) {
                            scanQrUpi();
                        }else {
                            etAmount.setError("कृपया वो पॉइंट्स एंटर करे जिसके आखिरी में "+subuserid+" हो।");
                            etAmount.requestFocus();
                        }

                    }else {
                        etAmount.setError("Enter Points must be greater than Rs. 0");
                        etAmount.requestFocus();
                    }
                }else {
                    etAmount.setError("Enter Points");
                    etAmount.requestFocus();
                }
            }
        });

        // UTR path for the layout shown by payment type 30. The amount must be in range and the
        // UTR must have exactly 12 characters before addInWalletByUtr sends both.
        findViewById(R.id.btnAddMoneyByUtr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final_amount = etAmount.getText().toString();
                String utr_no = etUtrNo.getText().toString();

                if(!final_amount.isEmpty()) {
                    if(Integer.parseInt(final_amount)>0) {
                        if(Integer.parseInt(final_amount)>=min_amount && Integer.parseInt(final_amount)<=max_amount) {
                            if(utr_no.length()==12) {
                                addInWalletByUtr(utr_no);
                            }else{
                                etUtrNo.setError("Enter 12 digit UTR Number");
                                etUtrNo.requestFocus();
                            }
                        }else {
                            displayMessage.displaySnackBarLong(rlRoot,"Enter points between ₹ "+min_amount+" to ₹ "+max_amount);
                        }
                    }else {
                        etAmount.setError("Enter Points must be greater than Rs. 0");
                        etAmount.requestFocus();
                    }
                }else {
                    etAmount.setError("Enter Points");
                    etAmount.requestFocus();
                }
            }
        });

        // Saving the QR image needs storage or media permission first. checkPermissions either
        // downloads at once or asks for permission, and the grant callback then downloads.
        findViewById(R.id.btnDownloadQrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions();
            }
        });

        // copy_qr_code is the selected type's description, set in selectPayType. It is empty until
        // a type is chosen, so the tap does nothing then.
        findViewById(R.id.llCopyQrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!copy_qr_code.equals("")){
                    ClipData clipData = ClipData.newPlainText("Copied UPI ID",copy_qr_code);
                    clipboardManager.setPrimaryClip(clipData);
                    displayMessage.displayToastLong(context,"Copied UPI ID");
                }
            }
        });

        // QR UTR submission checks only that the UTR has 12 characters. No amount is read or sent
        // on this path.
        findViewById(R.id.btnSendUtrNumberQrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String utr_no = etUtrNumberQrCode.getText().toString();

                if(utr_no.length()==12) {
                    addInWalletByUtrQrCode(utr_no);
                }else{
                    etUtrNumberQrCode.setError("Enter Correct UTR Number");
                    etUtrNumberQrCode.requestFocus();
                }
            }
        });

        // Starts the load chain: the balance, then getWalletPayType because is_data is true.
        updateBalance(true);
    }

    /**
     * Fetches balance, commission, winnings and the optional notice video and message, then stores
     * them in the session. When is_data is true, a successful response chains into
     * getWalletPayType. Any result other than "1" logs the user out.
     */
    private void updateBalance(boolean is_data) {

        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any result other than "1", including a missing or failed session on the
                    // server side, logs the user out through sessionManager.
                    if(jsonObject.getString("result").equals("1")){

                        video = jsonObject.getString("add_video");
                        String message = jsonObject.getString("add_message");

                        // The description block appears when at least one of video or message is
                        // non-empty. Each empty part is then hidden on its own: the video link
                        // when there is no video, the WebView when there is no message.
                        if(!video.equals("") || !message.equals("")){

                            if(video.equals("")){
                                txtVideo.setVisibility(View.GONE);
                            }

                            if(message.equals("")){
                                wvMessage.setVisibility(View.GONE);
                            }else{
                                // The server's message is placed as raw HTML inside a
                                // left-scrolling marquee. A null base URL means relative links in
                                // it have no base to resolve against.
                                wvMessage.loadDataWithBaseURL(null,"<html><body><MARQUEE direction=\"left\">"+message+"</MARQUEE></body></html>","text/html","utf-8",null);
                            }
                            llDescription.setVisibility(View.VISIBLE);
                        }

                        // The three amounts are saved to the session as strings, and the balance
                        // is shown with a "Points" suffix.
                        wallet_balance = jsonObject.getString("wallet");
                        commission = jsonObject.getString("commission");
                        win_amount = jsonObject.getString("win_amount");
                        sessionManager.updateUserAmount(wallet_balance,commission,win_amount);
                        txtWalletBalance.setText(wallet_balance+" Points");

                        // Only the initial load and the cooldown-expiry reload pass true, so only
                        // they rebuild the type list.
                        if(is_data) {
                            getWalletPayType();
                        }
                    }
                    else {
                        sessionManager.logoutUser();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after both the success and the JSONException paths, so the dialog closes
                // even when parsing fails.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot,error);
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Loads wallet_time and, if no wallet request is stored in the session, the payment types into
     * paymentTypeList. Otherwise it hands off to updateRemainTime, which reloads this list once
     * the cooldown has passed.
     */
    private void getWalletPayType() {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        VolleyApi volleyApi = new VolleyApi(context, "https://app.example/user/getWalletData/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The cooldown length in minutes. It is used by updateRemainTime and by the
                    // "-4" messages in addRequest, updateUpiRequestQr and addInWalletByUpi.
                    wallet_time = Integer.parseInt(jsonObject.getString("wallet_time"));

                    String time_wallet_request = sessionManager.getUserDetails().get("time_wallet_request");

                    // An empty time_wallet_request means no cooldown is pending. addRequest stores
                    // it, and updateRemainTime clears it when the cooldown ends.
                    if(time_wallet_request.equals("")) {

                        JSONArray jsonArrayPayType = jsonObject.getJSONArray("pay_type");

                        for (int i=0;i<jsonArrayPayType.length();i++){
                            JSONObject jsonObjectPayType = jsonArrayPayType.getJSONObject(i);

                            // Each server entry maps field by field into the model in this fixed
                            // argument order. A missing key throws, and the catch below shows
                            // "Something went wrong."
                            PaymentTypeModel paymentTypeModel = new PaymentTypeModel(jsonObjectPayType.getString("id"),jsonObjectPayType.getString("image"),jsonObjectPayType.getString("description"),jsonObjectPayType.getString("payment_type"),jsonObjectPayType.getString("comment"),jsonObjectPayType.getString("min_amount"),jsonObjectPayType.getString("limit_amount"),jsonObjectPayType.getString("charges"),jsonObjectPayType.getString("add_type"),jsonObjectPayType.getString("mobile_no"));
                            paymentTypeList.add(paymentTypeModel);

                            // The adapter is recreated and set on every loop pass. It reads
                            // paymentTypeList directly, so the last one set shows every entry
                            // added so far.
                            PaymentTypeAdapter paymentTypeAdapter = new PaymentTypeAdapter();
                            rvPaymentType.setAdapter(paymentTypeAdapter);
                        }
                    }else {
                        updateRemainTime();
                    }

                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot,error);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Sends a wallet-id top-up request with statementid "1". On result "1" it records the request
     * time that starts the wallet cooldown, then opens HomeActivity. Other codes: "-1" rejected,
     * "-2" unverified, "-3" logout, "-4" cooldown still running.
     */
    private void addRequest(String walletid) {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // Parsing and re-printing the amount strips leading zeros. For example, "0150" is sent as
        // "150".
        params.put("amount",String.valueOf(Integer.parseInt(final_amount)));
        params.put("payment_type",payment_type);
        params.put("statementid","1");
        params.put("walletid",walletid);
        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/saveAddMoneyRequest/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if(result.equals("1")){
                        displayMessage.displayToastLong(context,"Successfully send request");

                        // Stored in the shared dd/MM/yyyy HH:mm:ss format. On the next visit,
                        // getWalletPayType sees it and updateRemainTime turns it into a countdown.
                        String dateTime = dateTimeformat.format(new Date());
                        sessionManager.updateRequestWalletTime(dateTime);
                        progressDialog.dismiss();
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);

                    }else if(result.equals("-1")){
                        displayMessage.displaySnackBarLong(rlRoot,"Rejected request by admin");
                        progressDialog.dismiss();
                    }else if(result.equals("-2")){
                        displayMessage.displaySnackBarLong(rlRoot,"You are unverified user!");
                        progressDialog.dismiss();
                    }else if(result.equals("-3")){
                        progressDialog.dismiss();
                        sessionManager.logoutUser();
                    }else if(result.equals("-4")){
                        displayMessage.displaySnackBarLong(rlRoot,"You will request after complete "+wallet_time+" minutes");
                        progressDialog.dismiss();
                    }
                    else{
                        displayMessage.displayToastLong(context,"Some issue found. Please try again.");
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displayToastLong(context,"Some issue found. Please try again.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot,error);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    /**
     * This gateway opens UpigatewayActivity with the returned id and link instead of starting a
     * UPI payment here, so none of this activity's payment callbacks handle it.
     */
    private void getParamsUpiGateway() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("amount",String.valueOf(Integer.parseInt(final_amount)));
        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/getParamsDataUpigateway/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String result = jsonObjectData.getString("result");
                    if(result.equals("1")) {

                        JSONObject jsonObject = jsonObjectData.getJSONObject("params");

                        String upigatewayid = jsonObject.getString("upigatewayid");
                        String qr_link = jsonObject.getString("link");

                        Intent intent = new Intent(context, UpigatewayActivity.class);
                        intent.putExtra("upigatewayid",upigatewayid);
                        intent.putExtra("qr_link",qr_link);
                        startActivity(intent);

                        progressDialog.dismiss();

                    }else {
                        displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                        progressDialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot,error);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Fetches a payment link for this gateway, copies its query parameters into the shared UPI
     * fields, and starts makePayment. The later status callback sends it to verifyPaycoonRequest.
     */
    private void getParamsPaycoon() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("amount",String.valueOf(Integer.parseInt(final_amount)));
        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/getParamsDataPaycoon/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String result = jsonObjectData.getString("result");
                    if(result.equals("1")) {

                        JSONObject jsonObject = jsonObjectData.getJSONObject("params");
                        paycoonid = jsonObject.getString("paycoonid");

                        // Only the text after '?' is parsed. A link without '?' makes
                        // link_array[1] throw, and the catch shows "Something went wrong."
                        String all_link = jsonObject.getString("link");
                        String link_array[] =  all_link.split("\\?");
                        String params = link_array[1];
                        String key_value[] = params.split("&");
                        // For example, "x?pa=A&pn=B&am=10" sets pa "A", pn "B" and am "10". This
                        // version does not clear the fields first, so a key missing from the link
                        // keeps the value from an earlier payment.
                        for(int i=0;i<key_value.length;i++) {
                            String equal_to[] = key_value[i].split("=");
                            // Entries that do not split into exactly two parts are skipped. For
                            // example, "tn=a=b" gives three parts and "cu=" gives one.
                            if(equal_to.length==2) {
                                String value = equal_to[1];
                                if (key_value[i].startsWith("pa=")) {
                                    pa = value;
                                }else if (key_value[i].startsWith("pn=")) {
                                    pn = value;
                                }else if (key_value[i].startsWith("tr=")) {
                                    tr = value;
                                }else if (key_value[i].startsWith("tn=")) {
                                    tn = value;
                                }else if (key_value[i].startsWith("mc=")) {
                                    mc = value;
                                }else if (key_value[i].startsWith("am=")) {
                                    am = value;
                                }else if (key_value[i].startsWith("cu=")) {
                                    cu = value;
                                }
                            }
                        }

                        // These values route the later callback to verifyPaycoonRequest and make
                        // makePayment offer any UPI app (PaymentApp.ALL).
                        add_type = "paycoon";
                        payee_type = "paycoon";

                        makePayment();
                        progressDialog.dismiss();
                    }else {
                        displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                        progressDialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot,error);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Reports the gateway payment to the server with statementid "2". The callbacks call this for
     * success, failure and submitted alike, so the server's result decides the outcome: "1"
     * credited, "-4" unverified, anything else generic.
     */
    private void verifyPaycoonRequest(String trans_ref,String trans_id) {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("paycoonid",paycoonid);
        params.put("statementid","2");
        params.put("payment_type",payment_type);
        params.put("trans_ref",trans_ref);
        params.put("trans_id",trans_id);
        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/verifyPaymentFromPaycoon/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {

                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String result = jsonObjectData.getString("result");
                    if(result.equals("1")) {

                        progressDialog.dismiss();
                        displayMessage.displayToastLong(context,"Successfully Topup Wallet");
                        Intent intent = new Intent(context,HomeActivity.class);
                        startActivity(intent);

                    }else if(result.equals("-4")){
                        displayMessage.displaySnackBarLong(rlRoot,"Payment order is unverified!");
                        progressDialog.dismiss();
                    }else {
                        displayMessage.displayToastLong(context,"Some issue found. Please try again.");
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displayToastLong(context,"Some issue found. Please try again.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot,error);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Same flow as getParamsPaycoon, except the seven UPI fields are cleared before parsing. This
     * keeps a key absent from this link from reusing an earlier payment's value.
     */
    private void getParamsPaydeer() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("amount",String.valueOf(Integer.parseInt(final_amount)));
        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/getParamsDataPaydeer/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String result = jsonObjectData.getString("result");
                    if(result.equals("1")) {

                        JSONObject jsonObject = jsonObjectData.getJSONObject("params");
                        paydeerid = jsonObject.getString("paydeerid");

                        String contents = jsonObject.getString("link");

                        pa = "";
                        pn = "";
                        tr = "";
                        mc = "";
                        tn = "";
                        am = "";
                        cu = "";

                        String upi_array[] = contents.split("\\?");
                        String final_upi = upi_array[1];
                        String and_array[] = final_upi.split("&");
                        for (int i = 0; i < and_array.length; i++) {
                            String equal_array[] = and_array[i].split("=");
                            if (equal_array.length == 2) {
                                String value = equal_array[1];
                                if (and_array[i].startsWith("pa=")) {
                                    pa = value;
                                } else if (and_array[i].startsWith("pn=")) {
                                    pn = value;
                                } else if (and_array[i].startsWith("tr=")) {
                                    tr = value;
                                } else if (and_array[i].startsWith("tn=")) {
                                    tn = value;
                                } else if (and_array[i].startsWith("mc=")) {
                                    mc = value;
                                } else if (and_array[i].startsWith("am=")) {
                                    am = value;
                                } else if (and_array[i].startsWith("cu=")) {
                                    cu = value;
                                }
                            }
                        }

                        // A link without a payee name gets "Online Pay" so the payment request has
                        // a non-empty name.
                        if(pn.equals("")){
                            pn = "Online Pay";
                        }

                        add_type = "paydeer";
                        payee_type = "paydeer";

                        makePayment();
                        progressDialog.dismiss();
                    }else {
                        displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                        progressDialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot,error);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Verify call for the paydeerid gateway, with the same statementid "2" and the same result
     * codes as verifyPaycoonRequest.
     */
    private void verifyPaydeerRequest(String trans_ref,String trans_id) {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("paydeerid",paydeerid);
        params.put("statementid","2");
        params.put("payment_type",payment_type);
        params.put("trans_ref",trans_ref);
        params.put("trans_id",trans_id);
        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/verifyPaymentFromPaydeer/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {

                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String result = jsonObjectData.getString("result");
                    if(result.equals("1")) {

                        progressDialog.dismiss();
                        displayMessage.displayToastLong(context,"Successfully Topup Wallet");
                        Intent intent = new Intent(context,HomeActivity.class);
                        startActivity(intent);

                    }else if(result.equals("-4")){
                        displayMessage.displaySnackBarLong(rlRoot,"Payment order is unverified!");
                        progressDialog.dismiss();
                    }else {
                        displayMessage.displayToastLong(context,"Some issue found. Please try again.");
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displayToastLong(context,"Some issue found. Please try again.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot,error);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Like getParamsPaydeer, but it also accepts a link that is only a query string. Unlike the
     * other gateways it does not dismiss the dialog on success. It stays up until makePayment
     * fails, the user cancels, a verify succeeds, or the polling timer finishes.
     */
    private void getParamsQuintus() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("amount",String.valueOf(Integer.parseInt(final_amount)));
        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/getParamsDataQuintus/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String result = jsonObjectData.getString("result");
                    if(result.equals("1")) {

                        JSONObject jsonObject = jsonObjectData.getJSONObject("params");
                        quintusid = jsonObject.getString("quintusid");

                        String contents = jsonObject.getString("link");

                        pa = "";
                        pn = "";
                        tr = "";
                        mc = "";
                        tn = "";
                        am = "";
                        cu = "";

                        String and_array[];
                        // For example, "x?pa=A&am=10" and "pa=A&am=10" both yield pa "A" and am
                        // "10".
                        if(contents.contains("?")) {
                            String upi_array[] = contents.split("\\?");
                            String final_upi = upi_array[1];
                            and_array = final_upi.split("&");
                        }else{
                            and_array = contents.split("&");
                        }

                        for (int i = 0; i < and_array.length; i++) {
                            String equal_array[] = and_array[i].split("=");
                            if (equal_array.length == 2) {
                                String value = equal_array[1];
                                if (and_array[i].startsWith("pa=")) {
                                    pa = value;
                                } else if (and_array[i].startsWith("pn=")) {
                                    pn = value;
                                } else if (and_array[i].startsWith("tr=")) {
                                    tr = value;
                                } else if (and_array[i].startsWith("tn=")) {
                                    tn = value;
                                } else if (and_array[i].startsWith("mc=")) {
                                    mc = value;
                                } else if (and_array[i].startsWith("am=")) {
                                    am = value;
                                } else if (and_array[i].startsWith("cu=")) {
                                    cu = value;
                                }
                            }
                        }

                        if(pn.equals("")){
                            pn = "Online Pay";
                        }

                        add_type = "quintus";
                        payee_type = "quintus";

                        makePayment();
                    }else {
                        displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                        progressDialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot,error);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Called once per polling tick while countDownTimerQrWeb runs. Only result "1" has an effect.
     * Other results, parse errors and network errors are ignored, so polling continues until
     * success or the timer's onFinish.
     */
    private void verifyQuintusRequest(String trans_ref,String trans_id) {

        // Prevents repeated show() calls across polls, since the dialog is usually already visible
        // from the gateway flow.
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("quintusid",quintusid);
        params.put("statementid","2");
        params.put("payment_type",payment_type);
        params.put("trans_ref",trans_ref);
        params.put("trans_id",trans_id);

        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/verifyPaymentFromQuintus/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {

                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String result = jsonObjectData.getString("result");
                    if(result.equals("1")) {

                        // Stops further polls, so a later tick does not report success again or
                        // open HomeActivity a second time.
                        if(countDownTimerQrWeb!=null){
                            countDownTimerQrWeb.cancel();
                        }

                        progressDialog.dismiss();
                        displayMessage.displayToastLong(context,"Successfully Topup Wallet");
                        Intent intent = new Intent(context,HomeActivity.class);
                        startActivity(intent);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(String error) {

            }
        });
        volleyApi.getResponse();
    }

    /**
     * Handles a payment app's reply returned under request code 1001. It parses the raw response
     * text and routes on add_type with the same mapping as onTransactionCompleted: success gives
     * "1", success with a foreign reference gives "5", and anything else gives "4".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // A result code of 11 is accepted as well as RESULT_OK. Any other result code for 1001
            // does nothing.
            if (RESULT_OK == resultCode || resultCode == 11) {
                String status = "";
                String trans_id = "";
                String trans_ref = "";

                if (data != null) {
                    String responseText = data.getStringExtra("response");
                    // Shows the raw response text before parsing. If the text is null, the toast
                    // shows an empty message.
                    Toast.makeText(this, responseText, Toast.LENGTH_LONG).show();
                    if (responseText != null) {
                        // For example, "txnId=T1&Status=SUCCESS&txnRef=R1" gives status "success",
                        // trans_id "t1" and trans_ref "r1". Keys match case-insensitively, and
                        // values are lowercased.
                        String[] response = responseText.split("&");
                        for (int i = 0; i < response.length; i++) {
                            String[] equalStr = response[i].split("=");
                            // Uses >= 2, so "a=b=c" keeps only "b". Entries without '=' are
                            // ignored.
                            if (equalStr.length >= 2) {
                                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                                    status = equalStr[1].toLowerCase();
                                } else if (equalStr[0].toLowerCase().equals("txnId".toLowerCase())) {
                                    trans_id = equalStr[1].toLowerCase();
                                } else if (equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                                    trans_ref = equalStr[1].toLowerCase();
                                }
                            }
                        }

                        if (status.equals("success")) {
                            // tr is lowercased because the parsed reference was lowercased above.
                            // A reference that differs from the one sent in makePayment counts as
                            // status "5", not as success.
                            if (trans_ref.equals(tr.toLowerCase())) {
                                // add_type "0" first marks the request as done, then asks the
                                // server to credit it. Types "1" and "2" do both in one call.
                                // Gateway types verify, and quintus starts polling.
                                if (add_type.equals("0")) {
                                    updateUpiRequest("1");
                                    addInWalletByUpi(trans_ref, trans_id);
                                } else if (add_type.equals("1")) {
                                    updateUpiRequestNew("1", trans_ref, trans_id);
                                } else if (add_type.equals("2")) {
                                    updateUpiRequestQr("1", trans_ref, trans_id);
                                } else if (add_type.equals("paycoon")) {
                                    verifyPaycoonRequest(trans_ref, trans_id);
                                } else if (add_type.equals("paydeer")) {
                                    verifyPaydeerRequest(trans_ref, trans_id);
                                } else if (add_type.equals("quintus")) {
                                    countDownTimerQrWeb.start();
                                }
                            } else {
                                if (add_type.equals("0")) {
                                    updateUpiRequest("5");
                                } else if (add_type.equals("1")) {
                                    updateUpiRequestNew("5", trans_ref, trans_id);
                                } else if (add_type.equals("2")) {
                                    updateUpiRequestQr("5", trans_ref, trans_id);
                                } else if (add_type.equals("paycoon")) {
                                    verifyPaycoonRequest(trans_ref, trans_id);
                                } else if (add_type.equals("paydeer")) {
                                    verifyPaydeerRequest(trans_ref, trans_id);
                                } else if (add_type.equals("quintus")) {
                                    countDownTimerQrWeb.start();
                                }
                            }
                        } else {
                            if (add_type.equals("0")) {
                                updateUpiRequest("4");
                            } else if (add_type.equals("1")) {
                                updateUpiRequestNew("4", trans_ref, trans_id);
                            } else if (add_type.equals("2")) {
                                updateUpiRequestQr("4", trans_ref, trans_id);
                            } else if (add_type.equals("paycoon")) {
                                verifyPaycoonRequest(trans_ref, trans_id);
                            } else if (add_type.equals("paydeer")) {
                                verifyPaydeerRequest(trans_ref, trans_id);
                            } else if (add_type.equals("quintus")) {
                                countDownTimerQrWeb.start();
                            }
                        }
                    } else {
                        if (add_type.equals("0")) {
                            updateUpiRequest("4");
                        } else if (add_type.equals("1")) {
                            updateUpiRequestNew("4", trans_ref, trans_id);
                        } else if (add_type.equals("2")) {
                            updateUpiRequestQr("4", trans_ref, trans_id);
                        } else if (add_type.equals("paycoon")) {
                            verifyPaycoonRequest(trans_ref, trans_id);
                        } else if (add_type.equals("paydeer")) {
                            verifyPaydeerRequest(trans_ref, trans_id);
                        } else if (add_type.equals("quintus")) {
                            countDownTimerQrWeb.start();
                        }
                    }
                } else {
                    if (add_type.equals("0")) {
                        updateUpiRequest("4");
                    } else if (add_type.equals("1")) {
                        updateUpiRequestNew("4", trans_ref, trans_id);
                    } else if (add_type.equals("2")) {
                        updateUpiRequestQr("4", trans_ref, trans_id);
                    } else if (add_type.equals("paycoon")) {
                        verifyPaycoonRequest(trans_ref, trans_id);
                    } else if (add_type.equals("paydeer")) {
                        verifyPaydeerRequest(trans_ref, trans_id);
                    } else if (add_type.equals("quintus")) {
                        countDownTimerQrWeb.start();
                    }
                }
            }
        }
    }

    /**
     * Asks the server for UPI parameters for the entered amount and the current add_type. It
     * stores reqid and payee_type for the later update calls, copies the seven parameters into the
     * shared fields, and launches makePayment.
     */
    private void getParamsUpi() {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("add_type",add_type);
        params.put("amount",String.valueOf(Integer.parseInt(final_amount)));
        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/getParamsUpi/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String result = jsonObjectData.getString("result");
                    if(result.equals("1")) {

                        reqid = jsonObjectData.getString("reqid");
                        payee_type = jsonObjectData.getString("payee_type");

                        JSONObject jsonObject = jsonObjectData.getJSONObject("params");
                        pa = jsonObject.getString("pa");
                        pn = jsonObject.getString("pn");
                        tr = jsonObject.getString("tr");
                        mc = jsonObject.getString("mc");
                        tn = jsonObject.getString("tn");
                        am = jsonObject.getString("am");
                        cu = jsonObject.getString("cu");

                        makePayment();
                    }else {
                        // A result other than "1" means no parameters were returned, so no payment
                        // starts.
                        displayMessage.displaySnackBarLong(rlRoot,"UPI not found.");
                    }

                    // Dismissed after makePayment has started the payment, or after the "UPI not
                    // found." message.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot,error);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Reads UPI parameters from the QR bitmap shown in imgQrCodeStatic and starts makePayment with
     * the user's amount. The drawable must be a BitmapDrawable for the cast to succeed.
     */
    private void scanQrUpi() {

        Bitmap bMap = ((BitmapDrawable) imgQrCodeStatic.getDrawable()).getBitmap();
        int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
        //copy pixel data from the Bitmap into the 'intArray' array
        bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

        // ZXing takes the ARGB pixel array, converts it to luminance, binarizes it with
        // HybridBinarizer, and MultiFormatReader then tries each barcode format it supports.
        LuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        Reader reader = new MultiFormatReader();
        Result result = null;
        try {
            result = reader.decode(bitmap);

            // The text after '?' is split into key=value pairs. Any decoding or parsing exception,
            // including a pair without '=' or text without '?', ends the method in the empty
            // catch, and no payment starts.
            String all_link = result.getText();
            String link_array[] =  all_link.split("\\?");
            String params = link_array[1];
            String key_value[] = params.split("&");

            // "0" makes makePayment target PaymentApp.PHONE_PE, and the later callback has no
            // server reqid to report.
            payee_type = "0";

            for(int i=0;i<key_value.length;i++) {
                String equal_to[] = key_value[i].split("=");
                String value = equal_to[1];
                if (key_value[i].startsWith("pa=")) {
                    pa = value;
                }else if (key_value[i].startsWith("pn=")) {
                    pn = value;
                }else if (key_value[i].startsWith("am=")) {
                    // The QR's own am value is ignored. The amount is always the one typed by the
                    // user, normalised through parseInt.
                    am = String.valueOf(Integer.parseInt(final_amount));
                }else if (key_value[i].startsWith("cu=")) {
                    cu = value;
                }else if (key_value[i].startsWith("mc=")) {
                    mc = value;
                }
            }

            // tr is built from the current time in milliseconds, the user's referral value and the
            // amount, so repeated scans get different references. onActivityResult compares the
            // returned txnRef against this value.
            tn = "Payment Creation";
            tr = "DT"+System.currentTimeMillis()+"OR"+sessionManager.getUserDetails().get("ownreferal")+"A"+am; // your custom ref Id
            makePayment();
        } catch (Exception e) {
        }
    }

    /**
     * Starts a UPI payment through EasyUpiPayment with the shared fields. Its result arrives
     * asynchronously in onTransactionCompleted or onTransactionCancelled. Any builder or launch
     * error is turned into a message here instead of propagating.
     */
    private void makePayment() {

        try {
            String amt;
            // The amount is given two decimals when it has none. For example, "150" becomes
            // "150.00", while "150.5" is passed unchanged.
            if(!am.contains(".")){
                amt = am+".00";
            }else{
                amt = am;
            }

            PaymentApp paymentApp;
            // payee_type "1" targets PaymentApp.GOOGLE_PAY, the three gateway values allow any UPI
            // app, and every other value, including "0" from scanQrUpi, targets
            // PaymentApp.PHONE_PE.
            if(payee_type.equals("1")){
                paymentApp = PaymentApp.GOOGLE_PAY;
            }else if(payee_type.equals("paycoon") || payee_type.equals("paydeer") || payee_type.equals("quintus")){
                paymentApp = PaymentApp.ALL;
            }else{
                paymentApp = PaymentApp.PHONE_PE;
            }

            // The same tr is set as both transaction id and transaction reference, so either value
            // returned can be matched against it.
            EasyUpiPayment.Builder builder = new EasyUpiPayment.Builder(this)
                    .with(paymentApp)
                    .setPayeeVpa(pa)
                    .setPayeeName(pn)
                    .setTransactionId(tr)
                    .setTransactionRefId(tr)
                    .setPayeeMerchantCode(mc)
                    .setDescription(tn)
                    .setAmount(amt);
            EasyUpiPayment easyUpiPayment = builder.build();

            // The listener must be set before startPayment so the completion callbacks reach this
            // activity.
            easyUpiPayment.setPaymentStatusListener(this);
            easyUpiPayment.startPayment();
        }catch (Exception e){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            e.printStackTrace();
            // The exception text decides the message. When it contains "No UPI app", the message
            // names the app chosen above. Other errors show a generic message.
            if(e.toString().contains("No UPI app")){
                if(payee_type.equals("1")){
                    displayMessage.displaySnackBarLong(rlRoot,"Google pay is not installed in your device.");
                }else if(payee_type.equals("paycoon") || payee_type.equals("paydeer") || payee_type.equals("quintus")){
                    displayMessage.displaySnackBarLong(rlRoot,"Any UPI app is not installed in your device.");
                } else{
                    displayMessage.displaySnackBarLong(rlRoot,"Phonepe is not installed in your device.");
                }
            }else {
                displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
            }
        }
    }

    /**
     * Converts a null transaction id or reference into an empty string, then routes on add_type.
     * SUCCESS sends status "1", FAILURE "4" and SUBMITTED "5" for types "0", "1" and "2". The
     * gateway types go to their verify calls, and quintus starts polling, whatever the status.
     */
    @Override
    public void onTransactionCompleted(TransactionDetails transactionDetails) {
        String trans_id = "";
        String trans_ref = "";
        if(transactionDetails.getTransactionId()!=null){
            trans_id = transactionDetails.getTransactionId();
        }
        if(transactionDetails.getTransactionRefId()!=null) {
            trans_ref = transactionDetails.getTransactionRefId();
        }
        switch (transactionDetails.getTransactionStatus()) {
            case SUCCESS:
                if(add_type.equals("0")){
                    // For add_type "0", the status update is sent without waiting for its reply,
                    // and the credit request follows at once.
                    updateUpiRequest("1");
                    addInWalletByUpi(trans_ref,trans_id);
                }else if(add_type.equals("1")){
                    updateUpiRequestNew("1",trans_ref,trans_id);
                }else if(add_type.equals("2")){
                    updateUpiRequestQr("1",trans_ref,trans_id);
                }else if(add_type.equals("paycoon")){
                    verifyPaycoonRequest(trans_ref,trans_id);
                }else if(add_type.equals("paydeer")){
                    verifyPaydeerRequest(trans_ref,trans_id);
                }else if(add_type.equals("quintus")){
                    countDownTimerQrWeb.start();
                }
                break;
            case FAILURE:
                if(add_type.equals("0")){
                    updateUpiRequest("4");
                    Toast.makeText(this, "Add Points Failed", Toast.LENGTH_SHORT).show();
                }else if(add_type.equals("1")){
                    updateUpiRequestNew("4",trans_ref,trans_id);
                    Toast.makeText(this, "Add Points Failed", Toast.LENGTH_SHORT).show();
                }else if(add_type.equals("2")){
                    updateUpiRequestQr("4",trans_ref,trans_id);
                    Toast.makeText(this, "Add Points Failed", Toast.LENGTH_SHORT).show();
                }else if(add_type.equals("paycoon")){
                    verifyPaycoonRequest(trans_ref,trans_id);
                }else if(add_type.equals("paydeer")){
                    verifyPaydeerRequest(trans_ref,trans_id);
                }else if(add_type.equals("quintus")){
                    countDownTimerQrWeb.start();
                }
                break;
            case SUBMITTED:
                if(add_type.equals("0")){
                    updateUpiRequest("5");
                    Toast.makeText(this, "Add Points Unverify", Toast.LENGTH_SHORT).show();
                }else if(add_type.equals("1")){
                    updateUpiRequestNew("5",trans_ref,trans_id);
                    Toast.makeText(this, "Add Points Unverify", Toast.LENGTH_SHORT).show();
                }else if(add_type.equals("2")){
                    updateUpiRequestQr("5",trans_ref,trans_id);
                    Toast.makeText(this, "Add Points Unverify", Toast.LENGTH_SHORT).show();
                } else if(add_type.equals("paycoon")){
                    verifyPaycoonRequest(trans_ref,trans_id);
                }else if(add_type.equals("paydeer")){
                    verifyPaydeerRequest(trans_ref,trans_id);
                }else if(add_type.equals("quintus")){
                    countDownTimerQrWeb.start();
                }
                break;
        }
    }

    /**
     * The user closed the payment app without paying. The dialog is closed if it is still up, and
     * no server call is made.
     */
    @Override
    public void onTransactionCancelled() {
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        displayMessage.displaySnackBarLong(rlRoot,"Cancelled by user");
    }

    /**
     * Reports a status code for reqid and ignores the reply and any error. It shows no dialog, so
     * it can run alongside addInWalletByUpi.
     */
    private void updateUpiRequest(String status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("status",status);
        params.put("reqid",reqid);
        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/updateUpiRequest/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
            }

            @Override
            public void Error(String error) {
            }
        });
        volleyApi.getResponse();
    }

    /**
     * The parameters tr and ti shadow the fields. transaction_reference and transaction_id
     * therefore carry the values returned by the payment app, while pn, pa, payee_type and
     * add_type come from the fields.
     */
    private void updateUpiRequestNew(String status,String tr,String ti) {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put( "reqid", reqid);
        params.put( "status", status);
        params.put("payment_type",payment_type);
        params.put( "transaction_reference", tr);
        params.put( "transaction_id", ti);
        params.put( "payee_name", pn);
        params.put( "payee_vpa", pa);
        params.put( "payee_type", payee_type);
        params.put( "add_type", add_type);
        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/updateUpiRequestNew/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if(result.equals("1")) {
                        displayMessage.displayToastLong(context,"Payment added successfully, Reflection will in your wallet with in 20 mins.");
                        String dateTime = dateTimeformat.format(new Date());
                        // Starts the UPI cooldown. The next selection of a UPI type reads this
                        // value in selectPayType and shows updateRemainTimeUpi's countdown.
                        sessionManager.updateRequestUpiTime(dateTime);

                        Intent intent = new Intent(context,HomeActivity.class);
                        startActivity(intent);

                    }else {
                        displayMessage.displayToastLong(context,"Some issue found. Please try again.");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after the success, error-result and parse-failure paths alike.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot,error);
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Same as updateUpiRequestNew, but it identifies the payment by amount instead of reqid, since
     * the add_type "2" flow gets no reqid from the server. A "-4" result reports the wallet
     * cooldown.
     */
    private void updateUpiRequestQr(String status,String tr,String ti) {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put( "amount", am);
        params.put( "status", status);
        params.put("payment_type",payment_type);
        params.put( "transaction_reference", tr);
        params.put( "transaction_id", ti);
        params.put( "payee_name", pn);
        params.put( "payee_vpa", pa);
        params.put( "payee_type", payee_type);
        params.put( "add_type", add_type);
        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/updateUpiRequestQr/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if(result.equals("1")) {
                        displayMessage.displayToastLong(context,"Payment added successfully, Reflection will in your wallet with in 20 mins.");
                        String dateTime = dateTimeformat.format(new Date());
                        sessionManager.updateRequestUpiTime(dateTime);

                        Intent intent = new Intent(context,HomeActivity.class);
                        startActivity(intent);

                    }else if(result.equals("-4")){
                        displayMessage.displaySnackBarLong(rlRoot,"You will request after complete "+wallet_time+" minutes");
                    }
                    else{
                        displayMessage.displayToastLong(context,"Some issue found. Please try again.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot,error);
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Asks the server to credit the add_type "0" payment. orderid is the returned transaction
     * reference and paymentid the transaction id. It uses the same result codes as addRequest, and
     * success starts the UPI cooldown.
     */
    private void addInWalletByUpi(String orderid, String paymentid) {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // The amount sent is the typed amount, not am. For the flows that reach this method, am
        // was set from the server parameters.
        params.put("amount",String.valueOf(Integer.parseInt(final_amount)));
        params.put("statementid", "2");
        params.put("payment_type", payment_type);
        params.put("orderid",orderid);
        params.put("paymentid",paymentid);
        params.put( "reqid", reqid);
        params.put( "payee_name", pn);
        params.put( "payee_vpa", pa);
        params.put( "payee_type", payee_type);
        params.put( "add_type", add_type);
        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/addInWalletByUpi/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if(result.equals("1")){
                        displayMessage.displayToastLong(context,"Successfully Topup Wallet");
                        String dateTime = dateTimeformat.format(new Date());
                        sessionManager.updateRequestUpiTime(dateTime);

                        Intent intent = new Intent(context,HomeActivity.class);
                        startActivity(intent);
                    }else if(result.equals("-1")){
                        displayMessage.displaySnackBarLong(rlRoot,"Rejected request by admin");
                    }else if(result.equals("-2")){
                        displayMessage.displaySnackBarLong(rlRoot,"You are unverified user!");
                    }else if(result.equals("-3")){
                        sessionManager.logoutUser();
                    }else if(result.equals("-4")){
                        displayMessage.displaySnackBarLong(rlRoot,"You will request after complete "+wallet_time+" minutes");
                    }
                    else{
                        displayMessage.displayToastLong(context,"Some issue found. Please try again.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot,error);
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Submits a UTR with the typed amount for the selected payment type. "1" means credited, "0"
     * pending, "-1" the UTR was already used. Pending and credited both open HomeActivity.
     */
    private void addInWalletByUtr(String utr_number) {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("utr_number",utr_number);
        params.put("payment_type", payment_type);
        // Sent as typed, without the parseInt normalisation used by the other requests.
        params.put("payment_amount",final_amount);
        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/addInWalletByUtrNumber/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if(result.equals("1")){

                        // The local balance is increased by the credited amount parsed as doubles.
                        // For example, "100" plus "50" gives "150.0", which is then saved to the
                        // session.
                        wallet_balance = String.valueOf(Double.parseDouble(wallet_balance)+Double.parseDouble(jsonObject.getString("amount")));
                        sessionManager.updateUserAmount(wallet_balance,commission,win_amount);

                        displayMessage.displayToastLong(context,"Successfully Topup Wallet");
                        progressDialog.dismiss();
                        Intent intent = new Intent(context,HomeActivity.class);
                        startActivity(intent);

                    }else if(result.equals("0")){
                        displayMessage.displayToastLong(context,"Please wait. Your request is pending.");
                        progressDialog.dismiss();
                        Intent intent = new Intent(context,HomeActivity.class);
                        startActivity(intent);

                    }else if(result.equals("-1")) {
                        displayMessage.displayToastLong(context, "Already wallet topup by this UTR Number");
                        progressDialog.dismiss();
                    }else {
                        displayMessage.displayToastLong(context, "Something went wrong.");
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displayToastLong(context, "Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot,error);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Shows the selected type's QR image and its description (the UPI id) in a dialog. Tapping the
     * description copies it. Only the close button dismisses the dialog.
     */
    private void showDialogForQrUpi(PaymentTypeModel paymentTypeModel) {
        View view = getLayoutInflater().inflate(R.layout.dialog_qr_upi,null);
        AppCompatImageButton btnClose = view.findViewById(R.id.btnClose);
        AppCompatImageView imgQr = view.findViewById(R.id.imgQr);
        AppCompatTextView txtUpi = view.findViewById(R.id.txtUpi);

        // Image values not starting with "http" are treated as paths on the app's server and
        // prefixed with its base address.
        if(paymentTypeModel.getImage().startsWith("http")){
            Glide.with(context).load(paymentTypeModel.getImage()).into(imgQr);
        }else {
            Glide.with(context).load("https://app.example/" + paymentTypeModel.getImage()).into(imgQr);
        }

        txtUpi.setText(paymentTypeModel.getDescription());

        txtUpi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipData clipData = ClipData.newPlainText("Copied UPI ID",paymentTypeModel.getDescription());
                clipboardManager.setPrimaryClip(clipData);
                displayMessage.displayToastLong(context,"Copied UPI ID");
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogQrUpi.isShowing()){
                    dialogQrUpi.dismiss();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // With cancelable false, back presses and outside taps do not close the dialog, so
        // btnClose is the only way out.
        builder.setCancelable(false);

        // The field is assigned before show, so the close listener created above finds the live
        // dialog.
        dialogQrUpi = builder.create();
        dialogQrUpi.show();
    }

    /**
     * Turns the stored wallet-request time into a countdown. While the cooldown runs,
     * btnRemainTime shows the time left. When it has passed, now or when the countdown ends, the
     * stored time is cleared and updateBalance(true) reloads, which makes getWalletPayType build
     * the type list.
     */
    private void updateRemainTime() {
        String time_wallet_request = sessionManager.getUserDetails().get("time_wallet_request");
        Date current_date_time,save_date_time;
        try {
            // Formatting and reparsing now drops the milliseconds, so both dates have the
            // one-second resolution of the stored value.
            current_date_time = dateTimeformat.parse(dateTimeformat.format(new Date()));
            save_date_time = dateTimeformat.parse(time_wallet_request);
            long diff = current_date_time.getTime() - save_date_time.getTime();

            // For example, a diff of 140000 ms gives 0 days, 0 hours, 2 minutes and 20 seconds.
            // Minutes and seconds are remainders, so only diffs under one hour reach the countdown
            // branch.
            long diffDays = diff / (24 * 60 * 60 * 1000);
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffSeconds = diff / 1000 % 60;

            // For example, with wallet_time 5 and 2 min 20 s elapsed, 2 < 4 holds, so the cooldown
            // is still running. diffSeconds is always at most 59, so that clause is always true.
            if (diffDays == 0 && diffHours == 0 && diffMinutes<(wallet_time-1) && diffSeconds<=59) {

                btnRemainTime.setVisibility(View.VISIBLE);

                // With the same numbers, (4 - 2) * 60000 + (60 - 20) * 1000 = 160000 ms. That is
                // 2:40 left, ending 5 minutes after the request.
                long future_timer = ((wallet_time-1) - diffMinutes) * 60 * 1000  + (60-diffSeconds) * 1000;

                // Kept in a field so onBackPressed can cancel it.
                countDownTimerRemainTime = new CountDownTimer(future_timer, 1000) {

                    public void onTick(long millisUntilFinished) {
                        int seconds = (int) (millisUntilFinished % (1000 * 60) / 1000);
                        int minutes = (int) (millisUntilFinished / (60 * 1000));
                        // For example, 160000 ms shows "2:40". Seconds are not zero-padded, so
                        // 65000 ms shows "1:5".
                        btnRemainTime.setText("You will send request after "+minutes+":"+seconds);
                    }

                    // Clearing the stored time first is required: otherwise the reload below would
                    // see it again and start another countdown instead of building the list.
                    public void onFinish() {
                        sessionManager.updateRequestWalletTime("");
                        btnRemainTime.setVisibility(View.GONE);
                        updateBalance(true);
                    }
                }.start();

            }else {
                // The cooldown has already passed, so the time is cleared and the reload runs at
                // once.
                sessionManager.updateRequestWalletTime("");
                btnRemainTime.setVisibility(View.GONE);
                updateBalance(true);
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * UPI version of the cooldown. It covers only requests saved within the current minute. While
     * it runs, the UPI button is hidden and btnRemainTime counts down. Afterwards the stored time
     * is cleared and the button is shown again.
     */
    private void updateRemainTimeUpi() {
        String time_upi_request = sessionManager.getUserDetails().get("time_upi_request");
        Date current_date_time,save_date_time;
        try {
            current_date_time = dateTimeformat.parse(dateTimeformat.format(new Date()));
            save_date_time = dateTimeformat.parse(time_upi_request);
            long diff = current_date_time.getTime() - save_date_time.getTime();

            long diffDays = diff / (24 * 60 * 60 * 1000);
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffSeconds = diff / 1000 % 60;

            // Only a diff whose minute part is 0 counts. A UPI request saved a minute or more ago
            // is cleared at once by the else branch.
            if (diffDays == 0 && diffHours == 0 && diffMinutes==0 && diffSeconds<=59) {

                btnAddMoneyByUpi.setVisibility(View.GONE);
                btnRemainTime.setVisibility(View.VISIBLE);

                // For example, 20 s elapsed gives (1 - 0) * 60000 + 40 * 1000 = 100000 ms. The
                // countdown shows "1:40" and ends two minutes after the request.
                long future_timer = (1 - diffMinutes) * 60 * 1000  + (60-diffSeconds) * 1000;

                // Held in a local variable only, unlike countDownTimerRemainTime.
                CountDownTimer countDownTimer = new CountDownTimer(future_timer, 1000) {

                    public void onTick(long millisUntilFinished) {

                        int seconds = (int) (millisUntilFinished % (1000 * 60) / 1000);
                        int minutes = (int) (millisUntilFinished / (60 * 1000));
                        btnRemainTime.setText("You will send request after "+minutes+":"+seconds);
                    }

                    public void onFinish() {
                        sessionManager.updateRequestUpiTime("");
                        btnRemainTime.setVisibility(View.GONE);
                        btnAddMoneyByUpi.setVisibility(View.VISIBLE);
                    }
                }.start();

            }else {
                sessionManager.updateRequestUpiTime("");
                btnRemainTime.setVisibility(View.GONE);
                btnAddMoneyByUpi.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Android 13 (TIRAMISU) and later check READ_MEDIA_IMAGES; older versions check
     * READ_EXTERNAL_STORAGE. A granted permission downloads at once, otherwise it asks for
     * permission.
     */
    private void checkPermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermissions();
            } else {
                downloadQRCode();
            }
        }else{
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermissions();
            } else {
                downloadQRCode();
            }
        }
    }

    /**
     * When the system says a rationale should be shown, an indefinite Snackbar explains the need,
     * and its OK action makes the request. Otherwise the request is made directly. Both use
     * request code 200.
     */
    private void requestStoragePermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_MEDIA_IMAGES)) {
                Snackbar.make(rlRoot, "Read media images permission is required",
                        Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(WalletNewActivity.this,PERMISSIONS_ALL_33,200);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS_ALL_33, 200);
            }
        }else{
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Snackbar.make(rlRoot, "Read external storage permission is required",
                        Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(WalletNewActivity.this,PERMISSIONS_ALL,200);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS_ALL, 200);
            }
        }
    }

    /**
     * Only code 200 is handled here. A full grant starts downloadQRCode, and other request codes
     * go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {
            if (verifyPermissions(grantResults)) {
                displayMessage.displaySnackBarLong(rlRoot,"Got permissions");
                downloadQRCode();
            }else {
                displayMessage.displaySnackBarLong(rlRoot,"Not get permissions");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * An empty result array, which a cancelled request produces, counts as denied. Every entry
     * must be granted.
     */
    private boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Fetches qr_code_url through the Fresco pipeline and saves the decoded bitmap as a PNG in the
     * gallery under DCIM/QRCODE. The bitmap is only valid inside the subscriber callback, so it is
     * compressed there.
     */
    private void downloadQRCode() {

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(qr_code_url)).build();
        DataSource<CloseableReference<CloseableImage>> dataSource =  imagePipeline.fetchDecodedImage(imageRequest,context);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {

                if (bitmap!=null) {
                    // The file name has minute resolution, so saves made within the same minute
                    // share the name "QR_ddMMyyyy_HHmm".
                    String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm", Locale.ENGLISH).format(new Date());

                    // Android 10 (Q) and later write through MediaStore with a relative path.
                    // Older versions write the file directly and then register it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentResolver resolver = getContentResolver();
                        ContentValues contentValues = new ContentValues();
                        // IS_PENDING keeps the entry hidden from other apps while it is written.
                        // It is cleared by the update after the stream closes.
                        contentValues.put(MediaStore.MediaColumns.IS_PENDING, true);
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "QR_" + timeStamp);
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/QRCODE");

                        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        try {
                            OutputStream fos = resolver.openOutputStream(imageUri);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                            contentValues.put(MediaStore.MediaColumns.IS_PENDING, false);
                            resolver.update(imageUri, contentValues, null, null);
                            Toast.makeText(context, "Saved QR Code in gallery.", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                        }
                    } else {
                        // Pre-Q path. If the folder is missing and cannot be created, the method
                        // returns before closing dataSource.
                        String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/QRCODE";
                        File file = new File(imagesDir);
                        if (!file.exists()) {
                            if (!file.mkdirs()) {
                                return;
                            }
                        }
                        File imageFile = new File(imagesDir, "QR_" + timeStamp + ".png");
                        try {
                            // FileOutputStream truncates any existing file, so a second save in
                            // the same minute overwrites the first.
                            FileOutputStream fos = new FileOutputStream(imageFile);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();

                            ContentResolver resolver = getContentResolver();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                            contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                            contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                            // DATA gives MediaStore the absolute path of the written file so that
                            // it appears in the gallery.
                            contentValues.put(MediaStore.MediaColumns.DATA, imageFile.getAbsolutePath());
                            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            Toast.makeText(context, "Saved QR Code in gallery.", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                        }
                    }
                }
                // Closing the data source releases the pipeline's reference to the decoded image
                // once the bitmap has been written.
                if (dataSource != null) {
                    dataSource.close();
                }
            }

            @Override
            protected void onFailureImpl(DataSource dataSource) {
                if (dataSource != null) {
                    dataSource.close();
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Sends only the UTR for the QR flow, with no amount or type, to the same endpoint as
     * addInWalletByUtr. It adds "-5" for a UTR already submitted, and on credited or pending it
     * returns to the previous screen instead of opening HomeActivity.
     */
    private void addInWalletByUtrQrCode(String utr_number) {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("utr_number",utr_number);
        VolleyApi volleyApi = new VolleyApi(context,"https://app.example/user/addInWalletByUtrNumber/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if(result.equals("1")){

                        wallet_balance = String.valueOf(Double.parseDouble(wallet_balance)+Double.parseDouble(jsonObject.getString("amount")));
                        sessionManager.updateUserAmount(wallet_balance,commission,win_amount);

                        displayMessage.displayToastLong(context,"Successfully Topup Wallet");
                        progressDialog.dismiss();
                        // onBackPressed finishes this screen and also cancels both timers.
                        onBackPressed();

                    }else if(result.equals("0")){
                        displayMessage.displayToastLong(context,"Please wait. Your request is pending.");
                        progressDialog.dismiss();
                        onBackPressed();

                    }else if(result.equals("-1")) {
                        displayMessage.displayToastLong(context, "Already wallet topup by this UTR Number");
                        progressDialog.dismiss();
                    }
                    else if(result.equals("-5")) {
                        displayMessage.displayToastLong(context, "Already send request by this UTR Number");
                        progressDialog.dismiss();
                    }else {
                        displayMessage.displayToastLong(context, "Something went wrong.");
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot,error);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Renders paymentTypeList. Tapping a row or its radio icon selects that type through
     * selectPayType, and the View action opens the QR dialog.
     */
    public class PaymentTypeAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.custom_payment_type, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            ViewHolder viewHolder = (ViewHolder) holder;

            PaymentTypeModel paymentTypeModel = (PaymentTypeModel) paymentTypeList.get(position);

            // Only the row at selected_payment_type_position shows the selected icon. A full
            // rebind after each tap clears the previous one.
            if(selected_payment_type_position == position){
                viewHolder.btnSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_new_select_rb));
            }else{
                viewHolder.btnSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_new_unselect_rb));
            }

            viewHolder.txtTitle.setText(paymentTypeModel.getTitle());
            viewHolder.txtComment.setText(paymentTypeModel.getComment());

            // An empty image hides the icon. Otherwise a value not starting with "http" is loaded
            // from the app's server base.
            if(paymentTypeModel.getImage().equals("")){
                viewHolder.imgPaymentType.setVisibility(View.GONE);
            }else {
                if (paymentTypeModel.getImage().startsWith("http")) {
                    Glide.with(context).load(paymentTypeModel.getImage()).into(viewHolder.imgPaymentType);
                } else {
                    Glide.with(context).load("https://app.example/" + paymentTypeModel.getImage()).into(viewHolder.imgPaymentType);
                }

                viewHolder.imgPaymentType.setVisibility(View.VISIBLE);
            }

            // Decides the extra actions per type. Id 30 shows View (QR dialog). Ids 24, 25, 26,
            // 29, 31 and 16, and add_type "1" or "2", show no extra action. Every other type shows
            // Copy.
            int checkedId = Integer.parseInt(paymentTypeModel.getId());

            if(checkedId==30){
                viewHolder.llCopy.setVisibility(View.GONE);
                viewHolder.llView.setVisibility(View.VISIBLE);
            }
            else if(checkedId == 24 || checkedId == 25 || checkedId == 26 || checkedId == 29 || checkedId == 31 || checkedId == 16 || paymentTypeModel.getAdd_type().equals("1") ||
                    paymentTypeModel.getAdd_type().equals("2")){
                viewHolder.llCopy.setVisibility(View.GONE);
                viewHolder.llView.setVisibility(View.GONE);
            }
            else{
                viewHolder.llCopy.setVisibility(View.VISIBLE);
                viewHolder.llView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return paymentTypeList.size();
        }

        /**
         * Returning the position gives each row its own view type, so a holder is never reused for
         * a different position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        class  ViewHolder extends  RecyclerView.ViewHolder{

            RelativeLayout rlPaymentType;
            AppCompatImageButton btnSelect;
            AppCompatImageView imgPaymentType;
            AppCompatTextView txtTitle,txtComment;
            LinearLayout llCopy,llView;

            public ViewHolder(@NonNull View view) {
                super(view);

                rlPaymentType = view.findViewById(R.id.rlPaymentType);
                btnSelect = view.findViewById(R.id.btnSelect);
                imgPaymentType = view.findViewById(R.id.imgPaymentType);
                txtTitle = view.findViewById(R.id.txtTitle);
                txtComment = view.findViewById(R.id.txtComment);
                llCopy = view.findViewById(R.id.llCopy);
                llView = view.findViewById(R.id.llView);

                // getAdapterPosition is read at tap time, so the dialog shows the row's current
                // entry.
                llView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PaymentTypeModel paymentTypeModel = (PaymentTypeModel) paymentTypeList.get(getAdapterPosition());
                        showDialogForQrUpi(paymentTypeModel);
                    }
                });

                // selectPayType runs with the new index first, then the selection is stored, and
                // notifyDataSetChanged redraws every row's radio icon.
                rlPaymentType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        selectPayType(getAdapterPosition());

                        selected_payment_type_position = getAdapterPosition();

                        notifyDataSetChanged();
                    }
                });

                btnSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        selectPayType(getAdapterPosition());

                        selected_payment_type_position = getAdapterPosition();

                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Copies the chosen type's limits, id, add_type, mobile number and description into the
     * fields, then shows the matching input path. The branches are checked in order, so the
     * gateway ids win over add_type. For example, id 25 with add_type "2" still shows the online
     * button.
     */
    private void selectPayType(int position){
        PaymentTypeModel paymentTypeModel = (PaymentTypeModel) paymentTypeList.get(position);

        int checkedId = Integer.parseInt(paymentTypeModel.getId());

        // Non-numeric limits throw NumberFormatException here, which is not caught.
        min_amount = Integer.parseInt(paymentTypeModel.getMin_amount());
        max_amount = Integer.parseInt(paymentTypeModel.getMax_amount());
        payment_type = String.valueOf(checkedId);
        add_type = paymentTypeModel.getAdd_type();
        copy_mobile_no = paymentTypeModel.getMobile_no();
        copy_qr_code = paymentTypeModel.getDescription();
        // Gateway ids show only the online button, and btnAddMoneyByOnline dispatches on the same
        // ids.
        if(checkedId == 24 || checkedId == 25 || checkedId == 26 || checkedId == 29 || checkedId == 31){
            llWalletId.setVisibility(View.GONE);
            btnAddMoneyByOnline.setVisibility(View.VISIBLE);
            btnAddMoneyByUpi.setVisibility(View.GONE);
            llQrCodeStatic.setVisibility(View.GONE);
            llQrCode.setVisibility(View.GONE);
            llUtrNo.setVisibility(View.GONE);
            txtEnterAmtMsg.setVisibility(View.GONE);
            btnRemainTime.setVisibility(View.GONE);
        }
        else if(checkedId == 16 || add_type.equals("1")) {
            llWalletId.setVisibility(View.GONE);
            btnAddMoneyByOnline.setVisibility(View.GONE);
            llQrCodeStatic.setVisibility(View.GONE);
            llQrCode.setVisibility(View.GONE);
            llUtrNo.setVisibility(View.GONE);

            txtEnterAmtMsg.setVisibility(View.VISIBLE);
            String time_upi_request = sessionManager.getUserDetails().get("time_upi_request");
            if(time_upi_request.equals("")){
                btnAddMoneyByUpi.setVisibility(View.VISIBLE);
                btnRemainTime.setVisibility(View.GONE);
            }else{
                updateRemainTimeUpi();
            }
        }
        else if(add_type.equals("2")) {
            llWalletId.setVisibility(View.GONE);
            btnAddMoneyByOnline.setVisibility(View.GONE);
            btnAddMoneyByUpi.setVisibility(View.GONE);
            llQrCodeStatic.setVisibility(View.GONE);
            llQrCode.setVisibility(View.VISIBLE);
            llUtrNo.setVisibility(View.GONE);
            txtEnterAmtMsg.setVisibility(View.GONE);
            btnRemainTime.setVisibility(View.GONE);

            if(paymentTypeModel.getImage().startsWith("http")){
                qr_code_url = paymentTypeModel.getImage();
            }else {
                qr_code_url = "https://app.example/" + paymentTypeModel.getImage();
            }

            Glide.with(context).load(qr_code_url).into(imgQrCode);
            txtQrCode.setText("UPI ID : "+paymentTypeModel.getDescription());
        }
        else if(checkedId == 30) {
            llWalletId.setVisibility(View.GONE);
            btnAddMoneyByOnline.setVisibility(View.GONE);
            btnAddMoneyByUpi.setVisibility(View.GONE);
            llQrCodeStatic.setVisibility(View.GONE);
            llQrCode.setVisibility(View.VISIBLE);
            llUtrNo.setVisibility(View.VISIBLE);
            txtEnterAmtMsg.setVisibility(View.GONE);
            btnRemainTime.setVisibility(View.GONE);
        }else{
            llWalletId.setVisibility(View.VISIBLE);
            btnAddMoneyByOnline.setVisibility(View.GONE);
            btnAddMoneyByUpi.setVisibility(View.GONE);
            llQrCodeStatic.setVisibility(View.GONE);
            llQrCode.setVisibility(View.GONE);
            llUtrNo.setVisibility(View.GONE);
            txtEnterAmtMsg.setVisibility(View.GONE);
            btnRemainTime.setVisibility(View.GONE);

            if(!copy_mobile_no.equals("")) {
                ClipData clipData = ClipData.newPlainText("Copied Mobile Number", copy_mobile_no);
                clipboardManager.setPrimaryClip(clipData);
                displayMessage.displayToastLong(context, "Copied Mobile Number");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back, so the timers are cancelled there too.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels both timers after leaving, so no poll or countdown callback runs against a finished
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(countDownTimerQrWeb!=null){
            countDownTimerQrWeb.cancel();
        }
        if(countDownTimerRemainTime!=null){
            countDownTimerRemainTime.cancel();
        }
    }
}
