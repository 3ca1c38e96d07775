/*
 * Shows a bitcoin deposit address for topping up the wallet, then waits for payment to it.
 * onCreate wires the views and a 10-minute countdown, then getParamsBlockonomics fetches the
 * address from the backend. On success that call draws the QR code, opens the payment socket
 * through connectWebSocket and starts the countdown. Each socket message runs
 * verifyBlockonomicsRequest on the UI thread, and a confirmed top-up opens HomeActivity. The
 * countdown and the socket are shared fields, and the success, timeout and back paths each close
 * the socket and cancel the timer if it is still running.
 */
package com.meltavex.kesarprouser.activity.crypto;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.activity.BaseActivity;
import com.meltavex.kesarprouser.activity.HomeActivity;
import com.meltavex.kesarprouser.utils.CustomProgressDialog;
import com.meltavex.kesarprouser.utils.DisplayMessage;
import com.meltavex.kesarprouser.utils.SessionManager;
import com.meltavex.kesarprouser.utils.VolleyApi;
import com.meltavex.kesarprouser.utils.VolleyResultListner;

import java.net.URI;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class CryptoWalletActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    DisplayMessage displayMessage;
    RelativeLayout rlRoot;
    LinearLayout llCryptoDetail;
    AppCompatImageView imgQr, imgBtcAddressCopy;
    AppCompatTextView txtBtcAddress, txtRemainTime;
    /**
     * Set only from a successful getParamsBlockonomics response. The copy button and the verify
     * request both read it when they run, so each uses whatever address is current at that moment.
     */
    String btcAddress = "";

    ClipboardManager clipboardManager;
    /**
     * Created in onCreate but started only once the address has loaded, so the 10-minute window
     * counts from when the address is shown, not from when the screen opens.
     */
    CountDownTimer countDownTimer;
    /**
     * Stays null until connectWebSocket builds a client, which is why every close is guarded by a
     * null check. It also stays null if building the URI throws.
     */
    WebSocketClient mWebSocketClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crypto_wallet);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Crypto Wallet");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        llCryptoDetail = findViewById(R.id.llCryptoDetail);
        imgQr = findViewById(R.id.imgQr);
        txtBtcAddress = findViewById(R.id.txtBtcAddress);
        imgBtcAddressCopy = findViewById(R.id.imgBtcAddressCopy);
        txtRemainTime = findViewById(R.id.txtRemainTime);
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // The first argument to newPlainText is only the clip's label; the copied text is
        // btcAddress as it stands at the moment of the tap.
        imgBtcAddressCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipData clipData = ClipData.newPlainText("Copied Address", btcAddress);
                clipboardManager.setPrimaryClip(clipData);
                displayMessage.displayToastLong(context, "Copied Address");
            }
        });

        // Payment window of 10 minutes, updated every second
        countDownTimer = new CountDownTimer(600000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into whole minutes and leftover seconds. For example,
                // 545000 ms gives 545000 % 60000 = 5000, so 5 s, and 545000 / 60000 = 9, so the
                // text is "9:5". Seconds are not zero-padded.
                int seconds = (int) ((millisUntilFinished % (60 * 1000)) / 1000);
                int minutes = (int) (millisUntilFinished / (60 * 1000));
                txtRemainTime.setText(minutes+":"+seconds);
            }

            // Runs only if the full 600000 ms pass without a confirmed top-up or back navigation
            // cancelling the timer. It closes the payment socket and opens HomeActivity but does
            // not finish this screen.
            public void onFinish() {
                if (mWebSocketClient != null)
                    mWebSocketClient.close();
                displayMessage.displayToastLong(context,"Timeout");
                Intent intent = new Intent(context, HomeActivity.class);
                startActivity(intent);
            }
        };

        // Nothing else on the screen is filled in until this request's Success callback runs.
        getParamsBlockonomics();
    }

    private void getParamsBlockonomics() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();

        VolleyApi volleyApi = new VolleyApi(context, "https://backend.example/appuser/getParamsDataBlockonomics/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    // Any result other than "1" never makes llCryptoDetail visible, opens no
                    // socket and starts no timer.
                    if (jsonObjectData.getString("result").equals("1")) {
                        btcAddress = jsonObjectData.getString("btcAddress");
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        // The "bitcoin:" prefix turns the QR content into a payment URI for wallet
                        // scanners rather than a bare address. The bitmap is 400 by 400 pixels.
                        Bitmap bitmap = barcodeEncoder.encodeBitmap("bitcoin:"+btcAddress, BarcodeFormat.QR_CODE, 400, 400);
                        imgQr.setImageBitmap(bitmap);
                        txtBtcAddress.setText(btcAddress);
                        // The address must be stored first, because the socket path is built from
                        // it and later verification posts btcAddress. The socket opens before the
                        // timer starts and before the details are shown.
                        connectWebSocket(btcAddress);
                        countDownTimer.start();
                        llCryptoDetail.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                        progressDialog.dismiss();
                    }
                }catch (Exception e){
                    // Catching Exception covers both JSON parsing errors and a failure to encode
                    // the QR bitmap, and both end the spinner with the same generic message.
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                    progressDialog.dismiss();
                }
            }
            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    // Any message on the payment socket triggers a server-side verification
    private void connectWebSocket(String btcAddress) {
        try {
            // The base socket address comes from the "payment.socket" system property when it is
            // set, otherwise from the built-in default. The address is appended directly as the
            // last path segment.
            URI uri = new URI(System.getProperty("payment.socket", "wss://www.blockonomics.co/payment/")+btcAddress);

            // The java_websocket client runs these callbacks on its own thread, so anything that
            // touches views must be posted to the UI thread, as onMessage does.
            mWebSocketClient = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                }

                @Override
                public void onMessage(String message) {
                    // The message content is ignored, so any frame triggers a full backend
                    // verification. Repeated frames cause repeated verify calls until the socket
                    // is closed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyBlockonomicsRequest();
                        }
                    });
                }

                @Override
                public void onClose(int i, String s, boolean b) {
                }

                @Override
                public void onError(Exception e) {
                }
            };
            // connect() returns at once and opens the connection in the background. A URI that
            // fails to parse lands in the catch below and leaves the screen without live payment
            // updates.
            mWebSocketClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the backend whether the current address has been paid. Result "1" cancels the timer,
     * closes the socket and opens HomeActivity. Any other result, bad JSON or a network error
     * leaves via onBackPressed, which also cancels the timer and closes the socket.
     */
    private void verifyBlockonomicsRequest() {
        // Every branch below dismisses this dialog before it navigates, so the dialog is not left
        // showing over the next screen.
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // Sends the same address that was displayed, so the backend checks payment against exactly
        // that address.
        params.put("btcAddress", btcAddress);

        VolleyApi volleyApi = new VolleyApi(context, "https://backend.example/appuser/verifyPaymentFromBlockonomics/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String result = jsonObjectData.getString("result");
                    if (result.equals("1")) {
                        displayMessage.displayToastLong(context, "Successfully Topup Wallet");
                        progressDialog.dismiss();
                        // Cancelling stops onFinish from later showing "Timeout" and opening
                        // HomeActivity a second time; closing the socket stops a later message
                        // from verifying again.
                        if (countDownTimer != null)
                            countDownTimer.cancel();
                        if (mWebSocketClient != null)
                            mWebSocketClient.close();
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    } else {
                        displayMessage.displayToastLong(context, "Some issue found. Please try again.");
                        progressDialog.dismiss();
                        // Leaving through onBackPressed rather than finish() is what also cancels
                        // the timer and closes the socket.
                        onBackPressed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displayToastLong(context, "Some issue found. Please try again.");
                    progressDialog.dismiss();
                    onBackPressed();
                }
            }
            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
                onBackPressed();
            }
        });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing the toolbar up arrow through onBackPressed gives it the same timer and
            // socket cleanup as the back key. The super call still runs afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels after leaving so the pending onFinish cannot fire for a screen that is gone, and
        // closes the socket so that no later message verifies again on it.
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (mWebSocketClient != null)
            mWebSocketClient.close();
    }

}
