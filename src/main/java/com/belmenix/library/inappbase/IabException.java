/*
 * Checked exception that carries a BillingResult; every constructor ends in the (BillingResult,
 * Exception) one, which uses the result's message as the exception message.
 */
package com.belmenix.library.inappbase;

import com.lanrario.BillingResult;

public class IabException extends Exception {

    private static final long serialVersionUID = -38379568582871242L;

    BillingResult result;

    public IabException(BillingResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public IabException(BillingResult r, Exception cause) {
        // The one-argument form passes null here, leaving no cause.
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public BillingResult getResult() {
        return result;
    }
}
