package com.alravan.phonelockerkeygen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alravan.phonelockerkeygen";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String Base_URL = "https://vendor.example/api/";
  public static final String Base_URL_2 = "https://storage.vendor.example/app/";
  public static final String Base_URL_3 = "https://vendor.example/emm/";
  public static final String Base_URL_5 = "https://vendor.example/micromdm/";
  public static final String AGREEMENT = "https://vendor.example/createPdfAggrement/";
  public static final String Authorization = "YOUR_AUTHORIZATION_KEY";
  public static final String BANNER = "https://vendor.example/upload/banner_image/";
  public static final String CARD = "https://vendor.example/upload/card_image/";
  public static final String AADHAARPIC1 = "https://storage.vendor.example/uploads/app/aadhaar_pic1/";
  public static final String AADHAARPIC2 = "https://storage.vendor.example/uploads/app/aadhaar_pic2/";
  public static final String PANPIC = "https://storage.vendor.example/uploads/app/invoice_pic/";
  public static final String PROFILE = "https://storage.vendor.example/uploads/app/customer_profile/";
  public static final String QR_URL = "https://vendor.example/images/app_qrcode.png";
  public static final String QR_URL_OTHER = "https://vendor.example/images/app_qrcode_other.png";
  public static final String QR_APPLE = "https://storage.vendor.example/micromdm/mdm_server/";
  public static final String SIGNATURE = "https://storage.vendor.example/uploads/app/customer_signature/";
  public static final String RETAILER_SIGNATURE = "https://storage.vendor.example/uploads/app/retailer_signature/";
  public static final String QRRETAILER = "https://storage.vendor.example/uploads/app/retailer_qr/";
  public static final String WEB_SUPPORT = "https://vendor.example/processfaq1";
}
