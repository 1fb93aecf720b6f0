/*
 * Shows a customer's QR code, and which code it builds depends on the optional "app_type" extra.
 * For "1", the two IMEI extras are encoded locally, and the Share button shares a separate QR of
 * the fixed download link. For "2", one Retrofit service returns a registration number and a
 * generated code, which become a URL to encode. Any other value asks a second service for a ready
 * QR payload. All three paths draw a ZXing BitMatrix into iv_QrCode_others, and pDialog is shared
 * by both request methods and onDestroy.
 */
package com.alravan.phonelockerkeygen.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.alravan.phonelockerkeygen.Adapter.CustomerAdapter;
import com.alravan.phonelockerkeygen.R;
import com.alravan.phonelockerkeygen.api.QRPost;
import com.alravan.phonelockerkeygen.api.RetrofitClient3;
import com.alravan.phonelockerkeygen.api.RetrofitClient5;
import com.alravan.phonelockerkeygen.api.apple.AppleQRPost;
import com.alravan.phonelockerkeygen.util.CommonUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenerateCodeActivity extends AppCompatActivity {

    /**
     * Read without a hasExtra check, so it can be null; it is passed unchanged to both request
     * methods and to UpdateCustomerActivity.
     */
    private String CustomerID;
    /**
     * The empty default makes onCreate fall to the last branch of its app_type check when the
     * extra is absent.
     */
    private String app_type = "";
    /**
     * Both IMEI fields default to empty, so with neither extra present loadUI2 encodes just ",".
     */
    private String IMEI ="";
    private String IMEI2 ="";
    private ActionBar actionBar;
    private TextView submit;
    private TextView tv_qrCode;
    private AppCompatButton Share;
    /**
     * Holds the encoder and bitmap from the latest generatedQR call; each Share tap replaces both.
     */
    QRGEncoder qrgEncoder;
    Bitmap bitmap;
    ImageView qrapk;
    /**
     * Text encoded by generatedQR; only the Share button uses it.
     */
    String apklink ="https://vendor.example/upload/apk/app.apk";
    private ImageView iv_QrCode_others;
    public ProgressDialog pDialog;
    private CommonUtil commonUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_code);

        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(getWindow());

        submit = findViewById(R.id.submitgenerate);

        qrapk = findViewById(R.id.qrapk);

        actionBar = getSupportActionBar();
        // With the up arrow enabled, a tap on it reaches onOptionsItemSelected as
        // android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        CustomerID = getIntent().getStringExtra("CustomerID");

        if (getIntent().hasExtra("app_type")){
            app_type = getIntent().getStringExtra("app_type");
        }

        if (getIntent().hasExtra("IMEI")){
            IMEI = getIntent().getStringExtra("IMEI");
        }
        if (getIntent().hasExtra("IMEI2")){
            IMEI2 = getIntent().getStringExtra("IMEI2");
        }

        tv_qrCode = findViewById(R.id.tv_qrCode);

        iv_QrCode_others = findViewById(R.id.iv_QrCode_others);
        Share = findViewById(R.id.Share);

        // The listener reads CustomerID, IMEI, IMEI2 and app_type when tapped, so it sees the
        // values loaded above.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CustomerAdapter.IsEmiedit_click is static shared state. When false,
                // UpdateCustomerActivity opens on top with the same customer data plus Flag=true
                // and status "0", and this screen stays on the back stack. When true, this screen
                // closes instead.
                if (!CustomerAdapter.IsEmiedit_click) {
                    Intent intent = new Intent(GenerateCodeActivity.this, UpdateCustomerActivity.class);
                    intent.putExtra("CustomerID", CustomerID);
                    intent.putExtra("IMEI", IMEI);
                    intent.putExtra("IMEI2", IMEI2);
                    intent.putExtra("Flag", true);
                    intent.putExtra("app_type", app_type);
                    intent.putExtra("status", "0");
                    startActivity(intent);
                }else {
                    finish();
                    // The flag is cleared so the next time this screen opens, the button takes the
                    // UpdateCustomerActivity path again; finish only schedules the close, so this
                    // line still runs.
                    CustomerAdapter.IsEmiedit_click=false;
                }
            }
        });

        // Only branch "1" works without the network and only it wires up and shows the Share
        // button; the other two branches start an asynchronous request and fill the image later.
        if (app_type.equals("1")) {

            loadUI2(IMEI,IMEI2);
            loadShare();
            tv_qrCode.setText(getString(R.string.QRCodeTitle) +" " + getString(R.string.Product2));
            Share.setVisibility(View.VISIBLE);
        } else if (app_type.equals("2")) {
            generate_code_apple();
            tv_qrCode.setText(getString(R.string.QRCodeTitle) +" " + getString(R.string.Product3));
            Share.setVisibility(View.GONE);
        } else {

            generate_code();
            tv_qrCode.setText(getString(R.string.QRCodeTitle) +" " + getString(R.string.Product1));
            Share.setVisibility(View.GONE);
        }
    }

    private void loadShare() {
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Draws the link QR into qrapk first so that its drawable is a BitmapDrawable for
                // the cast below. What gets shared is qrapk's image, not the IMEI code in
                // iv_QrCode_others.
                generatedQR(qrapk);
                Bitmap icon = ((BitmapDrawable)qrapk.getDrawable()).getBitmap();
                // Each tap inserts a new copy into the shared image store, and the returned path
                // is what gets shared. A refused insert returns no path and shares nothing.
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), icon, "Image Description", null);
                if (path == null) {
                    Toast.makeText(GenerateCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                    return;
                }
                Uri imageUri = Uri.parse(path);
                Intent share = new Intent(Intent.ACTION_SEND);
                // The MIME type is fixed and does not depend on how the image store saved the
                // bitmap.
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                // A chooser is always shown, even when only one app can take the image.
                startActivity(Intent.createChooser(share, "Share Image"));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A request still in flight must not leave its dialog on a destroyed screen.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Requests a QR payload for CustomerID and, when the reply says success, hands it to loadUI.
     * The dialog stays up until a callback or the catch below closes it.
     */
    private void generate_code() {
        try {
            // pDialog is shared with generate_code_apple. It cannot be cancelled, so every
            // callback path, the outer catch and onDestroy must dismiss it.
            pDialog = new ProgressDialog(this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage(getResources().getString(R.string.GeneratingQRCode));
            pDialog.show();

            Log.e("CustomerID", "CustomerID: " + CustomerID);
            // enqueue returns at once. Retrofit on Android runs onResponse and onFailure on the
            // main thread, which is why they can touch the dialog and views directly.
            RetrofitClient3.getPostService().generate_code("", CustomerID, "YOUR_API_KEY").enqueue(new Callback<QRPost>() {
                @Override
                public void onResponse(Call<QRPost> call, Response<QRPost> response) {
                    try {
                        // The dialog is dismissed before the reply is examined, so every outcome
                        // of onResponse closes it, including the exception path.
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        // isSuccessful means an HTTP 2xx status. If such a reply has no body,
                        // res.getResponse() throws and the catch below shows the exception text.
                        if (response.isSuccessful()) {
                            QRPost res = response.body();
                            if (res.getResponse() != null) {
                                // The match ignores case, so "Success" and "SUCCESS" both load the
                                // code; any other value only shows the server's message.
                                if (res.getResponse().equalsIgnoreCase("success")) {
                                    Toast.makeText(GenerateCodeActivity.this, res.getMessage(), Toast.LENGTH_LONG).show();
                                    loadUI(res.getQrcode());
                                } else {
                                    Toast.makeText(GenerateCodeActivity.this, res.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(GenerateCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // For a non-2xx status the HTTP reason phrase is shown, not the body.
                            Toast.makeText(GenerateCodeActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        Log.e("CustomerID", "Exception: " + ex.getMessage());
                        Toast.makeText(GenerateCodeActivity.this, "Exception - " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<QRPost> call, Throwable t) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    // Reached on connection or conversion errors, where no HTTP response exists.
                    Log.e("CustomerID", "onFailure: " + t.getMessage());
                    Toast.makeText(GenerateCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception ex) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            Log.e("CustomerID", "Exception 1 : " + ex.getMessage());
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Draws the server-supplied payload. Any failure, including a null QRCode, leaves the image as
     * it was and is only printed as a stack trace.
     */
    private void loadUI(String QRCode) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            Log.e("CustomerID", "QRContent : " + QRCode);
            // Undo JSON escaping of slashes and quotes before encoding
            String QR = QRCode.replace("\\/", "/").replace("\\\"", "\"");
            Log.e("CustomerID", "QR : " + QR);
            // 512 by 512 is the requested size. The real width and height are read back from the
            // matrix instead of being assumed.
            BitMatrix bitMatrix = writer.encode(QR, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 has no alpha channel, which is enough for a two-color image.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Each module is copied with one setPixel call: 512 times 512 gives 262,144 calls on
            // the main thread.
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            iv_QrCode_others.setImageBitmap(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the two values joined by a comma, for example "111" and "222" become "111,222"; an
     * empty second value gives "111,".
     */
    private void loadUI2(String Ime1, String Ime2) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            BitMatrix bitMatrix = writer.encode(Ime1 +","+ Ime2, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            iv_QrCode_others.setImageBitmap(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as generate_code but against RetrofitClient5. The success reply supplies a
     * registration number and a generated code instead of a finished payload.
     */
    private void generate_code_apple() {
        try {
            pDialog = new ProgressDialog(this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage(getResources().getString(R.string.GeneratingQRCode));
            pDialog.show();

            Log.e("CustomerID", "CustomerID: " + CustomerID);
            RetrofitClient5.getPostService().generate_code("", CustomerID, "YOUR_API_KEY").enqueue(new Callback<AppleQRPost>() {
                @Override
                public void onResponse(Call<AppleQRPost> call, Response<AppleQRPost> response) {
                    try {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            AppleQRPost res = response.body();
                            if (res.getResponse() != null) {
                                if (res.getResponse().equalsIgnoreCase("success")) {
                                    Toast.makeText(GenerateCodeActivity.this, res.getMessage(), Toast.LENGTH_LONG).show();
                                    // Both fields go straight into loadUI3. A null field becomes
                                    // the text "null" in the encoded URL through string
                                    // concatenation.
                                    loadUI3(res.getRegistration_no(), res.getGenerate_code());
                                } else {
                                    Toast.makeText(GenerateCodeActivity.this, res.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(GenerateCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(GenerateCodeActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        Log.e("CustomerID", "Exception: " + ex.getMessage());
                        Toast.makeText(GenerateCodeActivity.this, "Exception - " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<AppleQRPost> call, Throwable t) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Log.e("CustomerID", "onFailure: " + t.getMessage());
                    Toast.makeText(GenerateCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception ex) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            Log.e("CustomerID", "Exception 1 : " + ex.getMessage());
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the encoded text as a fixed URL prefix, then registrationNo, "/", generatedCode. For
     * example "R1" and "C9" end the URL with "R1/C9". Encoding errors leave the previous image in
     * place.
     */
    private void loadUI3(String registrationNo, String generatedCode) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            BitMatrix bitMatrix = writer.encode("https://storage.vendor.example/micromdm/mdm_server/"+registrationNo +"/"+ generatedCode, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            iv_QrCode_others.setImageBitmap(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The QR goes to whichever view is passed in.
     */
    public void generatedQR(ImageView imageView){
        // The display size in pixels sets the QR size, so the image scales with the screen instead
        // of using the fixed 512 of the other methods.
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        // The smaller side keeps the QR square within the screen in either orientation.
        int smallerDimension = width < height ? width : height;
        // Multiplying before dividing matters in integer math: 1080 gives 3240 / 4 = 810, whereas
        // 3/4 evaluated first would be 0.
        smallerDimension = smallerDimension * 3/4;


        // The null second argument is passed as the encoder's bundle, with type "TEXT_TYPE", so
        // apklink is encoded as plain text at smallerDimension pixels.
        qrgEncoder = new QRGEncoder(apklink, null, "TEXT_TYPE", smallerDimension);
        try {
            // On success the new bitmap replaces the view's image and the bitmap field, and each
            // call builds a fresh one.
            bitmap = qrgEncoder.encodeAsBitmap();
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // On failure the view keeps its previous drawable. loadShare then shares whatever
            // qrapk already held.
            Log.e("Tag", e.toString());
        }
    }


}
