/*
 * Calls each method of MainFragment's JavaScript interface, registered on the static web view
 * under the name Android, directly from Java and checks its effects. The effects checked are
 * values under prefs "pref", javascript: callbacks loaded into the view, started intents, toasts,
 * dialogs and sent SMS. setUp builds MainActivity through App.main, and page() drains the main
 * looper before reading the last loaded URL, so posted work has run first.
 */
package tallatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebSettings;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import pushserver.PushServer;
import tallatro.mobile.fragment.MainFragment;

/** Each method of the page's Android bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private MainActivity main;
    private ShadowActivity activity;
    /**
     * Taken from the view's registered interfaces, so each call goes through the same object the
     * page itself would use.
     */
    private MainFragment.WebAppInterface android;
    private SharedPreferences pref;

    @Before
    public void setUp() {
        main = App.main(null);
        activity = shadowOf(main);
        android = (MainFragment.WebAppInterface) shadowOf(MainFragment.webView).getJavascriptInterface("Android");
        pref = main.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    /**
     * Bridge methods may post their work to the main thread, so the looper is drained before the
     * last loaded URL is read.
     */
    private static String page() {
        App.idle();
        return shadowOf(MainFragment.webView).getLastLoadedUrl();
    }

    @Test
    public void userIdIsStoredReadBackAndSentToThePushServer() throws Exception {
        ReflectionHelpers.setStaticField(MainFragment.class, "prefs", null); // a fresh process
        android.updateUserInfo("lee");
        assertEquals("lee", pref.getString("userid", null));
        android.getSharedPreferences();
        assertEquals("javascript:callbackGetSharedPreferences('lee')", page());

        // A one-element array lets the anonymous listener hand the token back out. Idling the
        // looper afterwards lets the callback run.
        String[] token = new String[1];
        FingerPushManager.getInstance(main).setDevice(new NetworkUtility.ObjectListener() {
            public void onComplete(String code, String message, JSONObject json) { token[0] = json.optString("token"); }
            public void onError(String code, String message) { }
        });
        App.idle();
        assertFalse(token[0].isEmpty());
        // A local push server's url() is stored under push_server, so each id call posts there.
        // The finally block stops the server even when an assertion fails.
        PushServer server = new PushServer();
        try {
            pref.edit().putString("push_server", server.url()).commit();
            android.id("alice");
            android.id("bob");
            // Each id call records one pair of the registered token and the user id, in call
            // order, so two calls give two entries. The page then receives regid with the token,
            // and the last id is the one kept.
            assertEquals(List.of(Map.of("regid", token[0], "userid", "alice"), Map.of("regid", token[0], "userid", "bob")), server.saved);
            assertEquals("javascript:regid('" + token[0] + "')", page());
            assertEquals("bob", pref.getString("userid", null));
        } finally {
            server.stop();
        }
    }

    @Test
    public void navigationMethodsOpenOrLoadTheirTarget() {
        // target_main and load_webviewurl both load their URL into this same view rather than
        // starting an activity.
        android.target_main("https://site.example/main");
        assertEquals("https://site.example/main", page());
        android.load_webviewurl("https://site.example/other");
        assertEquals("https://site.example/other", page());

        // action_view starts a view intent for any URI, here a geo location.
        android.action_view("geo:37.5,127.0");
        assertEquals("geo:37.5,127.0", activity.getNextStartedActivity().getDataString());
        android.callChrome("https://news.example/");
        App.idle();
        Intent chrome = activity.getNextStartedActivity();
        assertEquals("https://news.example/", chrome.getDataString());
        // Without com.android.chrome installed, the intent names no package, so any viewer may
        // take it.
        assertNull(chrome.getPackage());
        App.install("com.android.chrome", null);
        android.callChrome("https://news.example/");
        App.idle();
        chrome = activity.getNextStartedActivity();
        // Once that package is installed, the same call pins the intent to it and keeps
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals("com.android.chrome", chrome.getPackage());
        assertTrue((chrome.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // openActivity with "scan" starts ReaderActivity. terminator finishes the host activity
        // once the looper has run.
        android.openActivity("scan");
        assertEquals(ReaderActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
        android.terminator();
        App.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageCallbacksToastAndProgressBar() {
        android.get_value();
        // get_value hands the device's ANDROID_ID to the page's set_value callback.
        String androidId = Settings.Secure.getString(main.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals("javascript:set_value('" + androidId + "')", page());
        android.excute_picture_activity("x");
        assertEquals("javascript:check_value(this)", page());
        android.showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        // The progress-bar commands take effect on the main thread, so each check idles the looper
        // first.
        android.select_tag_excute("startProgressbar");
        App.idle();
        assertEquals(View.VISIBLE, MainFragment.mProgressHorizontal.getVisibility());
        android.select_tag_excute("stopProgressbar");
        App.idle();
        assertEquals(View.GONE, MainFragment.mProgressHorizontal.getVisibility());
    }

    @Test
    public void theBridgedPageTakesNoPlainHttpContentIntoASecurePage() {
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, MainFragment.webView.getSettings().getMixedContentMode());
    }

    @Test
    public void smsGoesToEachNumberOnceConfirmedAndDeliveryIsToasted() throws Exception {
        // The first request is declined with the negative button, so nothing is sent.
        android.send_sms_excute("hello", "0101111 0102222");
        App.idle();
        App.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        android.send_sms_excute("hello", "0101111 0102222");
        App.idle();
        // The confirm message quotes the space-separated numbers and then the text. Confirming
        // sends one message per number.
        assertEquals("0101111 0102222 번호로 문자를 보내시겠습니까?\n\nhello", shadowOf(App.clickDialog(DialogInterface.BUTTON_POSITIVE)).getMessage());
        // The test expects four registered receivers after sending to the two numbers.
        assertEquals(4, shadowOf(main.getApplication()).getRegisteredReceivers().size());
        // The last sent message goes to the second number, 0102222, so the numbers are sent in
        // their listed order.
        var sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("0102222", sent.getDestinationAddress());
        assertEquals("hello", sent.getText());
        // Firing the delivery PendingIntent with RESULT_OK makes the app show the delivery toast.
        sent.getDeliveryIntent().send(main, Activity.RESULT_OK, null);
        App.idle();
        assertEquals("SMS 도착 완료", ShadowToast.getTextOfLatestToast());
    }
}
