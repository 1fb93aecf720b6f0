/*
 * Gson fills these private fields by JSON key name through reflection, with no setters, and a key
 * the reply lacks stays null.
 */
package com.alravan.phonelockerkeygen.api;

public class QRPost {

    private String response;
    private String message;
    private String qrcode;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public String getQrcode() {
        return qrcode;
    }
}
