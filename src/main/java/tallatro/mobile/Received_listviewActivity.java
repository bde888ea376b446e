/*
 * Shows the stored received messages in a WebView created in code. DBHelper.getResult supplies an
 * HTML string, which is loaded as UTF-8 text with no base URL.
 */
package tallatro.mobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * The received push messages, as DBHelper renders them in HTML.
 */
public class Received_listviewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String html = new DBHelper(this, "MoneyBook.db", null, 1).getResult();
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
