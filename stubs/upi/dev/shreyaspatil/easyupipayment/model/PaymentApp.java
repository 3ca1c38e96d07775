/*
 * Stand-in for the EasyUpiPayment library's choice of UPI app (see EasyUpiPayment).
 */
package dev.shreyaspatil.easyupipayment.model;

public enum PaymentApp {
    ALL, GOOGLE_PAY, PHONE_PE
}
