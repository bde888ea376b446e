/*
 * Checks the WebChromeClient set on MainFragment.webView by calling its callbacks directly, as the
 * page would, and answering the dialogs they raise with App.clickDialog. setUp builds MainActivity
 * through App.main and then takes the static web view and its chrome client, which every test
 * uses. The tests cover JavaScript alert and confirm, the geolocation prompt and the preference
 * that remembers it, full-screen custom views and page progress.
 */
package tallatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import tallatro.mobile.fragment.MainFragment;

/** The page's dialogs, geolocation prompt, full-screen video and progress bar. */
@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {
    private MainActivity activity;
    private WebView view;
    private WebChromeClient chrome;

    @Before
    public void setUp() {
        // MainFragment.webView is a static field read right after App.main, so the activity has to
        // be built first.
        activity = App.main(null);
        view = MainFragment.webView;
        chrome = shadowOf(view).getWebChromeClient();
    }

    @Test
    public void alertAndConfirmAnswerThePage() {
        List<Boolean> answers = new ArrayList<>();
        // onJsAlert must return true, meaning the client handles the alert itself. Once the
        // positive button is clicked, the JsResult callback records true.
        assertTrue(chrome.onJsAlert(view, "https://site.example/", "hello", new JsResult(r -> answers.add(r.getResult()))));
        // App.clickDialog is used here as returning the dialog it clicked, and that dialog's
        // message must be the alert text.
        assertEquals("hello", shadowOf(App.clickDialog(DialogInterface.BUTTON_POSITIVE)).getMessage());
        assertEquals(List.of(true), answers);
        JsResult confirm = new JsResult(r -> answers.add(r.getResult()));
        // A confirm answered with the negative button must cancel its JsResult rather than confirm
        // it.
        assertTrue(chrome.onJsConfirm(view, "https://site.example/", "delete?", confirm));
        assertEquals("delete?", shadowOf(App.clickDialog(DialogInterface.BUTTON_NEGATIVE)).getMessage());
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void geolocationIsAskedOnceAndRemembered() {
        List<Boolean> grants = new ArrayList<>();
        // The callback records only the allow flag. The positive answer must also store keyagree
        // as true in the pref preferences.
        chrome.onGeolocationPermissionsShowPrompt("https://site.example", (origin, allow, retain) -> grants.add(allow));
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("keyagree", false));
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // A second prompt must not raise a new dialog, so the latest alert dialog stays the same
        // object. It must still grant, which gives two true answers.
        chrome.onGeolocationPermissionsShowPrompt("https://site.example", (origin, allow, retain) -> grants.add(allow));
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of(true, true), grants);
    }

    @Test
    public void geolocationRefusalIsPassedOn() {
        List<Boolean> grants = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("https://site.example", (origin, allow, retain) -> grants.add(allow));
        // keyagree is read with a default of true, so this check passes only if the refusal
        // explicitly stores false; a missing key would fail it.
        App.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of(false), grants);
        assertFalse(activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("keyagree", true));
    }

    @Test
    public void fullScreenVideoCoversTheDecorAndGoesBack() {
        // The video is expected inside one container added to the decor view. So the decor gains
        // exactly one child, the video's grandparent is the decor, and the orientation follows the
        // sensor.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        View video = new View(activity);
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(children + 1, decor.getChildCount());
        assertSame(decor, video.getParent().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        // Hiding must remove that container again, which leaves the video in a detached container,
        // and must call the callback given to onShowCustomView.
        chrome.onHideCustomView();
        assertEquals(children, decor.getChildCount());
        assertNull(video.getParent().getParent());
        assertTrue(hidden[0]);
    }

    @Test
    public void progressBarFollowsThePage() {
        // Progress 40 must be copied to the static horizontal progress bar.
        chrome.onProgressChanged(view, 40);
        assertEquals(40, MainFragment.mProgressHorizontal.getProgress());
    }
}
