/*
 * Shows a page's fullscreen custom view, such as video, over the whole activity and removes it
 * again, and confirms JavaScript alerts at once. onShowCustomView saves the requested orientation,
 * puts the view in a black holder on the decor view and keeps the view and its callback in fields.
 * onHideCustomView uses those fields to undo each step, so the two calls work as show-then-hide
 * pairs.
 */
package tallatro.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class ChromeClient extends WebChromeClient {

    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }

    }


    private Activity mActivity;
    private FullscreenHolder mFullscreenContainer;
    private CustomViewCallback mCustomViewCollback;
    private View mCustomView;
    private int mOriginalOrientation;

    public ChromeClient(Activity mainActivity){
        super();
        this.mActivity = mainActivity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The result is confirmed at once, so the script goes on without waiting for the user.
        result.confirm();
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

        // Only one custom view is shown at a time; a second request is refused by reporting it
        // hidden right away.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }

        mOriginalOrientation = mActivity.getRequestedOrientation();
        FrameLayout decorview = (FrameLayout) mActivity.getWindow().getDecorView();

        mFullscreenContainer = new FullscreenHolder(mActivity);
        // Index -1 appends at the end, so the holder is drawn above the existing window content.
        mFullscreenContainer.addView(view, -1);
        decorview.addView(mFullscreenContainer, -1);

        mCustomView = view;
        mCustomViewCollback = callback;
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);


    }

    @Override
    public void onHideCustomView() {
        // With no view shown there is nothing to remove and no saved orientation to restore.
        if (mCustomView == null)
            return;

        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer =  null;
        mCustomView = null;
        mCustomViewCollback.onCustomViewHidden();
        mActivity.setRequestedOrientation(mOriginalOrientation);
    }




}
