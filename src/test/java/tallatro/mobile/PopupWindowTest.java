/*
 * Follows a page's window.open through the WebChromeClient on MainFragment.webView. onCreateWindow
 * receives a Message carrying a WebViewTransport, the main looper is run forward, and the popup
 * WebView is then read from MainFragment's static fields. The one test checks that the popup loads
 * links itself, hands downloads to DownloadManager and answers JavaScript alerts. On
 * onCloseWindow, the popup must leave the page's container.
 */
package tallatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import tallatro.mobile.fragment.MainFragment;

/** The page's window.open slides a second web view over the page until window.close. */
@RunWith(RobolectricTestRunner.class)
public class PopupWindowTest {

    @Test
    public void popupOpensRoutesDownloadsAlertsAndCloses() {
        MainActivity main = App.main(null);
        WebView page = MainFragment.webView;
        ViewGroup container = (ViewGroup) page.getParent();
        WebView.WebViewTransport transport = page.new WebViewTransport();
        // The Message targets a main-looper Handler and carries the transport as its obj, the way
        // WebView asks for a new window. Once the handler has run, the transport must hold the
        // popup.
        Message open = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, open));
        // Idling one second of main-looper time runs any tasks posted before it, including delayed
        // ones up to that time, before the static fields are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        WebView popup = MainFragment.newWebView;
        assertSame(popup, transport.getWebView());
        // popWindow must be added to the same container as the page, so that it lies over the
        // page.
        assertSame(container, MainFragment.popWindow.getParent());

        WebViewClient links = shadowOf(popup).getWebViewClient();
        // A link followed in the popup must load in the popup itself, not in the page.
        links.shouldOverrideUrlLoading(popup, "https://site.example/popup");
        assertEquals("https://site.example/popup", shadowOf(popup).getLastLoadedUrl());

        // The popup's download listener must enqueue a DownloadManager request with this URL and
        // MIME type. getRequest(0) reads the first request enqueued.
        shadowOf(popup).getDownloadListener().onDownloadStart("https://site.example/files/report.pdf", "agent",
                "attachment; filename=report.pdf", "application/pdf", 10);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("https://site.example/files/report.pdf", shadowOf(request).getUri().toString());
        assertEquals("application/pdf", shadowOf(request).getMimeType());

        WebChromeClient chrome = shadowOf(popup).getWebChromeClient();
        boolean[] confirmed = {false};
        chrome.onJsAlert(popup, "https://site.example/popup", "saved", new JsResult(r -> confirmed[0] = r.getResult()));
        assertEquals("saved", shadowOf(App.clickDialog(DialogInterface.BUTTON_POSITIVE)).getMessage());
        assertTrue(confirmed[0]);

        // Closing must clear newWebView and leave one child, the page, in the container. The
        // looper is idled again so that any removal posted to it has run.
        chrome.onCloseWindow(popup);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(MainFragment.newWebView);
        assertEquals(1, container.getChildCount());
    }
}
