/*
 * Gson fills this reply of the MicroMDM call: it carries registration_no and generate_code where
 * QRPost carries qrcode, and absent keys stay null.
 */
package com.alravan.phonelockerkeygen.api.apple;

public class AppleQRPost {

    private String response;
    private String message;
    private String registration_no;
    private String generate_code;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public String getRegistration_no() {
        return registration_no;
    }

    public String getGenerate_code() {
        return generate_code;
    }
}
