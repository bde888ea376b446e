/*
 * Feeds URLs and errors to the WebViewClient of MainFragment's view and checks where each one
 * goes. A URL may be loaded in the view, handed to another app through an ACTION_VIEW intent, sent
 * to the app store, or answered with a dialog. checkActivities(true) makes Robolectric refuse
 * intents that no installed activity resolves, so App.install decides which apps exist. A store
 * app for market URIs is installed before every test.
 */
package tallatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.net.http.SslCertificate;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import tallatro.mobile.fragment.MainFragment;

/** MainFragment's WebViewClient routes each kind of link. */
@RunWith(RobolectricTestRunner.class)
public class LinkRoutingTest {
    private ShadowActivity activity;
    private WebView view;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = shadowOf(App.main(null));
        view = MainFragment.webView;
        client = shadowOf(view).getWebViewClient();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        App.install("com.android.vending", "market");
    }

    /**
     * Requires the client to take over the URL, then returns the data of the view intent it
     * started.
     */
    private String opened(String url) {
        assertTrue(client.shouldOverrideUrlLoading(view, url));
        Intent started = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    @Test
    public void webLinksLoadInTheViewAndPhoneLinksOpenTheirApps() {
        // A normal https page loads in place and starts nothing. tel, mailto and sms links each
        // open the app installed for that scheme.
        client.shouldOverrideUrlLoading(view, "https://site.example/page");
        assertEquals("https://site.example/page", shadowOf(view).getLastLoadedUrl());
        assertNull(activity.getNextStartedActivity());
        App.install("com.phone", "tel");
        App.install("com.mail", "mailto");
        App.install("com.sms", "sms");
        for (String url : new String[]{"tel:0101234567", "mailto:a@b.example", "sms:0101234567"}) {
            assertEquals(url, opened(url));
        }
    }

    @Test
    public void intentUriOpensItsAppOrElseItsStorePage() {
        // While the named package is missing, the intent URI falls back to a market search for it.
        // Once the package is installed, its scheme and path open directly.
        String url = "intent://scan/#Intent;scheme=zxing;package=com.scanner;end";
        assertEquals("market://search?q=pname:com.scanner", opened(url));
        App.install("com.scanner", "zxing");
        assertEquals("zxing://scan/", opened(url));
    }

    @Test
    public void storeApkAndPaymentLinksGoThroughPackageState() {
        // An APK download link opens in an https viewer rather than in the view. Payment schemes
        // whose apps are missing go to a store details page. Once kvp.jjy.MispAndroid is
        // installed, the ispmobile link opens unchanged.
        App.install("com.http", "https");
        assertEquals("https://down.example/app.apk", opened("https://down.example/app.apk"));
        assertEquals("market://details?id=kvp.jjy.MispAndroid320", opened("ispmobile://pay?x=1"));
        assertEquals("market://details?id=kr.co.samsungcard.mpocket", opened("mpocket.online.ansimclick://pay"));
        App.install("kvp.jjy.MispAndroid", "ispmobile");
        assertEquals("ispmobile://pay?x=1", opened("ispmobile://pay?x=1"));
    }

    @Test
    public void lineAndKakaoLinksOpenTheAppOrOfferTheStore() {
        String line = "https://line.me/R/ti/p/jp.naver.line.android";
        App.install("com.http", "https");
        // The messenger link starts nothing at first and shows a dialog instead. Its positive
        // button opens the link in a viewer.
        client.shouldOverrideUrlLoading(view, line);
        assertNull(activity.getNextStartedActivity());
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(line, activity.getNextStartedActivity().getDataString());

        // With com.kakao.talk installed for http, the QR link's view intent is pinned to that
        // package.
        App.install("com.kakao.talk", "http");
        client.shouldOverrideUrlLoading(view, "http://qr.kakao.com/talk/x");
        Intent started = activity.getNextStartedActivity();
        assertEquals("com.kakao.talk", started.getPackage());
        assertEquals("http://qr.kakao.com/talk/x", started.getDataString());
    }

    @Test
    public void sslErrorsAskAndLoadErrorsReloadOrHide() {
        // The handler is built by reflection. An untrusted certificate makes the client show a
        // dialog asking the user.
        SslErrorHandler handler = ReflectionHelpers.callConstructor(SslErrorHandler.class);
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://bad.example"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("ssl 인증서를 통해 보안접속을 하시겠습니까?", shadowOf(dialog).getMessage());

        // Two host lookup failures lead to one reload, while a connect failure hides the view.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "https://site.example/");
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "https://site.example/");
        assertEquals(1, shadowOf(view).getReloadInvocations());
        client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "connect", "https://site.example/");
        assertEquals(View.GONE, view.getVisibility());
    }
}
