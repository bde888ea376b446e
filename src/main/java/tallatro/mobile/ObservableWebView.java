package tallatro.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The main page's web view, as fragment_main inflates it.
 */
public class ObservableWebView extends WebView {

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
