/*
 * Drives GenerateCodeActivity under Robolectric through its intent extras and checks what the
 * screen shows, starts and toasts. Each test builds the activity with start(), which runs it to
 * the resumed state. The network tests first call Launch.startServers, which points both Retrofit
 * clients at a local server, and then Launch.waitForAnswer, which pumps the main looper until the
 * progress dialog closes. QR images are read back with zxing, so the assertions compare decoded
 * text, not pixels. System properties and CustomerAdapter's flag are static and outlive a single
 * test.
 */
package com.alravan.phonelockerkeygen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.alravan.phonelockerkeygen.Adapter.CustomerAdapter;
import com.alravan.phonelockerkeygen.activity.GenerateCodeActivity;
import com.alravan.phonelockerkeygen.activity.UpdateCustomerActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GenerateCodeActivityTest {

    /**
     * Must equal the link that EnrolmentServer puts in the Android payload, and the Share QR must
     * also decode to it.
     */
    private static final String APK_LINK = "https://vendor.example/upload/apk/app.apk";

    @Test
    @Config(qualifiers = "night")
    public void staysLightInNightMode() {
        GenerateCodeActivity activity = start("app_type", "1");
        assertEquals(Configuration.UI_MODE_NIGHT_NO,
                activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void opensSecureScreenWithUpArrowAndTitle() {
        // With app_type "1" the screen builds its QR locally, so no server is started.
        GenerateCodeActivity activity = start("CustomerID", "7", "app_type", "1");
        // Masks out the single flag bit, so other window flags don't affect the check.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("QR code for IMEI lock", text(activity, R.id.tv_qrCode));
    }

    @Test
    public void upArrowClosesTheScreen() {
        GenerateCodeActivity activity = start("app_type", "1");
        // Clicking android.R.id.home stands for the Up arrow in the action bar.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawsTheImeiPairQrAndShowsShare() throws Exception {
        // Two IMEIs are joined with a comma, so "111" and "222" give "111,222".
        GenerateCodeActivity activity = start("app_type", "1", "IMEI", "111", "IMEI2", "222");
        assertEquals("111,222", decode(activity.findViewById(R.id.iv_QrCode_others)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Share).getVisibility());
        // With IMEI2 absent the second part is empty, not the text "null", which gives "111,".
        assertEquals("111,", decode(start("app_type", "1", "IMEI", "111").findViewById(R.id.iv_QrCode_others)));
    }

    @Test
    public void shareOffersTheApkLinkQrAsAStoredImage() throws Exception {
        GenerateCodeActivity activity = start("app_type", "1", "IMEI", "111");
        activity.findViewById(R.id.Share).performClick();

        ImageView qrapk = activity.findViewById(R.id.qrapk);
        Bitmap bitmap = ((BitmapDrawable) qrapk.getDrawable()).getBitmap();
        // The APK-link QR is drawn at 240 x 240 pixels, independent of the IMEI QR's size.
        assertEquals(240, bitmap.getWidth());
        assertEquals(240, bitmap.getHeight());
        assertEquals(APK_LINK, decode(qrapk));

        // getNextStartedActivity removes the intent it returns, so a later call sees only newer
        // starts.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(MediaStore.AUTHORITY, stream.getAuthority());

        // Predicts the MediaStore row the next insert will get (the shared image's id plus one,
        // assuming consecutive ids) and makes opening its output stream throw, so the second save
        // fails.
        Uri nextCopy = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(stream) + 1);
        shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(nextCopy, () -> {
            throw new IllegalStateException("Storage refused");
        });
        // A second Share writes a new image, and when that write fails the user gets the generic
        // toast and no chooser opens.
        activity.findViewById(R.id.Share).performClick();
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // Null here means no start after the first chooser, which was already taken off the queue.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void submitOpensUpdateCustomerOrClosesAfterAnEmiEdit() {
        // Submit forwards the customer and both IMEIs, with Flag true and status "0", and keeps
        // this screen open.
        GenerateCodeActivity activity = start("CustomerID", "7", "app_type", "1", "IMEI", "111", "IMEI2", "222");
        activity.findViewById(R.id.submitgenerate).performClick();
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateCustomerActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("7", update.getStringExtra("CustomerID"));
        assertEquals("111", update.getStringExtra("IMEI"));
        assertEquals("222", update.getStringExtra("IMEI2"));
        assertTrue(update.getBooleanExtra("Flag", false));
        assertEquals("1", update.getStringExtra("app_type"));
        assertEquals("0", update.getStringExtra("status"));
        assertFalse(activity.isFinishing());

        // With the EMI-edit flag set, Submit only finishes and clears the flag. Clearing matters
        // because the field is static, and later tests would otherwise take the EMI-edit path.
        CustomerAdapter.IsEmiedit_click = true;
        activity.findViewById(R.id.submitgenerate).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(CustomerAdapter.IsEmiedit_click);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void drawsTheAndroidEnrolmentQrFromTheEmmServer() throws Exception {
        // The properties must be set before start(), since the progress dialog is already showing
        // when setup() returns.
        Launch.startServers();
        // No app_type selects the EMM server path.
        GenerateCodeActivity activity = start("CustomerID", "C42");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Generating QR code…", shadowOf((ProgressDialog) dialog).getMessage().toString());
        // Keeps the dialog reference first, because the assertions below check that this same
        // dialog was dismissed.
        Launch.waitForAnswer();

        assertFalse(dialog.isShowing());
        assertEquals("QR code generated for customer C42", ShadowToast.getTextOfLatestToast());
        // The decoded QR is plain JSON, so the activity removes the extra escaping of slashes and
        // quotes that the server adds to the qrcode string.
        assertEquals("{\"android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION\":\"" + APK_LINK + "\","
                        + "\"android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE\":{\"customer_id\":\"C42\"}}",
                decode(activity.findViewById(R.id.iv_QrCode_others)));
        assertEquals("QR code for Android", text(activity, R.id.tv_qrCode));
        // Share stays hidden on the server-driven QR screens.
        assertEquals(View.GONE, activity.findViewById(R.id.Share).getVisibility());
    }

    @Test
    public void drawsTheIphoneEnrolmentQrFromTheMicroMdmServer() throws Exception {
        Launch.startServers();
        GenerateCodeActivity activity = start("CustomerID", "C42", "app_type", "2");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Launch.waitForAnswer();

        assertFalse(dialog.isShowing());
        assertEquals("QR code generated for customer C42", ShadowToast.getTextOfLatestToast());
        // For C42 the server answers with registration REGC42 and code
        // Integer.toHexString("C42".hashCode()), and the activity joins both into this storage
        // URL.
        assertEquals("https://storage.vendor.example/micromdm/mdm_server/REGC42/" + Integer.toHexString("C42".hashCode()),
                decode(activity.findViewById(R.id.iv_QrCode_others)));
        assertEquals("QR code for iPhone", text(activity, R.id.tv_qrCode));
        assertEquals(View.GONE, activity.findViewById(R.id.Share).getVisibility());
    }

    @Test
    public void serverErrorsCloseTheDialogAndDrawNoQr() throws Exception {
        // An empty app_type takes the EMM path and "2" the MicroMDM path, and each path is put
        // through all three failures.
        for (String appType : new String[] {"", "2"}) {
            // A fresh server each round, because the previous round left both properties pointing
            // at port 1.
            String root = Launch.startServers();
            // No CustomerID gives the server's failure answer, whose message becomes the toast.
            assertErrorToast(appType, "Customer ID is required");
            // An unknown context makes the HTTP server answer 404, whose reason phrase "Not Found"
            // is what gets toasted.
            pointClientsAt(root + "missing/");
            assertErrorToast(appType, "Not Found");
            // Port 1 on loopback normally refuses connections, so Retrofit's failure callback
            // shows the generic toast.
            pointClientsAt("http://127.0.0.1:1/");
            assertErrorToast(appType, "Something went wrong");
        }
    }

    /**
     * Each failure must dismiss the dialog, toast the given text and leave the QR view without a
     * drawable.
     */
    private void assertErrorToast(String appType, String toast) throws Exception {
        GenerateCodeActivity activity = start("app_type", appType);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Launch.waitForAnswer();
        assertFalse(dialog.isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) activity.findViewById(R.id.iv_QrCode_others)).getDrawable());
    }

    /**
     * The same URL serves both paths, and because the clients read the properties per call, it
     * takes effect on the next request.
     */
    private static void pointClientsAt(String url) {
        System.setProperty("Base_URL_3", url);
        System.setProperty("Base_URL_5", url);
    }

    /**
     * Extras come as key, value pairs in order, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static GenerateCodeActivity start(String... extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs create, start, postCreate, resume and visible, so the views exist and any
        // request has been sent.
        return Robolectric.buildActivity(GenerateCodeActivity.class, intent).setup().get();
    }

    private static String text(GenerateCodeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Copies the view's bitmap into ARGB pixels and lets zxing binarize and decode it; zxing
     * throws NotFoundException when it finds no QR.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
    }
}
