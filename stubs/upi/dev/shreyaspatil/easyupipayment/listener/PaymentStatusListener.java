/*
 * Stand-in for the EasyUpiPayment library's listener (see EasyUpiPayment).
 */
package dev.shreyaspatil.easyupipayment.listener;

import dev.shreyaspatil.easyupipayment.model.TransactionDetails;

public interface PaymentStatusListener {

    void onTransactionCompleted(TransactionDetails transactionDetails);

    void onTransactionCancelled();
}
