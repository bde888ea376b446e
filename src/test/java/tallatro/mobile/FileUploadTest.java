/*
 * Opens the file chooser that the main web view's WebChromeClient offers for a file input, feeds
 * activity results back, and checks the Uri array handed to the page's callback. choose() builds
 * MainActivity and calls onShowFileChooser with answers::add as the callback, so each answer lands
 * in the list in order. It then returns the chooser intent that was started for a result. A shadow
 * replaces parseResult because the test environment has no WebView provider.
 */
package tallatro.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import tallatro.mobile.fragment.MainFragment;

/** An input of type file opens a picker or the camera, and its answer goes to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileUploadTest.ShadowFileChooserParams.class)
public class FileUploadTest {

    /** The device's WebView provider parses a chooser's answer; Robolectric has no provider. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * Returns the single data Uri on RESULT_OK and null otherwise. For example, a cancel with
         * no data gives null.
         */
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    /**
     * Builds params for one image input, where capture selects the camera path. Only mode, accept
     * types and capture carry values.
     */
    private static WebChromeClient.FileChooserParams capture(boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /**
     * Each callback answer is appended in order, so index 0 holds the first chooser's answer and
     * index 1 the second's.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    private ShadowActivity activity;

    private Intent choose(boolean capture) {
        activity = shadowOf(App.main(null));
        WebView view = MainFragment.webView;
        // onShowFileChooser must return true, which tells the view that the callback will be
        // answered.
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, answers::add, capture(capture)));
        Intent chooser = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    @Test
    public void cameraPhotoIsSavedThroughTheFileProviderAndReturned() {
        Intent chooser = choose(true);
        // With capture on, the camera intent is the first of the chooser's initial intents, and it
        // writes to the Uri in EXTRA_OUTPUT.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The Uri must come from the app's file provider authority. The message argument prints
        // the actual Uri if the check fails.
        assertTrue(photo.toString(), photo.toString().startsWith("content://tallatro.mobile.fileprovider/files/"));
        // The result intent is null, yet the page still gets the photo Uri. The answer therefore
        // comes from the saved output, not from parseResult.
        activity.receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, answers.get(0));
    }

    @Test
    public void pickedFileIsReturnedAndCancelReturnsNull() {
        Intent chooser = choose(false);
        // Without capture, the chooser wraps an ACTION_PICK intent as its main target.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        activity.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        WebView view = MainFragment.webView;
        // A second chooser on the same activity. Cancelling it hands null to the callback, which
        // becomes the list's second entry.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, answers::add, capture(false));
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));
    }
}
