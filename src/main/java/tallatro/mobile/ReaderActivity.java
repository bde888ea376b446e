/*
 * Reads a QR code from a camera photo. onCreate launches the capture app once, and
 * onActivityResult takes the small bitmap returned in the "data" extra. decode runs ZXing's
 * QRCodeReader on that bitmap's pixels. The text found goes to MainFragment.set_scan_result; if no
 * text is found, a failure toast is shown instead. The activity finishes after either outcome.
 */
package tallatro.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import tallatro.mobile.fragment.MainFragment;

/**
 * QR reader: takes a photo with the camera app, reads the QR code in it and hands its text to
 * MainFragment.set_scan_result.
 */
public class ReaderActivity extends Activity {
    private static final int REQUEST_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, so a recreated activity does not open the camera a second
        // time while a result is still pending.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a missing result intent gives a null photo, which falls through
        // to the failure toast.
        Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        String text = photo == null ? null : decode(photo);
        if (text == null) {
            Toast.makeText(this, "QR 코드를 읽지 못했습니다.", Toast.LENGTH_SHORT).show();
        } else {
            MainFragment.set_scan_result(text);
        }
        finish();
    }

    /**
     * HybridBinarizer turns the packed ARGB pixels into black and white for the reader. A
     * ReaderException, meaning no readable code was found, yields null.
     */
    private static String decode(Bitmap photo) {
        int width = photo.getWidth(), height = photo.getHeight();
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
