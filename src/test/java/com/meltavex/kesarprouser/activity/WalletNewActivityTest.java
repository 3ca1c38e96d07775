package com.meltavex.kesarprouser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.kesarprouser.AppTest;
import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.utils.SessionManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class WalletNewActivityTest extends AppTest {

    /**
     * Builds one pay_type entry. min_amount 100, limit_amount 5000 and charges 0 are fixed for
     * every type, and the title is used both as payment_type and as the start of comment. The 100
     * and 5000 are the bounds the over-limit snackbar quotes.
     */
    private static String payType(String id, String title, String addType, String image, String description, String mobile) {
        return "{\"id\":\"" + id + "\",\"image\":\"" + image + "\",\"description\":\"" + description + "\",\"payment_type\":\"" + title + "\",\"comment\":\"" + title
                + " comment\",\"min_amount\":\"100\",\"limit_amount\":\"5000\",\"charges\":\"0\",\"add_type\":\"" + addType + "\",\"mobile_no\":\"" + mobile + "\"}";
    }

    /** Opens the wallet with the given payment types and waits for the list. */
    private WalletNewActivity open(String... types) {
        // The order of the given types is the order of the rows, so later selections refer to rows
        // by these positions.
        server.answers.put("/user/getWalletData/", "{\"wallet_time\":\"5\",\"pay_type\":[" + String.join(",", types) + "]}");
        WalletNewActivity activity = Robolectric.buildActivity(WalletNewActivity.class).setup().get();
        RecyclerView rvPaymentType = activity.findViewById(R.id.rvPaymentType);
        // Waits for the list to have an adapter and for no dialog to be showing, so a progress
        // dialog from loading is gone before the test touches the screen.
        waitFor(() -> rvPaymentType.getAdapter() != null && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        return activity;
    }

    /**
     * Default rows by position: 0 Wallet Id (id 12, with a mobile number) and 1 Online (24). Then
     * 2 UPI (16), 3 QR Code (40, add_type 2 with an image and UPI id) and 4 UTR (30, with a UPI id
     * as description).
     */
    private WalletNewActivity open() {
        return open(
                payType("12", "Wallet Id", "0", "", "", "9999988888"),
                payType("24", "Online", "0", "", "", ""),
                payType("16", "UPI", "0", "", "", ""),
                payType("40", "QR Code", "2", "qr/kesar.png", "kesar@upi", ""),
                payType("30", "UTR", "0", "", "pay@upi", ""));
    }

    /**
     * Idling the main looper runs whatever the click posted, so the field groups are already
     * switched when the caller asserts.
     */
    private static void select(WalletNewActivity activity, int position) {
        row(activity.findViewById(R.id.rvPaymentType), position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the field has no error set, so tests can also assert that none is shown.
     */
    private static String error(WalletNewActivity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void type(WalletNewActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void showsTheBalanceThePromoVideoAndThePaymentTypes() {
        // Wallet 500 and a video link are returned. add_message is empty, and the message web view
        // is expected to stay hidden for it.
        server.answers.put("/user/updateAmounts/", "{\"result\":\"1\",\"wallet\":\"500\",\"commission\":\"0\",\"win_amount\":\"0\",\"add_video\":\"https://videos.example/how.mp4\",\"add_message\":\"\"}");
        WalletNewActivity activity = open();
        assertEquals("500 Points", text(activity, R.id.txtWalletBalance));
        assertEquals("Add Minimum Point 34", text(activity, R.id.txtEnterAmtMsg));
        assertEquals("+ 134 Pts", text(activity, R.id.btn100));
        assertTrue(visible(activity, R.id.llDescription));
        assertTrue(visible(activity, R.id.txtVideo));
        assertFalse(visible(activity, R.id.wvMessage));
        click(activity, R.id.txtVideo);
        // Tapping the video label is expected to start an activity whose url extra is exactly the
        // add_video value from the reply.
        assertEquals("https://videos.example/how.mp4", nextStarted(activity).getStringExtra("url"));

        RecyclerView rvPaymentType = activity.findViewById(R.id.rvPaymentType);
        assertEquals(5, rvPaymentType.getAdapter().getItemCount());
        // Row 0 is the only type with a mobile_no, and only it is expected to show the copy area
        // and hide the type image. Row 1 has none, and row 4, which has a description, shows its
        // View link.
        View walletId = row(rvPaymentType, 0);
        assertEquals("Wallet Id", ((TextView) walletId.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, walletId.findViewById(R.id.llCopy).getVisibility());
        assertEquals(View.GONE, walletId.findViewById(R.id.imgPaymentType).getVisibility());
        assertEquals(View.GONE, row(rvPaymentType, 1).findViewById(R.id.llCopy).getVisibility());
        assertEquals(View.VISIBLE, row(rvPaymentType, 4).findViewById(R.id.llView).getVisibility());
    }

    @Test
    public void selectingEachKindOfPaymentShowsItsFields() {
        WalletNewActivity activity = open();
        RecyclerView rvPaymentType = activity.findViewById(R.id.rvPaymentType);
        assertFalse(visible(activity, R.id.llQrCodeStatic));

        // Selecting the Wallet Id row shows its wallet id fields, copies the row's mobile number
        // to the clipboard and toasts about it.
        select(activity, 0);
        assertTrue(visible(activity, R.id.llWalletId));
        assertEquals("9999988888", clipboard(activity));
        assertEquals("Copied Mobile Number", ShadowToast.getTextOfLatestToast());
        // Robolectric records the drawable resource a bitmap was decoded from. That lets the test
        // tell the selected radio image from the unselected one without comparing pixels.
        int selected = shadowOf(((BitmapDrawable) ((ImageButton) row(rvPaymentType, 0).findViewById(R.id.btnSelect)).getDrawable()).getBitmap()).getCreatedFromResId();
        int unselected = shadowOf(((BitmapDrawable) ((ImageButton) row(rvPaymentType, 1).findViewById(R.id.btnSelect)).getDrawable()).getBitmap()).getCreatedFromResId();
        assertEquals(R.drawable.ic_new_select_rb, selected);
        assertEquals(R.drawable.ic_new_unselect_rb, unselected);

        // Each selection swaps field groups: the online button for row 1, then the UPI button with
        // the minimum-points message for row 2.
        select(activity, 1);
        assertTrue(visible(activity, R.id.btnAddMoneyByOnline));
        assertFalse(visible(activity, R.id.llWalletId));

        select(activity, 2);
        assertTrue(visible(activity, R.id.btnAddMoneyByUpi));
        assertTrue(visible(activity, R.id.txtEnterAmtMsg));
        assertFalse(visible(activity, R.id.btnAddMoneyByOnline));

        // The QR Code row shows the QR area without the UTR field, and labels and copies the
        // description as its UPI ID.
        select(activity, 3);
        assertTrue(visible(activity, R.id.llQrCode));
        assertFalse(visible(activity, R.id.llUtrNo));
        assertEquals("UPI ID : kesar@upi", text(activity, R.id.txtQrCode));
        click(activity, R.id.llCopyQrCode);
        assertEquals("kesar@upi", clipboard(activity));

        // The UTR row shows both the QR area and the UTR field. Its View link opens a dialog whose
        // UPI label copies the row's description and whose close button dismisses it.
        select(activity, 4);
        assertTrue(visible(activity, R.id.llQrCode));
        assertTrue(visible(activity, R.id.llUtrNo));
        row(rvPaymentType, 4).findViewById(R.id.llView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.txtUpi).performClick();
        assertEquals("pay@upi", clipboard(activity));
        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void addsPointsByWalletIdWithinTheLimits() {
        WalletNewActivity activity = open();
        select(activity, 0);
        // Empty and zero amounts are reported as errors on the amount field itself, not by
        // snackbar.
        String[][] amounts = {{"", "Enter Points"}, {"0", "Enter Points must be greater than Rs. 0"}};
        for (String[] amount : amounts) {
            type(activity, R.id.etAmount, amount[0]);
            click(activity, R.id.btnAddMoneyByWallet);
            assertEquals(amount[1], error(activity, R.id.etAmount));
        }
        // 5001 is one above limit_amount 5000, so the range snackbar appears instead of a field
        // error.
        type(activity, R.id.etAmount, "5001");
        click(activity, R.id.btnAddMoneyByWallet);
        assertSnackbar(activity, "Enter points between ₹ 100 to ₹ 5000");
        // The amount is now valid, so the next check reached is the wallet id, which must have 10
        // digits. With every failure so far, no request may have been sent.
        type(activity, R.id.etAmount, "200");
        type(activity, R.id.etWalletId, "98765");
        click(activity, R.id.btnAddMoneyByWallet);
        assertEquals("Enter 10 digit wallet id", error(activity, R.id.etWalletId));
        assertEquals(0, server.count("/user/saveAddMoneyRequest/"));

        type(activity, R.id.etWalletId, "9876543210");
        // Result -4 is expected to produce the five-minute wait snackbar. The form carries the
        // typed amount, the Wallet Id type's id 12 as payment_type and the 10-digit wallet id.
        server.answers.put("/user/saveAddMoneyRequest/", "{\"result\":\"-4\"}");
        click(activity, R.id.btnAddMoneyByWallet);
        waitForReply("/user/saveAddMoneyRequest/", 1);
        assertSnackbar(activity, "You will request after complete 5 minutes");
        Map<String, String> form = server.last("/user/saveAddMoneyRequest/");
        assertEquals("200", form.get("amount"));
        assertEquals("12", form.get("payment_type"));
        assertEquals("1", form.get("statementid"));
        assertEquals("9876543210", form.get("walletid"));

        // Result 1 toasts success, starts HomeActivity and stores a non-empty time_wallet_request
        // in the session.
        server.answers.put("/user/saveAddMoneyRequest/", "{\"result\":\"1\"}");
        click(activity, R.id.btnAddMoneyByWallet);
        waitForReply("/user/saveAddMoneyRequest/", 2);
        assertEquals("Successfully send request", ShadowToast.getTextOfLatestToast());
        assertStarted(activity, HomeActivity.class);
        assertNotEquals("", new SessionManager(activity).getUserDetails().get("time_wallet_request"));
    }

    @Test
    public void aRecentWalletRequestShowsTheWaitUntilItEnds() throws Exception {
        // Stores the current time in the session's wallet-request format, so the screen treats a
        // wallet request as just made.
        new SessionManager(RuntimeEnvironment.getApplication())
                .updateRequestWalletTime(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date()));
        server.answers.put("/user/getWalletData/", "{\"wallet_time\":\"5\",\"pay_type\":[" + payType("12", "Wallet Id", "0", "", "", "") + "]}");
        WalletNewActivity activity = Robolectric.buildActivity(WalletNewActivity.class).setup().get();
        waitFor(() -> visible(activity, R.id.btnRemainTime));
        RecyclerView rvPaymentType = activity.findViewById(R.id.rvPaymentType);
        // While the wait is shown the payment list is never built, so the adapter stays null.
        assertNull(rvPaymentType.getAdapter());
        // With wallet_time 5 the countdown is expected to read 4 or 5 minutes, since some seconds
        // pass before it is drawn.
        assertTrue(text(activity, R.id.btnRemainTime).matches("You will send request after [45]:\\d+"));

        // A second instance is opened and left with back. Then the updateAmounts count is taken,
        // so the final check can show that only the instance still open reloads the amounts when
        // the wait ends.
        WalletNewActivity left = Robolectric.buildActivity(WalletNewActivity.class).setup().get();
        waitFor(() -> visible(left, R.id.btnRemainTime));
        left.onBackPressed();
        int updates = server.count("/user/updateAmounts/");

        // Advances the main looper clock six minutes, past the wait, running any timers posted for
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        waitFor(() -> rvPaymentType.getAdapter() != null);
        assertFalse(visible(activity, R.id.btnRemainTime));
        // When the wait ends, the list is built, the countdown hides and the stored request time
        // is cleared.
        assertEquals("", new SessionManager(activity).getUserDetails().get("time_wallet_request"));
        // Gives background requests time to reach the server, so an extra updateAmounts call from
        // the left instance would be counted.
        Thread.sleep(300);
        assertEquals(updates + 1, server.count("/user/updateAmounts/"));
    }

    @Test
    public void addsPointsByUtrNumber() {
        WalletNewActivity activity = open();
        select(activity, 4);
        type(activity, R.id.etAmount, "200");
        type(activity, R.id.etUtrNo, "1234");
        click(activity, R.id.btnAddMoneyByUtr);
        // The UTR number must have 12 digits; 1234 is rejected on the field before any request.
        assertEquals("Enter 12 digit UTR Number", error(activity, R.id.etUtrNo));

        type(activity, R.id.etUtrNo, "123456789012");
        // Result -1 and an unknown result 7 each show their toast and start no activity. Each pass
        // waits for exactly one more request than before the click.
        String[][] results = {{"{\"result\":\"-1\"}", "Already wallet topup by this UTR Number"}, {"{\"result\":\"7\"}", "Something went wrong."}};
        for (String[] result : results) {
            server.answers.put("/user/addInWalletByUtrNumber/", result[0]);
            int sent = server.count("/user/addInWalletByUtrNumber/");
            click(activity, R.id.btnAddMoneyByUtr);
            waitForReply("/user/addInWalletByUtrNumber/", sent + 1);
            assertEquals(result[1], ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted(activity));
        }
        Map<String, String> form = server.last("/user/addInWalletByUtrNumber/");
        assertEquals("123456789012", form.get("utr_number"));
        assertEquals("30", form.get("payment_type"));
        assertEquals("200", form.get("payment_amount"));

        // On result 1 the session wallet is expected to become 700.0 after the returned amount
        // 200, and HomeActivity is started.
        server.answers.put("/user/addInWalletByUtrNumber/", "{\"result\":\"1\",\"amount\":\"200\"}");
        click(activity, R.id.btnAddMoneyByUtr);
        // Three requests in all, because the two failing attempts above were also sent.
        waitForReply("/user/addInWalletByUtrNumber/", 3);
        assertEquals("Successfully Topup Wallet", ShadowToast.getTextOfLatestToast());
        assertEquals("700.0", new SessionManager(activity).getUserDetails().get("wallet"));
        assertStarted(activity, HomeActivity.class);
    }

    @Test
    public void sendsTheUtrOfAQrCodePayment() {
        WalletNewActivity activity = open();
        select(activity, 3);
        type(activity, R.id.etUtrNumberQrCode, "12345");
        click(activity, R.id.btnSendUtrNumberQrCode);
        // A 5-digit UTR is rejected on the QR code's own UTR field with a different message from
        // the UTR row.
        assertEquals("Enter Correct UTR Number", error(activity, R.id.etUtrNumberQrCode));

        type(activity, R.id.etUtrNumberQrCode, "123456789012");
        server.answers.put("/user/addInWalletByUtrNumber/", "{\"result\":\"-5\"}");
        click(activity, R.id.btnSendUtrNumberQrCode);
        waitForReply("/user/addInWalletByUtrNumber/", 1);
        assertEquals("Already send request by this UTR Number", ShadowToast.getTextOfLatestToast());
        assertEquals("123456789012", server.last("/user/addInWalletByUtrNumber/").get("utr_number"));

        // Result 0 means the request is pending: a toast is shown and the activity finishes.
        server.answers.put("/user/addInWalletByUtrNumber/", "{\"result\":\"0\"}");
        click(activity, R.id.btnSendUtrNumberQrCode);
        waitForReply("/user/addInWalletByUtrNumber/", 2);
        assertEquals("Please wait. Your request is pending.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savesTheQrImageToTheGallery() throws Exception {
        // The test server serves a PNG from the project's drawables at /qr.png, and that URL is
        // the QR type's image.
        server.files.put("/qr.png", Files.readAllBytes(Path.of("src/main/res/drawable/img_qr_code_static.png")));
        WalletNewActivity activity = open(payType("40", "QR Code", "2", server.url("/qr.png"), "kesar@upi", ""));
        // Grants the media-read permission up front, so the download goes straight to saving
        // without a permission prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        select(activity, 0);
        click(activity, R.id.btnDownloadQrCode);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Waits for an update after the insert. The saved content is then read back through the
        // URI of that update.
        waitFor(() -> resolver.getUpdateStatements().size() > 0);
        ContentValues inserted = resolver.getInsertStatements().get(0).getContentValues();
        // The image is expected in the shared images collection under DCIM/QRCODE, with a display
        // name starting QR_.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertTrue(inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("QR_"));
        assertEquals("DCIM/QRCODE", inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        Uri saved = resolver.getUpdateStatements().get(0).getUri();
        try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
            // The first four bytes must be the PNG file signature, so the stored bytes are a PNG
            // image.
            assertEquals("\u0089PNG", new String(in.readNBytes(4), StandardCharsets.ISO_8859_1));
        }
        waitFor(() -> "Saved QR Code in gallery.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Rows by position: 0 Gateway (24) and 1 Paycoon (25), then 2 Quintus (29), 3 UPI App (20,
     * add_type 1) and 4 PhonePe (16, add_type 0).
     */
    private WalletNewActivity openPayments() {
        return open(
                payType("24", "Gateway", "0", "", "", ""),
                payType("25", "Paycoon", "0", "", "", ""),
                payType("29", "Quintus", "0", "", "", ""),
                payType("20", "UPI App", "1", "", "", ""),
                payType("16", "PhonePe", "0", "", "", ""));
    }

    /** Installs an app that answers upi:// links, as a UPI app does. */
    private static void installUpiApp(String packageName) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".PayActivity");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("upi");
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** The UPI app answers the payment it was started for (null: it gives no answer); returns the upi:// link. */
    private static Uri answerPayment(WalletNewActivity activity, String response) {
        // Must follow a start-for-result. It takes that request, delivers RESULT_OK with a
        // response extra, or no data when response is null, and idles so the result handler runs.
        ShadowActivity.IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK, response == null ? null : new Intent().putExtra("response", response));
        shadowOf(Looper.getMainLooper()).idle();
        return payment.intent.getData();
    }

    /**
     * Selects the row, types the amount, sets the reply for paramsPath, clicks and waits for one
     * more request to that path than before.
     */
    private void pay(WalletNewActivity activity, int position, String amount, int button, String paramsPath, String params) {
        select(activity, position);
        type(activity, R.id.etAmount, amount);
        server.answers.put(paramsPath, params);
        int sent = server.count(paramsPath);
        click(activity, button);
        waitForReply(paramsPath, sent + 1);
    }

    /**
     * Reply shared by the UPI app tests: request id R5, and UPI parameters with transaction ref
     * TR7 and amount 234.
     */
    private static final String UPI_PARAMS = "{\"result\":\"1\",\"reqid\":\"R5\",\"payee_type\":\"2\",\"params\":{\"pa\":\"shop@upi\",\"pn\":\"Shop\",\"tr\":\"TR7\",\"mc\":\"5411\",\"tn\":\"Topup\",\"am\":\"234\",\"cu\":\"INR\"}}";

    @Test
    public void theGatewayTypeOpensItsPaymentPage() {
        WalletNewActivity activity = openPayments();
        // The Gateway type posts the amount and opens UpigatewayActivity with the returned
        // upigatewayid. That activity's web view, the content's first child, loads the returned
        // link.
        pay(activity, 0, "200", R.id.btnAddMoneyByOnline, "/user/getParamsDataUpigateway/", "{\"result\":\"1\",\"params\":{\"upigatewayid\":\"77\",\"link\":\"https://pay.example/qr/77\"}}");
        assertEquals("200", server.last("/user/getParamsDataUpigateway/").get("amount"));
        Intent intent = nextStarted(activity);
        assertEquals(UpigatewayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("77", intent.getStringExtra("upigatewayid"));
        UpigatewayActivity gateway = Robolectric.buildActivity(UpigatewayActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) gateway.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://pay.example/qr/77", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void withoutAUpiAppNothingIsPaid() {
        WalletNewActivity activity = openPayments();
        select(activity, 4);
        type(activity, R.id.etAmount, "150");
        click(activity, R.id.btnAddMoneyByUpi);
        // The amount check runs before any request: 150 is refused with the field error shown,
        // while 234 is accepted below.
        assertEquals("कृपया वो पॉइंट्स एंटर करे जिसके आखिरी में 34 हो।", error(activity, R.id.etAmount));
        assertEquals(0, server.count("/user/getParamsUpi/"));

        pay(activity, 4, "234", R.id.btnAddMoneyByUpi, "/user/getParamsUpi/", UPI_PARAMS);
        // With no UPI app installed, the PhonePe-type row fails after fetching its params. The
        // add_type sent is that row's 0.
        assertSnackbar(activity, "Phonepe is not installed in your device.");
        assertEquals("0", server.last("/user/getParamsUpi/").get("add_type"));
        pay(activity, 1, "200", R.id.btnAddMoneyByOnline, "/user/getParamsDataPaycoon/", "{\"result\":\"1\",\"params\":{\"paycoonid\":\"PC1\",\"link\":\"upi://pay?pa=shop@upi&am=200\"}}");
        assertSnackbar(activity, "Any UPI app is not installed in your device.");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aPaycoonPaymentIsVerifiedWithTheUpiAppsAnswer() throws Exception {
        installUpiApp("com.fake.upi");
        WalletNewActivity activity = openPayments();
        String params = "{\"result\":\"1\",\"params\":{\"paycoonid\":\"PC1\",\"link\":\"upi://pay?pa=shop@upi&pn=Shop&tr=TR9&tn=Topup&mc=5411&am=200&cu=INR\"}}";
        pay(activity, 1, "200", R.id.btnAddMoneyByOnline, "/user/getParamsDataPaycoon/", params);
        // A null answer is reported as a cancel. The started link keeps the payee and ref but
        // carries am as 200.00, though the server link had 200.
        Uri link = answerPayment(activity, null);
        assertSnackbar(activity, "Cancelled by user");
        assertEquals("shop@upi", link.getQueryParameter("pa"));
        assertEquals("TR9", link.getQueryParameter("tr"));
        assertEquals("200.00", link.getQueryParameter("am"));
        assertEquals("INR", link.getQueryParameter("cu"));

        pay(activity, 1, "200", R.id.btnAddMoneyByOnline, "/user/getParamsDataPaycoon/", params);
        server.answers.put("/user/verifyPaymentFromPaycoon/", "{\"result\":\"1\"}");
        // The response is a query-style string. Its txnId and txnRef are sent as trans_id and
        // trans_ref along with paycoonid PC1 and the Paycoon type id 25.
        answerPayment(activity, "Status=SUCCESS&txnId=TX1&txnRef=TR9");
        waitForReply("/user/verifyPaymentFromPaycoon/", 1);
        Map<String, String> form = server.last("/user/verifyPaymentFromPaycoon/");
        assertEquals("PC1", form.get("paycoonid"));
        assertEquals("TX1", form.get("trans_id"));
        assertEquals("TR9", form.get("trans_ref"));
        assertEquals("25", form.get("payment_type"));
        assertEquals("Successfully Topup Wallet", ShadowToast.getTextOfLatestToast());
        assertStarted(activity, HomeActivity.class);
    }

    @Test
    public void aFailedUpiAppPaymentIsReportedAndASuccessfulOneStartsTheWait() throws Exception {
        installUpiApp("com.phonepe.app");
        WalletNewActivity activity = openPayments();
        // The UPI App row sends its add_type 1, and a FAILURE answer is reported to
        // updateUpiRequestNew with status 4, reqid R5 and txnId TX2.
        pay(activity, 3, "234", R.id.btnAddMoneyByUpi, "/user/getParamsUpi/", UPI_PARAMS);
        assertEquals("1", server.last("/user/getParamsUpi/").get("add_type"));
        server.answers.put("/user/updateUpiRequestNew/", "{\"result\":\"0\"}");
        answerPayment(activity, "Status=FAILURE&txnId=TX2&txnRef=TR7");
        waitForReply("/user/updateUpiRequestNew/", 1);
        Map<String, String> form = server.last("/user/updateUpiRequestNew/");
        assertEquals("4", form.get("status"));
        assertEquals("R5", form.get("reqid"));
        assertEquals("TX2", form.get("transaction_id"));
        assertEquals("20", form.get("payment_type"));

        pay(activity, 3, "234", R.id.btnAddMoneyByUpi, "/user/getParamsUpi/", UPI_PARAMS);
        server.answers.put("/user/updateUpiRequestNew/", "{\"result\":\"1\"}");
        // A SUCCESS answer is reported with status 1 and starts HomeActivity. Selecting the row
        // again shows the wait countdown in place of the pay button.
        answerPayment(activity, "Status=SUCCESS&txnId=TX3&txnRef=TR7");
        waitForReply("/user/updateUpiRequestNew/", 2);
        assertEquals("1", server.last("/user/updateUpiRequestNew/").get("status"));
        assertStarted(activity, HomeActivity.class);
        select(activity, 3);
        assertTrue(visible(activity, R.id.btnRemainTime));
        assertFalse(visible(activity, R.id.btnAddMoneyByUpi));
    }

    @Test
    public void aSuccessfulPaymentOfAddTypeZeroAddsThePoints() throws Exception {
        installUpiApp("com.phonepe.app");
        WalletNewActivity activity = openPayments();
        // For add_type 0 a SUCCESS answer first updates the request with status 1, then adds the
        // points. txnRef TR7 is sent as orderid and txnId TX4 as paymentid, with amount 234.
        pay(activity, 4, "234", R.id.btnAddMoneyByUpi, "/user/getParamsUpi/", UPI_PARAMS);
        server.answers.put("/user/updateUpiRequest/", "{\"result\":\"1\"}");
        server.answers.put("/user/addInWalletByUpi/", "{\"result\":\"1\"}");
        answerPayment(activity, "Status=SUCCESS&txnId=TX4&txnRef=TR7");
        waitForReply("/user/addInWalletByUpi/", 1);
        assertEquals("1", server.last("/user/updateUpiRequest/").get("status"));
        Map<String, String> form = server.last("/user/addInWalletByUpi/");
        assertEquals("234", form.get("amount"));
        assertEquals("TR7", form.get("orderid"));
        assertEquals("TX4", form.get("paymentid"));
        assertEquals("Successfully Topup Wallet", ShadowToast.getTextOfLatestToast());
        assertNotEquals("", new SessionManager(activity).getUserDetails().get("time_upi_request"));
    }

    @Test
    public void quintusIsPolledUntilItConfirmsThePayment() throws Exception {
        installUpiApp("com.fake.upi");
        WalletNewActivity activity = openPayments();
        select(activity, 2);
        type(activity, R.id.etAmount, "300");
        server.answers.put("/user/getParamsDataQuintus/", "{\"result\":\"1\",\"params\":{\"quintusid\":\"Q1\",\"link\":\"pa=q@upi&pn=&tr=TQ&am=300&cu=INR\"}}");
        click(activity, R.id.btnAddMoneyByOnline);
        // Waits on the started payment, not on a request count, because the link is built after
        // the params reply.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        answerPayment(activity, null);
        assertSnackbar(activity, "Cancelled by user");
        // A cancelled payment must also hide the progress dialog.
        assertFalse(activity.progressDialog.isShowing());

        click(activity, R.id.btnAddMoneyByOnline);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        server.answers.put("/user/verifyPaymentFromQuintus/", "{\"result\":\"0\"}");
        // The started link is expected to carry Online Pay as pn where the params had none. A
        // SUBMITTED status starts verification.
        assertEquals("Online Pay", answerPayment(activity, "Status=SUBMITTED&txnId=TX5&txnRef=TQ").getQueryParameter("pn"));
        waitFor(() -> server.count("/user/verifyPaymentFromQuintus/") == 1);
        // Result 0 leaves the payment unconfirmed, so 30 more seconds are expected to bring a
        // second verify call while still not leaving for HomeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> server.count("/user/verifyPaymentFromQuintus/") == 2);
        assertEquals("Q1", server.last("/user/verifyPaymentFromQuintus/").get("quintusid"));
        assertNull(shadowOf(activity).peekNextStartedActivity().getComponent());

        // Result 1 on the next poll ends polling and starts HomeActivity.
        server.answers.put("/user/verifyPaymentFromQuintus/", "{\"result\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity().getComponent() != null);
        assertStarted(activity, HomeActivity.class);
        // After 90 more seconds and a short wait for stray requests, the count must still be 3, so
        // no poll follows a confirmation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        Thread.sleep(300);
        assertEquals(3, server.count("/user/verifyPaymentFromQuintus/"));
    }

    @Test
    public void aSessionTheServerRefusesLogsOut() {
        // Result -3 from updateAmounts is expected to start LoginActivity and never request the
        // wallet data.
        server.answers.put("/user/updateAmounts/", "{\"result\":\"-3\"}");
        WalletNewActivity activity = Robolectric.buildActivity(WalletNewActivity.class).setup().get();
        waitForReply("/user/updateAmounts/", 1);
        assertStarted(activity, LoginActivity.class);
        assertEquals(0, server.count("/user/getWalletData/"));
    }
}
