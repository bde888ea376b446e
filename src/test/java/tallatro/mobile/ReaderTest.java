/*
 * Starts the QR reader through the page's JavaScript interface named Android, answers its camera
 * request with a Bitmap, and checks the JavaScript then run on the page. scan follows
 * openActivity("qr") to ReaderActivity and its ACTION_IMAGE_CAPTURE request. qr draws a real code
 * with ZXing's QRCodeWriter. A URL is expected to reach scan_site_value_result, other text
 * scan_result, and a failed read a toast.
 */
package tallatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import tallatro.mobile.fragment.MainFragment;

/** The bridge's openActivity starts the QR reader, whose text goes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /** Opens the reader from the page and answers the camera app with a photo (or a cancel). */
    private static ReaderActivity scan(Bitmap photo) {
        MainActivity main = App.main(null);
        ((MainFragment.WebAppInterface) shadowOf(MainFragment.webView).getJavascriptInterface("Android")).openActivity("qr");
        // openActivity("qr") must start ReaderActivity, which is built here from that intent.
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A null photo answers RESULT_CANCELED with no data. Otherwise the answer is RESULT_OK
        // with the bitmap under data, the extra where a camera app returns its thumbnail.
        shadowOf(reader).receiveResult(camera.intent, photo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                photo == null ? null : new Intent().putExtra("data", photo));
        App.idle();
        // The reader must finish after one answer, whether or not it read a code.
        assertTrue(reader.isFinishing());
        return reader;
    }

    private static Bitmap qr(String text) throws Exception {
        // Encodes at 120 by 120 pixels, then copies each matrix cell to one pixel, black where the
        // cell is set and white otherwise.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void scannedUrlGoesToScanSiteValueResult() throws Exception {
        scan(qr("https://shop.example/p/1"));
        // The page call gets the text as a double-quoted literal with each / escaped as \/.
        assertEquals("scan_site_value_result(\"https:\\/\\/shop.example\\/p\\/1\")", shadowOf(MainFragment.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void scannedTextGoesToScanResult() throws Exception {
        scan(qr("Lee's coupon \"42\""));
        // Inner double quotes are escaped and the apostrophe is left as it is, so the whole text
        // stays one string argument.
        assertEquals("scan_result(\"Lee's coupon \\\"42\\\"\")", shadowOf(MainFragment.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void cancelOrAPhotoWithoutACodeIsToldToTheUser() {
        scan(null);
        assertEquals("QR 코드를 읽지 못했습니다.", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes sure the second check reads a new toast, not the one left by
        // the cancel.
        ShadowToast.reset();
        // A blank 60 by 60 bitmap holds no code, so it must bring the same toast as a cancel.
        scan(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        assertEquals("QR 코드를 읽지 못했습니다.", ShadowToast.getTextOfLatestToast());
    }
}
