/*
 * Stand-in for the EasyUpiPayment library (not served by any registry here), with only the members
 * this app calls. startPayment() builds the upi://pay intent from the builder's values and starts
 * the UPI app that handles it for a result; the app's "response" extra
 * (Status=..&txnId=..&txnRef=..) is handed to the listener. With no UPI app installed it throws
 * "No UPI app ...", and it pays nothing by itself.
 */
package dev.shreyaspatil.easyupipayment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import dev.shreyaspatil.easyupipayment.listener.PaymentStatusListener;
import dev.shreyaspatil.easyupipayment.model.PaymentApp;
import dev.shreyaspatil.easyupipayment.model.TransactionDetails;
import dev.shreyaspatil.easyupipayment.model.TransactionStatus;

public class EasyUpiPayment {

    private final FragmentActivity activity;
    private final Intent intent;
    private PaymentStatusListener listener;

    private EasyUpiPayment(FragmentActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void setPaymentStatusListener(PaymentStatusListener listener) {
        this.listener = listener;
    }

    public void startPayment() {
        if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            throw new IllegalStateException("No UPI app found to handle this payment.");
        }
        PaymentFragment fragment = new PaymentFragment();
        fragment.intent = intent;
        fragment.listener = listener;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "easy_upi_payment").commitNow();
    }

    /**
     * Starts the UPI app from a headless fragment, so that its answer comes back here.
     */
    public static class PaymentFragment extends Fragment {

        static final int REQUEST_CODE = 4400;
        Intent intent;
        PaymentStatusListener listener;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            String response = data == null ? null : data.getStringExtra("response");
            if (response == null) {
                listener.onTransactionCancelled();
            } else {
                String status = "", transactionId = null, transactionRefId = null;
                for (String pair : response.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    if (keyValue.length < 2) {
                        continue;
                    }
                    if (keyValue[0].equalsIgnoreCase("Status")) {
                        status = keyValue[1].toUpperCase();
                    } else if (keyValue[0].equalsIgnoreCase("txnId")) {
                        transactionId = keyValue[1];
                    } else if (keyValue[0].equalsIgnoreCase("txnRef")) {
                        transactionRefId = keyValue[1];
                    }
                }
                TransactionStatus transactionStatus = status.equals("SUCCESS") ? TransactionStatus.SUCCESS
                        : status.equals("SUBMITTED") ? TransactionStatus.SUBMITTED : TransactionStatus.FAILURE;
                listener.onTransactionCompleted(new TransactionDetails(transactionId, transactionRefId, transactionStatus));
            }
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    public static class Builder {

        private final FragmentActivity activity;
        private PaymentApp paymentApp = PaymentApp.ALL;
        private final Uri.Builder uri = new Uri.Builder().scheme("upi").authority("pay");
        private String amount;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder with(PaymentApp paymentApp) {
            this.paymentApp = paymentApp;
            return this;
        }

        public Builder setPayeeVpa(String vpa) {
            uri.appendQueryParameter("pa", vpa);
            return this;
        }

        public Builder setPayeeName(String name) {
            uri.appendQueryParameter("pn", name);
            return this;
        }

        public Builder setTransactionId(String id) {
            uri.appendQueryParameter("tid", id);
            return this;
        }

        public Builder setTransactionRefId(String refId) {
            uri.appendQueryParameter("tr", refId);
            return this;
        }

        public Builder setPayeeMerchantCode(String code) {
            uri.appendQueryParameter("mc", code);
            return this;
        }

        public Builder setDescription(String description) {
            uri.appendQueryParameter("tn", description);
            return this;
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        /**
         * Appends the builder's values as given, with no checks, whereas the library's build()
         * validates the VPA, ids, name and amount format and throws on bad input.
         */
        public EasyUpiPayment build() {
            uri.appendQueryParameter("am", amount).appendQueryParameter("cu", "INR");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
            if (paymentApp == PaymentApp.GOOGLE_PAY) {
                intent.setPackage("com.google.android.apps.nbu.paisa.user");
            } else if (paymentApp == PaymentApp.PHONE_PE) {
                intent.setPackage("com.phonepe.app");
            }
            return new EasyUpiPayment(activity, intent);
        }
    }
}
