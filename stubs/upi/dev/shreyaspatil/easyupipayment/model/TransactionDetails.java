/*
 * Stand-in for the EasyUpiPayment library's answer of a UPI app (see EasyUpiPayment).
 */
package dev.shreyaspatil.easyupipayment.model;

/**
 * Holds only the two ids and the status, while the library's class also carries the response code,
 * approval reference number and amount.
 */
public class TransactionDetails {

    private final String transactionId, transactionRefId;
    private final TransactionStatus transactionStatus;

    public TransactionDetails(String transactionId, String transactionRefId, TransactionStatus transactionStatus) {
        this.transactionId = transactionId;
        this.transactionRefId = transactionRefId;
        this.transactionStatus = transactionStatus;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionRefId() {
        return transactionRefId;
    }

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }
}
