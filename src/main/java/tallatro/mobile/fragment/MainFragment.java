/*
 * Hosts the app's main web page in a WebView and connects it to Android features. onCreateView
 * picks the start URL, configures the main view and installs two clients. The chrome client
 * handles geolocation prompts, file choosers, JS dialogs and popup windows. The view client sends
 * non-web URLs to other apps or to an app store listing. Popups opened by page script load into an
 * overlay that slides in and out; its teardown is keyed off the static isPageOpen flag, which must
 * be set before the slide-out animation starts. A JavaScript bridge named "Android" lets the page
 * read and write preferences, navigate, send SMS and register for push.
 */
package tallatro.mobile.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fingerpush.android.FingerPushManager;

import tallatro.mobile.ChromeClient;
import tallatro.mobile.MainActivity;
import tallatro.mobile.ObservableWebView;
import tallatro.mobile.R;
import tallatro.mobile.ReaderActivity;
import tallatro.mobile.splash;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import kr.co.dratelix.util.PackageState;

import org.json.JSONObject;

/**
 * Most view and callback references are static, so one fragment's WebView, popup and pending
 * file-chooser callbacks are shared through the class; set_scan_result depends on this to reach
 * the page without an instance.
 */
public class MainFragment extends Fragment {
    /**
     * The overlay created by the latest onCreateWindow; each new popup replaces the reference, so
     * only the most recent one can be closed through the animation listener.
     */
    public static CustomRelativeLayout popWindow ;
    /**
     * Set true when a popup opens and false when a close is requested; SlidingPageAnimatinListener
     * reads it when an animation ends to decide whether to tear the popup down.
     */
    public static boolean isPageOpen = false;
    /**
     * WebView inside the current popup overlay; set to null once the popup is destroyed by the
     * close button or by the slide-out animation listener.
     */
    public static WebView newWebView;
    public static android.webkit.ValueCallback<android.net.Uri> mUploadMessage;
    public static Uri mCapturedImageURI;
    /**
     * The main WebView, static so the JS bridge runnables and set_scan_result can post work to it.
     */
    public static ObservableWebView webView;
    /**
     * Request code used by runCamera for choosers whose result goes to the Uri[] callback;
     * onActivityResult branches on this value.
     */
    public static final int FILECHOOSER_LOLLIPOP_REQ_CODE = 3;
    /**
     * Request code for the single-Uri callback used by the older openFileChooser overloads.
     */
    public final static int FILECHOOSER_NORMAL_REQ_CODE = 2001;
    public static ProgressBar popProgress;

    private SwipeRefreshLayout mSwipeRefreshLayout;   //당겨서 새로고침
    /**
     * Pending Uri[] callback from onShowFileChooser; it must be answered exactly once, with a
     * result or null, and is cleared after answering so a stale one is never reused.
     */
    public static ValueCallback<Uri[]> filePathCallbackLollipop;
    /**
     * Pending single-Uri callback from the openFileChooser overloads, answered and cleared in
     * onActivityResult.
     */
    public ValueCallback<Uri> filePathCallbackNormal;
    /**
     * Last URL reported by either WebView client's page start or page finish, so it tracks
     * whichever view loaded most recently.
     */
    public static String now_url;
    private View         mProgressView;
    private View         mLayoutProgress;
    private Handler      mHandler;

    public static String TAG = "MainFragment";
    private boolean isTwoClickBack;
    //progress_stat
    public static final int PROGRESS_STAT_NOT_START = 1;
    /**
     * Progress states for m_nStat; in the code shown only launchMISP changes the state, moving it
     * to PROGRESS_STAT_IN.
     */
    public static final int PROGRESS_STAT_IN        = 2;
    public static final int PROGRESS_DONE           = 3;
    public static int    FILECHOOSER_RESULTCODE = 1;
    int MY_PERMISSION_REQUEST_STORAGE = 1;
    public final static String ACTIVITY_RESULT = "ActivityResult";
    public static Animation translateLeftAnim;
    public static Animation translateRightAnim;
//    progress bar
    public static  ProgressBar mProgressHorizontal;


    /**
     * Set to the hosting activity in onCreateView; used for the geolocation database path.
     */
    private static Context context;
    private BottomNavigationView bottomNavigationView;
    /**
     * Handle on the private "pref" file, which holds keyagree, userid, regid, phone and
     * push_server; it is reassigned each time a caller reopens the file.
     */
    private static SharedPreferences prefs;

    //    다운로드 관련
    String link_url;
    SharedPreferences.Editor edit;
    DownloadManager.Request request;
    DownloadManager dm;
    String param5;
    String param6;
    FingerPushManager        pushManager;
    Context mContext;
    /**
     * Lower-cased extension of the last file handed to the popup's download listener.
     */
    protected String fileExtension;
    protected String mCameraPhotoPath;
    protected Button popup_button;


//    팝업 창용 사용자 정의 웹뷰

    public static class CustomRelativeLayout extends RelativeLayout {
        /**
         * The overlay is a RelativeLayout holding a full-size WebView, a top-right "X" button and
         * a centred spinner; the button and spinner start hidden.
         */
        private WebView mWebView;
        private Button mButton;
        ProgressBar mProgressHorizontalPopup;

        /**
         * Builds the overlay's child views; the button's click listener installed here does
         * nothing and onCreateWindow replaces it with the real close handler.
         */
        @SuppressLint("ResourceType")
        public CustomRelativeLayout(Context context) {
            super(context);
            mWebView = new WebView(context);
            // generateViewId exists from API 17; older devices get fixed ids, which must differ
            // between the WebView and the button because the button's ALIGN_TOP rule refers to the
            // WebView's id.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mWebView.setId(View.generateViewId());
            }
            else {
                mWebView.setId(256);
            }
            // Full-size parameters pinned to the top so the popup WebView covers the whole
            // overlay.
            mWebView.setScrollContainer(false);
            LayoutParams params;
            params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            );
            params.addRule(ALIGN_PARENT_TOP);
            mWebView.setLayoutParams(params);
            mWebView.setBackgroundColor(Color.WHITE);
            mButton = new Button(context);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mButton.setId(View.generateViewId());
            }
            else {
                mButton.setId(257);
            }
            mButton.setText("X");
            // The spinner is centred in the overlay and made visible by the popup's client while
            // pages load.
            mProgressHorizontalPopup = new ProgressBar(context);
            LayoutParams progressParam = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            progressParam.addRule(CENTER_IN_PARENT);
            params.addRule(ALIGN_PARENT_TOP);
            mProgressHorizontalPopup.setLayoutParams(progressParam);
//            진행바 색 변경
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setBackgroundTintList only exists from API 21, so older devices keep the default
                // look.
                mProgressHorizontalPopup.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
            }

            // A fresh LayoutParams object is needed for the button; reusing the WebView's object
            // would change the WebView's layout as well.
            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(ALIGN_TOP, mWebView.getId());
            mButton.setLayoutParams(params);
            addView(mWebView);
            addView(mProgressHorizontalPopup);
            mButton.setVisibility(GONE);
            mProgressHorizontalPopup.setVisibility(GONE);
            mButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        /**
         * Accessors used by onCreateWindow to wire settings, listeners and clients into the
         * popup's views.
         */
        public ProgressBar getTheProgrss(){
            return mProgressHorizontalPopup;
        }

        public WebView getTheWebView() {
            return mWebView ;
        }

        public Button getTheButton() {

            return mButton ;
        }

    }

    //progress_stat
    public int m_nStat = PROGRESS_STAT_NOT_START;



    //카메라 실행
    private void runCamera(boolean _isCapture) {
        // Starts an image picker whose result returns to onActivityResult under
        // FILECHOOSER_LOLLIPOP_REQ_CODE. Without capture it opens a gallery pick chooser only.
        // With capture it prepares a file in the app's private files directory, exposes it as
        // cameraImageUri and offers a GET_CONTENT image chooser with the camera as an extra
        // initial choice.
        Log.d(TAG,"_isCapture = " + _isCapture);
        if (!_isCapture) {


            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
            pickIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            String pickTitle = "사진 가져올 방법을 선택하세요.";
            Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
            startActivityForResult(chooserIntent, FILECHOOSER_LOLLIPOP_REQ_CODE);

        }else
        {


            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 촬영 결과를 저장할 파일
            File path = getActivity().getFilesDir();
            // Name from the yyyyMMdd_HHmmss pattern: eight date digits, an underscore, six time
            // digits, then ".PNG"; the name is stored in imageFileName.
            imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".PNG";
            File file = new File(path, imageFileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraImageUri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".fileprovider", file);
            } else {
                cameraImageUri = Uri.fromFile(file);
            }

            if (!_isCapture) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                pickIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                String pickTitle = "사진 가져올 방법을 선택하세요.";
                Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { cameraIntent });
                startActivityForResult(chooserIntent, FILECHOOSER_LOLLIPOP_REQ_CODE);
            } else {
                // GET_CONTENT with CATEGORY_OPENABLE limits results to image content that can be
                // opened as a stream.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                Intent chooser = Intent.createChooser(intent, "Image Chooser");
                Parcelable[] cameraIntents = new Parcelable[] { cameraIntent };
                // EXTRA_OUTPUT makes the camera write the full image to cameraImageUri instead of
                // returning data in the result, which is why onActivityResult substitutes that Uri
                // when the result carries none.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents);
                startActivityForResult(chooser, FILECHOOSER_LOLLIPOP_REQ_CODE);
            }
        }

    }



    private String imageFileName;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        // Routes chooser results to whichever callback is pending. Code 2001 delivers the returned
        // Uri, or null when cancelled or empty. Code 3 with RESULT_OK delivers a parsed Uri array;
        // code 3 with any other result answers both callbacks with null. Results with other
        // request codes only reach super.
        if (requestCode != FILECHOOSER_LOLLIPOP_REQ_CODE) {
            if(requestCode == FILECHOOSER_NORMAL_REQ_CODE)
            {
                if (filePathCallbackNormal == null) return;
                Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
                filePathCallbackNormal.onReceiveValue(result);
                filePathCallbackNormal = null;
            }
        } else if (resultCode == Activity.RESULT_OK ) {
            if (filePathCallbackLollipop == null) return;
            // A camera capture can come back with no Intent at all, so an empty one is made to
            // carry the Uri.
            if (intent == null) {
                intent = new Intent();
            }
            // Worked case: the camera saved to cameraImageUri and returned no data, so the Intent
            // is given that Uri and parseResult yields a one-element array holding cameraImageUri.
            if (intent.getData() == null) {
                intent.setData(cameraImageUri);
            }
            filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode,intent));
            // Clearing the field marks the request answered; onShowFileChooser would otherwise
            // answer this finished callback again with null.
            filePathCallbackLollipop = null;

        } else {
            // Cancellation has to reach the WebView as null, otherwise the page's file input stays
            // waiting and later chooser requests are not raised.
            if (filePathCallbackLollipop != null) {
                filePathCallbackLollipop.onReceiveValue(null);
                filePathCallbackLollipop = null;
            }
            if (filePathCallbackNormal != null) {
                filePathCallbackNormal.onReceiveValue(null);
                filePathCallbackNormal = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Creates an empty temp file in the shared Pictures directory; createTempFile puts a generated
     * run of digits between the "JPEG_<timestamp>_" prefix and the ".png" suffix. The prefix also
     * overwrites imageFileName.
     */
    private File createImageFile() throws IOException {
        imageFileName ="JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File chooserDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                chooserDirectory      /* directory */
        );
        return image;
    }

    /**
     * Launches an external payment app on the main thread through handler.post. A URL other than
     * "Install" is replaced with "Install" when the checked package is missing, and "Install" maps
     * to that app's store listing. m_nStat is set to PROGRESS_STAT_IN before the activity starts.
     */
    private class KCPPayBridge {
        public void launchMISP(String url) {

            handler.post(new Runnable() {
                public void run() {
                    String sUrl = url;
                    PackageState pkgStat = new PackageState(getActivity());

                    if (!sUrl.equals("Install") && !pkgStat.getPackageDownloadInstallState("kvp.jjy.MispAndroid")) {
                        sUrl = "Install";
                    }
                    String sTargetUrl = sUrl.equals("Install") ? "market://details?id=kvp.jjy.MispAndroid320" : sUrl;

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sTargetUrl));
                    m_nStat = PROGRESS_STAT_IN;
                    startActivity(intent);
                }
            });
        }
    }
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so posted
     * runnables run there.
     */
    private final Handler handler = new Handler();
    private final String SCHEME = "paysample://card_pay";

    // 초기화
    public  MainFragment() {
    }
    /**
     * Set only by runCamera's capture path and read by onActivityResult when a code-3 result
     * carries no data Uri.
     */
    private Uri cameraImageUri = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the activity both as the instance context and as the static context, then
        // inflates the layout and finds the container, main WebView and progress bar.
        mContext = context = getActivity();
        pushManager = FingerPushManager.getInstance(getActivity());

        View view = inflater.inflate(R.layout.fragment_main, container, false);


        // Frame that holds the main WebView; popup overlays are added to it so they draw above the
        // main page.
        mContainer = view.findViewById(R.id.frameLayout1);
        webView = view.findViewById(R.id.webView_id);
        mProgressHorizontal = view.findViewById(R.id.progressBar1);

//        슬라이드 레이아웃 애니매이션
        translateLeftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.appear_from_right);
        translateRightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.disappear_to_right);
        SlidingPageAnimatinListener animListen = new SlidingPageAnimatinListener();
        translateLeftAnim.setAnimationListener(animListen);
        translateRightAnim.setAnimationListener(animListen);
        // Reset because the static flag can survive from an earlier view of this fragment.
        isPageOpen = false;

        bottomNavigationView = view.findViewById(R.id.bottom_navigation);
        // The bottom navigation and the extra text view are inflated but always hidden in this
        // screen.
        bottomNavigationView.setVisibility(View.GONE);
        TextView textView = view.findViewById(R.id.textView2);
        textView.setVisibility(View.GONE);


        Log.d(TAG,"param1111=" + MainActivity.change_url);
        // A URL left in MainActivity.change_url takes priority over the site_url resource as the
        // first page.
        if (MainActivity.change_url != null)
        {
            webView.loadUrl(MainActivity.change_url);
        }
        else
        {
            webView.loadUrl(getResources().getString(R.string.site_url));
        }


        // Main view settings: JavaScript, DOM storage and script-opened windows are enabled, text
        // zoom is fixed at 100 and wide viewport with overview mode makes pages fit the screen
        // width.
        WebSettings webSettings = webView.getSettings();
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(false);            // 사용여부
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        // File access is set three times in this method; the later call after the cookie setup
        // leaves it enabled.
        webSettings.setAllowFileAccess(false);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.getSettings().setGeolocationEnabled(true);
        // Geolocation data is stored under the app's private files directory.
        String databasePath = context.getFilesDir().getPath();
        webView.getSettings().setGeolocationDatabasePath(databasePath);



        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies and setMixedContentMode exist only from API 21; the main view never
        // loads http content inside https pages, unlike popups, which always allow it. The later
        // block repeats the same values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Remote debugging of web contents is turned on only when the app is built debuggable; the
        // call needs API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)))
            WebView.setWebContentsDebuggingEnabled(true);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }


        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDisplayZoomControls(false);
        // Multiple windows together with setJavaScriptCanOpenWindowsAutomatically routes
        // window.open and target=_blank links to onCreateWindow instead of replacing the main
        // page.
        webView.getSettings().setSupportMultipleWindows(true);
        // Page script reaches the WebAppInterface methods as window.Android; those calls arrive on
        // a WebView background thread, which is why the bridge posts UI work to webView.
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        // 현재 useragent 가져오기
        String defaultUserAgent = webView.getSettings().getUserAgentString();
        // 앱 정보 추가
        webView.getSettings().setUserAgentString(defaultUserAgent + " thecontest-android "  + 452576185453L);

        // Keeps the display on while the hosting activity's window is visible.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        webView.setWebChromeClient(new ChromeClient(getActivity()){
            @Override
            public void onGeolocationPermissionsShowPrompt(final String myOrigin, final GeolocationPermissions.Callback myCallback) {
                Log.d(TAG,"onGeolocationPermissionsShowPrompt PASSED");
                prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                prefs.edit();
                Log.d(TAG,"X1==");

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle("알림 메세지");
                builder.setMessage(getResources().getString(R.string.app_name) + "의 위치 확인 요청에 승인 하시겠습니까?");
                builder.setPositiveButton("수락", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        myCallback.invoke(myOrigin, true, false);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean("keyagree", true);
                        edit.commit();
                    }
                });
                builder.setNegativeButton("거부", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        myCallback.invoke(myOrigin, false, false);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean("keyagree", false);
                        edit.commit();
                    }
                });

                AlertDialog dialog = builder.create();
                if(!prefs.getBoolean("keyagree",false)) {

                    dialog.show();

                }
                else
                {

                    myCallback.invoke(myOrigin, true, false);


                }

            }





            // Pre-5.0 WebViews call these overloads by name, so they carry no @Override; all three
            // end in the single-argument version.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

                this.openFileChooser(uploadMsg);
            }

            // Stores the callback for onActivityResult and opens an openable-images chooser under
            // FILECHOOSER_NORMAL_REQ_CODE.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // MainFragment onActivityResult 에서 사용할 레퍼런스 초기화
                filePathCallbackNormal = uploadMsg;
                // Create file chooser intent
                Intent captureIntent=new Intent(Intent.ACTION_GET_CONTENT);
                captureIntent.addCategory(Intent.CATEGORY_OPENABLE);
                captureIntent.setType("image/*");
                Intent chooserIntent = Intent.createChooser(captureIntent, "파일 선택");
                startActivityForResult(chooserIntent, MainFragment.FILECHOOSER_NORMAL_REQ_CODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String cap) {
                Log.d("MainActivity", "4.1+");

                this.openFileChooser(uploadMsg, acceptType);

            }
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.d("MainActivity", "5.0+");




                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop.onReceiveValue(null);
                    filePathCallbackLollipop = null;
                }
                filePathCallbackLollipop = filePathCallback;
                boolean isCapture = fileChooserParams.isCaptureEnabled();

                Log.d(TAG,"isCapture=" + isCapture);
                runCamera(isCapture);


                return true;

            }

            // Progress값을 구하여 웹킷 프로그래스의 상태를 변경시킨다. (0 ~ 100%)
            @Override
            public void onProgressChanged(WebView view, int newProgress) {


                // Reports WebView load progress in the 0 to 100 range straight to the shared bar.
                mProgressHorizontal.setProgress(newProgress);

            }

            @TargetApi(Build.VERSION_CODES.N)
            private File createImageFile() throws IOException {
                @SuppressLint("SimpleDateFormat")
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";
                File storageDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);

                File imageFile = File.createTempFile(
                        imageFileName,
                        ".jpg",
                        storageDir
                );

                return imageFile;
            }




            //웹뷰 호출
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {


                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                // Any earlier popup reference is overwritten here, so a second popup opened before
                // the first closes leaves the first reachable only through the container.
                popWindow = new CustomRelativeLayout(getActivity());


                mContainer.addView(popWindow);
                newWebView = popWindow.getTheWebView();

                popup_button = popWindow.getTheButton();
                popProgress = popWindow.getTheProgrss();

                // Set before the slide-in starts so the shared animation listener leaves the popup
                // in place when that animation ends.
                isPageOpen = true;

                // 두번째 열리는 다이얼로그 쪽 애니매이션 설정
                popWindow.startAnimation(translateLeftAnim);
                // Popup settings mirror the main view's core settings but, unlike the main view,
                // always allow mixed content.
                WebSettings newWebSettings = newWebView.getSettings();
                newWebSettings.setTextZoom(100);
                newWebSettings.setJavaScriptEnabled(true);
                newWebSettings.setSaveFormData(true);
                newWebSettings.setSavePassword(true);
                newWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                newWebSettings.setUseWideViewPort(true);
                newWebSettings.setDomStorageEnabled(true);
                newWebSettings.setAllowFileAccess(true);
                newWebSettings.setBuiltInZoomControls(true);
                newWebSettings.setAppCacheEnabled(false);            // 사용여부
                newWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptThirdPartyCookies(newWebView, true);
                    newWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    newWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    cookieManager.setAcceptCookie(true);
                    cookieManager.setAcceptThirdPartyCookies(newWebView, true);
                }



                newWebView.getSettings().setDisplayZoomControls(false);

                // The close button removes and destroys the popup at once without the slide-out,
                // then clears newWebView and shows the main view.
                popup_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mContainer.removeView(popWindow);
                        newWebView.destroy();
                        newWebView = null;
                        Log.d(TAG,webView.isActivated() + "parent webview is activated");
                        webView.setVisibility(View.VISIBLE);
                        popup_button.setVisibility(View.GONE);

                    }
                });


                // Returning false leaves every touch to the WebView's own handling; the listener
                // only separates down and up events without acting on them.
                newWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:


                                break;
                            case MotionEvent.ACTION_UP:

                                break;
                        }


                        return false;

                    }
                });
                // Hands popup downloads to DownloadManager, saving them in the public Downloads
                // directory under the guessed name. The session cookie and the user agent are
                // copied so downloads that need a login still succeed. Example: "Report.PDF" gives
                // fileExtension "pdf"; a name without a dot gives index -1 + 1 = 0, so the whole
                // lower-cased name becomes the extension. A failing enqueue shows a toast instead
                // of crashing.
                newWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {

                    request  = new DownloadManager.Request(Uri.parse(url));
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String filename = URLUtil.guessFileName(url, contentDisposition,mimetype);
                    Log.d(TAG,filename);
                    String extension = mime.getMimeTypeFromExtension(filename);

                    //set fileExtension
                    fileExtension = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase();

                    //set request
                    request.setMimeType(mimetype);

                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription(getResources().getString(R.string.app_name));
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                    DownloadManager dm = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);



                    try {
                        dm.enqueue(request);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(getActivity(), "다운로드에 실패했습니다.", Toast.LENGTH_LONG).show();
                    }

                });

                // The popup gets its own chrome client so window.close(), JS dialogs and file
                // choosers inside it are handled.
                newWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        // window.close() in the popup clears the flag first, so when the slide-out
                        // ends the listener removes and destroys the popup.
                        super.onCloseWindow(window);
                        isPageOpen = false;
                        // 팝업 애니메이션 추가
                        popWindow.startAnimation(translateRightAnim);
                    }
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                        // Shows the alert only while a popup exists and always reports it as
                        // handled. If building or showing the dialog throws, the app restarts
                        // through the splash screen and ends its own process.
                        if(newWebView != null) {
                            try {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("알림")
                                        .setIcon(R.mipmap.ic_launcher)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok,
                                                new AlertDialog.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        result.confirm();
                                                    }
                                                })
                                        .setCancelable(false)
                                        .create()
                                        .show();
                            }
                            catch (Exception e)
                            {
                                restartApp();
                                getActivity().moveTaskToBack(true);
                                getActivity().finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }


                        }
                        return true;
                    }
                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                        //message -> 내용이 표시됨
                        new AlertDialog.Builder(getActivity())
                                .setTitle("알림")
                                .setMessage(message)
                                .setPositiveButton("네", new AlertDialog.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })
                                .setNegativeButton("아니오", new AlertDialog.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.cancel();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                        return true;
                    }
                    // Same older-WebView file chooser path as the main chrome client, sharing
                    // filePathCallbackNormal.
                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                        openFileChooser(uploadMsg);
                    }
                    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                        // MainFragment onActivityResult 에서 사용할 레퍼런스 초기화
                        filePathCallbackNormal = uploadMsg;
                        // Create file chooser intent
                        Intent captureIntent=new Intent(Intent.ACTION_GET_CONTENT);
                        captureIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        captureIntent.setType("image/*");
                        Intent chooserIntent = Intent.createChooser(captureIntent, "파일 선택");
                        startActivityForResult(chooserIntent, MainFragment.FILECHOOSER_NORMAL_REQ_CODE);
                    }
                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                        openFileChooser(uploadMsg, acceptType);
                    }
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                        Log.d("MainActivity", "5.0+");

                        if (filePathCallbackLollipop != null) {
                            filePathCallbackLollipop.onReceiveValue(null);
                            filePathCallbackLollipop = null;
                        }
                        filePathCallbackLollipop = filePathCallback;
                        boolean isCapture = fileChooserParams.isCaptureEnabled();
                        runCamera(isCapture);
                        return true;

                    }


                    // Progress값을 구하여 웹킷 프로그래스의 상태를 변경시킨다. (0 ~ 100%)
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {




                        // Popup progress drives the main view's bar, not the popup's spinner.
                        mProgressHorizontal.setProgress(newProgress);
                    }

                    //               Android N (7.0 / SDK 24 버전부터 사용
                    @TargetApi(Build.VERSION_CODES.N)
                    private File createImageFile() throws IOException {
                        @SuppressLint("SimpleDateFormat")
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        String imageFileName = "JPEG_" + timeStamp + "_";
                        File storageDir = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES);

                        File imageFile = File.createTempFile(
                                imageFileName,
                                ".jpg",
                                storageDir
                        );


                        return imageFile;
                    }
                });
                // The new WebView must be placed in the transport and the message sent, otherwise
                // WebView never loads the requested popup content.
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                newWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d(TAG, "here2=" + url);
                        popProgress.setVisibility(View.VISIBLE);
                        if(url.startsWith("intent:"))
                        {

                            final int e = url.indexOf("#Intent;");
                            if (e < 0)
                                return false;

                            String newUrl2 = url.substring(7,e);
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(newUrl2));
                                startActivity(intent);
                                return true;
                            } catch (android.content.ActivityNotFoundException aex) {
                                final int f = url.indexOf(";end;");
                                String schemeName = url.substring(e+8, f < 0 ? url.length() : f);
                                return url_scheme_intent(view, url);
                            }
                        }
                        else if(url.contains("vguardend://"))
                        {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            return true;


                        }
                        else if(url.contains("jp.naver.line.android"))
                        {
                            callProgram(url,getActivity(),"jp.naver.line.android");
                            return true;
                        }
                        else if(url.startsWith("http://qr.kakao.com/"))
                        {
                            callProgram(url,getActivity(),"com.kakao.talk");
                            return true;
                        }

                        else if(url.startsWith("http://pf.kakao.com/_XxxxA/chat")
                                ||url.startsWith("https://pf.kakao.com/_XxxxA")
                                || url.startsWith("https://band.us/@sampleclinic")
                                || url.startsWith("https://booking.naver.com/booking/6/bizes/100000")
                                || url.startsWith("http://pf.kakao.com/_XxxxB/chat")
                                || url.startsWith("https://booking.naver.com/booking/6/bizes/100000")
                                || url.startsWith("http://naver.me/Xxxx0000")
                        )
                        {

                            isPageOpen = false;
                            popWindow.startAnimation(translateRightAnim);
                            MainActivity.callChrome(url,getActivity().getApplicationContext());
                            return true;
                        }
                        else if(url.startsWith("http://plus.kakao.com/home/"))
                        {
                            MainActivity.callChrome(url,getActivity().getApplicationContext());
                            isPageOpen = false;
                            popWindow.startAnimation(translateRightAnim);
                            return true;
                        }
                        else if(url.startsWith("payco://"))
                        {
                            Log.d(TAG,"here4=" + url);
                            MainActivity.callChrome(url,getActivity().getApplicationContext());
                            isPageOpen = false;
                            if(popWindow != null) {
                                popWindow.startAnimation(translateRightAnim);
                            }
                            return true;
                        }
                        else if(url.startsWith("bandapp://"))
                        {
                            Log.d(TAG,"here4=" + url);
                            MainActivity.callChrome(url,getActivity().getApplicationContext());
                            isPageOpen = false;
                            popWindow.startAnimation(translateRightAnim);
                            return true;
                        }

                        else if(url.startsWith("mailto:"))
                        {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            isPageOpen = false;
                            popWindow.startAnimation(translateRightAnim);

                            return true;

                        }
                        else if(url.startsWith("tel:"))
                        {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            isPageOpen = false;
                            popWindow.startAnimation(translateRightAnim);

                            return true;

                        }
                        else if(url.startsWith("intent:") )
                        {

                            return url_scheme_intent(view , url);
                        }
                        else
                        {
                            Log.d(TAG, "nweb load");
                            newWebView.loadUrl(url);
                            return true;
                        }

                    }

                    @Override
                    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.app_name));
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setMessage("ssl 인증서를 통해 보안접속을 하시겠습니까?");
                        builder.setNegativeButton("예", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                                Toast toast = Toast.makeText(getActivity(), "보안접속만 허용됩니다.재시작 후 수락해 주세요.", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                getActivity().finish();
                            }
                        });

                        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent Keyevent) {

                                if(Keyevent.getAction()==KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_BACK) {
                                    handler.cancel();
                                    dialogInterface.dismiss();
                                    return true;
                                }
                                return false;
                            }
                        });
                        builder.create().show();
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        popProgress.setVisibility(View.VISIBLE);
                        Log.d(TAG, "here3=" + url);


                        if(url == null || url.equals("about:blank"))
                        {
                        }
                        else
                        {
                            if(url.startsWith("http://") || url.startsWith("https://"))
                            {
                                // 구글 앱버전 실행
                                if(url.contains("http://market.android.com") || url.contains("http://m.ahnlab.com/kr/site/download") || url.endsWith(".apk"))
                                {
                                    try {
                                        url_scheme_intent(view, url);
                                    }catch(ActivityNotFoundException e) { }

                                }


                            }
                            else if(url.startsWith("mailto:"))
                            {
                                // 메일 링크
                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);

                            }
                            else if(url.startsWith("tel:"))
                            {//전화부

                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);

                            }
                            else
                            {
                                try
                                {
                                    url_scheme_intent(view, url);
                                }catch(ActivityNotFoundException e) { }
                            }
                        }
                        // bandapp links go to callChrome, close the popup and end the method.
                        if(url.startsWith("bandapp://"))
                        {

                            MainActivity.callChrome(url,getActivity().getApplicationContext());
                            isPageOpen = false;
                            popWindow.startAnimation(translateRightAnim);
                            return;
                        }
//                        크롬브라우저 실행 관련
                        if(url.startsWith("rtsp://")) {
                            Log.d(TAG, "here4=" + url);
                            isPageOpen = false;
                            MainActivity.callChrome(url,getActivity().getApplicationContext());
                            return;
                        }
//                        카카오 폐이지
                        else
                        if(url.startsWith("https://open.kakao.com/o/"))
                        {
                            isPageOpen = false;
                            popWindow.startAnimation(translateRightAnim);
                            callProgram(url,getActivity().getApplicationContext(),"com.kakao.talk");

                            return;
                        }

                        else if(url.startsWith("http://plus.kakao.com/home/"))
                        {
                            isPageOpen = false;
                            popWindow.startAnimation(translateRightAnim);
                            MainActivity.callChrome(url,getActivity().getApplicationContext());
                            return;
                        }
                        else
                        {
                            // These intent prefixes are only reached when none of the earlier
                            // checks returned.
                            if(url.startsWith("intent://screen_channel_home"))
                            {
                                url_scheme_intent(view , url);
                                Log.d(TAG, "here4=" + url);

                            }

                            else
                            if(url.startsWith("intent:kakaolink://") )
                            {
                                Log.d(TAG, "here3=" + url);
                                isPageOpen = false;
                                popWindow.startAnimation(translateRightAnim);
                                try {

                                    MainActivity.callChrome(url,getActivity().getApplicationContext());
                                }catch(ActivityNotFoundException e) { }


                            }
                        }
                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        popProgress.setVisibility(View.GONE);
                        now_url = url;

                    }
                });

                Log.d(TAG, "onCreateWindow2");

                return true;
            }

            // Starts the splash activity and, on API 16 and up, finishes every activity in this
            // task's affinity so the app starts fresh.
            private void restartApp() {
                Intent i = new Intent(getActivity(), splash.class);
                startActivity(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getActivity().finishAffinity();
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                if(!getActivity().isFinishing()) {
                    new AlertDialog.Builder(getActivity()).setTitle("알림")

                            .setIcon(R.mipmap.ic_launcher).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()

                            {

                                public void onClick(DialogInterface dialog, int which)

                                {

                                    result.confirm();

                                }

                            }).

                            setCancelable(false).

                            create().

                            show();
                    return true;
                } else
                {
                    return false;
                }


            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                //message -> 내용이 표시됨

                new AlertDialog.Builder(getActivity()).setTitle("알림").setMessage(message).setPositiveButton("네", new DialogInterface.OnClickListener()

                {

                    public void onClick(DialogInterface dialog, int which)

                    {

                        result.confirm();

                    }

                }).setNegativeButton("아니오", new DialogInterface.OnClickListener()

                {

                    public void onClick(DialogInterface dialog, int which)

                    {

                        result.cancel();

                    }

                })

                        .setCancelable(false)

                        .create()

                        .show();

                return true;
            }

        });
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

                mProgressHorizontal.setVisibility(View.GONE);
                now_url = url;

                Log.d(TAG,url);
                Log.d(TAG,url + ":started");

            }

//            페이지 로드 실패시 처리: 실패한 주소마다 한 번만 다시 읽는다
            private String failedUrl;
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A connection failure hides the main view. Other errors reload once per distinct
                // failing URL. Example: A fails and reloads, A fails again and nothing happens,
                // then B fails and reloads.
                if (errorCode == ERROR_CONNECT) {
                    view.setVisibility(View.GONE);
                } else if (!failingUrl.equals(failedUrl)) {
                    failedUrl = failingUrl;
                    webView.reload();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d(TAG,"checked");
                Log.d(TAG,url + ":uristring");
                if(url == null || url.equals("about:blank"))
                {
                }
                else
                {
                    if(url.startsWith("intent:") )
                    {

                        final int e = url.indexOf("#Intent;");
                        if (e < 0)
                            return false;

                        String newUrl2 = url.substring(7,e);
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(newUrl2));
                            startActivity(intent);
                            return true;
                        } catch (android.content.ActivityNotFoundException aex) {
                            final int f = url.indexOf(";end;");
                            String schemeName = url.substring(e+8, f < 0 ? url.length() : f);
                            return url_scheme_intent(view, url);
                        }

                    }
                    else if(url.contains("vguardend://"))
                    {
                        // Unlike the popup client, which starts a VIEW directly, the main view
                        // sends these URLs through url_scheme_intent and its install checks.
                        url_scheme_intent(view, url);
                        return true;


                    }
                    else if(url.contains("jp.naver.line.android"))
                    {
                        callProgram(url,getActivity(),"jp.naver.line.android");
                        return true;
                    }
                    else if(url.startsWith("http://qr.kakao.com/"))
                    {
                        callProgram(url,getActivity(),"com.kakao.talk");
                        return true;
                    }
                    else if(url.startsWith("http://") || url.startsWith("https://")) {

                        // 구글 앱버전 실행
                        if (url.contains("http://market.android.com") || url.contains("http://m.ahnlab.com/kr/site/download") || url.endsWith(".apk")) {
                            return url_scheme_intent(view , url);
                        } else {


                            // Ordinary web pages are loaded explicitly in this WebView and false
                            // is returned, so the navigation stays inside the app.
                            view.loadUrl(url);


                            return false;
                        }


                    }
//                    메시지 부분
                    else if (url.startsWith("sms:")) {

                        // SMS 링크
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;

                    }
                    else if (url.startsWith("mailto:"))
                    {
                        // 메일 링크
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;

                    }
                    else if (url.startsWith("tel:"))
                    { //전화부

                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;

                    }
                    else {
                        return url_scheme_intent(view , url);
                    }
                }

                // Null and about:blank fall through to here, and returning true means WebView does
                // not load them.
                return true;

            }


            @Override
            public void onPageFinished(WebView view, String url) {

                mProgressHorizontal.setVisibility(View.GONE);
                now_url = url;
            }

            @Override

            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage("ssl 인증서를 통해 보안접속을 하시겠습니까?");
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent Keyevent) {

                        if(Keyevent.getAction()==KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            dialogInterface.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                builder.create().show();

            }



        });

        return view;
    }

    /**
     * Opens url in the given package when an activity there can handle it and returns true.
     * Otherwise it offers, in a dialog, to open the same URL without the package restriction and
     * returns false at once, before the user answers. FLAG_ACTIVITY_NEW_TASK is required because
     * callers sometimes pass the application context.
     */
    private boolean callProgram(String url,Context mContext,String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        intent.setData(Uri.parse(url));
        final PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> activitiesList = packageManager.queryIntentActivities(intent, -1);
        if (activitiesList.size() > 0) {
            mContext.startActivity(intent);
            Log.d(TAG,"callProgram activitiesList.size() > 0");

            return true;
        } else {
            Log.d(TAG,"callProgram activitiesList.size() 2");

            new AlertDialog.Builder(getActivity())
                    .setTitle("알림")
                    .setMessage("이 기능이 작동하려면 앱이 설치되어야 합니다\n 설치페이지로 이동합니까?")
                    .setPositiveButton("네", new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(url));
                            mContext.startActivity(intent);
                        }
                    })
                    .setNegativeButton("아니오", new AlertDialog.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }

                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return false;
        }

    }
    /**
     * Opens a non-web URL in another app and returns whether the WebView should treat the
     * navigation as handled. "intent" URLs are parsed and their data string is viewed. An
     * unresolvable intent that names a package opens a store search for it, and a parse error or
     * missing handler returns false. Other URLs first check that certain payment apps are
     * installed and send the user to a store page when they are not, then try a plain VIEW.
     */
    private boolean url_scheme_intent(WebView view , String url )
    {
        Log.d(TAG,"url_scheme_intent");
        Log.d("PaySample", "[PayDemoActivity] called__test - url=[" + url + "]");
        String targetStoreSchema ;
        if (url.startsWith("intent")) {
            Intent intent = null;
            try {
                // URI_INTENT_SCHEME reads the "#Intent;...;end" part into a real Intent with its
                // package, scheme and extras.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                Log.d("PaySample", "[PayDemoActivity] URISyntaxException=[" + e.getMessage() + "]");
                return false;
            }
            if (getActivity().getPackageManager().resolveActivity(intent, 0) == null) {
                String packageName = intent.getPackage();
                if (packageName != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packageName)));
                    return true;
                }
            }
            // Only the parsed data string is launched, as a plain VIEW, not the parsed intent
            // itself.
            Intent i_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(intent.getDataString()));
            try {
                startActivity(i_intent);
            } catch (ActivityNotFoundException e) {
                Log.d("PaySample", "[PayDemoActivity] ActivityNotFoundException=[" + e.getMessage() + "]");
                return false;
            }


        } else {
            String mispPkg = "ispmobile";
            String hanaPayPkg = "paypin";
            if ( url.startsWith(mispPkg) ) {
                PackageState packageState = new PackageState(getActivity());
                if ( ! packageState.getPackageDownloadInstallState("kvp.jjy.MispAndroid") ) {
                    targetStoreSchema = "market://details?id=kvp.jjy.MispAndroid320";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetStoreSchema)));
                    return true;
                }
            } else if ( url.startsWith(hanaPayPkg) ) {
                PackageState packageState = new PackageState(getActivity());
                if ( ! packageState.getPackageDownloadInstallState("com.skp.android.paypin") )
                {
                    targetStoreSchema = "tstore://PRODUCT_VIEW/0000284061/0";
                    if ( ! url_scheme_intent(view, targetStoreSchema) )
                    {
                        targetStoreSchema = "market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.k";
                        url_scheme_intent(view, targetStoreSchema);
                    }
                    return true;
                }
            }
            else if (url.startsWith("mpocket.online.ansimclick"))
            {
                PackageState packageState = new PackageState(getActivity());
                if ( ! packageState.getPackageDownloadInstallState("kr.co.samsungcard.mpocket") )
                {
                    Toast.makeText(getActivity(), "어플을 설치 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                    targetStoreSchema = "market://details?id=kr.co.samsungcard.mpocket";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetStoreSchema)));

                    return true;
                }
            }
            Intent intent = null;
            try {

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "해당 어플을 설치해 주세요.", Toast.LENGTH_LONG).show();
                if(url.contains("tstore://")){
                    return false;
                }
                return true;
            }
        }

        return true;
    }
    /**
     * Sends a scanned value into the page. http and https values go to scan_site_value_result,
     * anything else goes to scan_result. JSONObject.quote turns the value into a JS string
     * literal, so a"b becomes "a\"b". The call is posted because evaluateJavascript must run on
     * the WebView's thread, and the value is dropped when no view exists.
     */
    public static void set_scan_result(final String value) {
        Log.d(TAG,"scan=" + value);
        if(value.startsWith("http://") || value.startsWith("https://"))
        {
            if(webView != null)
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("scan_site_value_result(" + JSONObject.quote(value) + ")", null);
                    }
                });
        }
        else
        {
            if(webView != null)
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("scan_result(" + JSONObject.quote(value) + ")", null);
                    }
                });
        }



    }
    /**
     * Sends one text to one number and reports delivery with a toast. Each call registers new
     * receivers that unregister on their first broadcast. PendingIntents with flag 0 and the same
     * action are reused between calls. When sends overlap, one broadcast reaches every receiver
     * registered for its action, and all of them unregister on it.
     */
    public void sendSMS(String phoneNumber, String message)    {
        String SENT = "SMS_SENT_ACTION";
        String DELIVERED = "SMS_DELIVERED_ACTION";

        PendingIntent sentPI = PendingIntent.getBroadcast(getActivity(), 0, new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(getActivity(), 0, new Intent(DELIVERED), 0);

        //---when the SMS has been sent---
        getActivity().registerReceiver(new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        break;
                }
            }
        }, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        getActivity().registerReceiver(new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Toast.makeText(mContext, "SMS 도착 완료", Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(mContext, "SMS 도착 실패", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));

        // The sent and delivered PendingIntents are only fired if the message actually leaves and
        // is confirmed.
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
    }

    /**
     * Returns the class name of the first launcher activity in this package, or an empty string
     * when none resolves.
     */
    private String getLauncherClassName(Context context) {

        //create the intent with default category to get app list
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(getActivity().getPackageName());

        List<ResolveInfo> resolveInfos = getActivity().getPackageManager().queryIntentActivities(intent, 0);

        // go through the list and get first returned activity class name
        if (null != resolveInfos && resolveInfos.size() > 0) {
            Log.d(TAG,"getpackagemanager");
            return resolveInfos.get(0).activityInfo.name;



        }
        else {
            Log.d(TAG,"no getpackagemanager");

            return "";
        }
    }

    /**
     * Broadcasts the badge count together with this package and its launcher class; only launchers
     * that listen for BADGE_COUNT_UPDATE act on it.
     */
    public void updateIconBadgeCount(Context context,int cnt)
    {
        Intent notificationIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        notificationIntent.putExtra("badge_count_package_name", context.getPackageName());
        notificationIntent.putExtra("badge_count_class_name", getLauncherClassName(context));
        notificationIntent.putExtra("badge_count", cnt);
        getActivity().sendBroadcast(notificationIntent);
    }

    /**
     * Methods exposed to page script as window.Android. Calls arrive off the main thread, so view
     * work is posted to webView, and the shared prefs field is reopened in each method that uses
     * it.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void getSharedPreferences() {
            Log.d("bb", "프리퍼런스 호출");
            prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            prefs.edit();
            final String saved_userid = prefs.getString("userid","");
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("bb", saved_userid + " ==called");

                    webView.loadUrl("javascript:callbackGetSharedPreferences('"+saved_userid+"')");

                }
            });
        }
        @JavascriptInterface
        public void updateUserInfo(String userid) {
            prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            if(userid != null)
            {
                edit.putString("userid",userid);
                edit.commit();
                Log.d("bb", userid + "saved");
            }

        }
        @JavascriptInterface
        public void callChrome(final String status) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.callChrome(status,getActivity());

                }
            });
        }
        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();

        }
        @JavascriptInterface
        public void openActivity(String toast) {
            Log.d(TAG, toast + " 오픈액티비티 호출 called");

            Intent intent = new Intent(getActivity(), ReaderActivity.class );
            startActivity(intent);
        }

        @JavascriptInterface
        public void get_value() {
            Log.d(TAG, " get value called");
            prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String user_phone_number = prefs.getString("phone", "");
            String regid = prefs.getString("regid", "");
            webView.post(new Runnable() {

                @Override
                public void run() {

                    String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    webView.loadUrl("javascript:set_value('"+android_id+"')");

                }
            });
        }
        @JavascriptInterface
        public void terminator() {
            Log.d(TAG, " finish called");

            webView.post(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();

                }
            });
        }
        @JavascriptInterface
        public void id(String userid){

            prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            if(userid != null)
            {
                edit.putString("userid",userid);
                edit.commit();
            }
            final String regid = prefs.getString("regid","");
            Log.d(TAG, "regid saved");
            try {
                if(regid!= null && userid!= null){
                    URL save_my_id_url = new URL(
                            prefs.getString("push_server", "https://www.push-server.example:50005") + "/push/save_my_id.php?regid=" + URLEncoder.encode(regid, "UTF-8")
                                    + "&userid=" + URLEncoder.encode(userid, "UTF-8")
                    );
                    InputStream html = save_my_id_url.openStream();
                    html.close();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:regid('"+regid+"')");
                        }
                    });
                }
                else{
                    Log.d(TAG, "id 와 토큰 값이 없다");
                    return;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        @JavascriptInterface
        public void target_main(final String url) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
            Log.d(TAG, url + " url called");

        }
        @JavascriptInterface
        public void action_view(final String url) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            Log.d(TAG, url + " url called");

        }
        @JavascriptInterface
        public void load_webviewurl(final String url) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
            Log.d(TAG, url + " url called");

        }


        @JavascriptInterface
        public void select_tag_excute(final String string_check) {
            Log.d(TAG, string_check + " 0string_check called");
            if(string_check.equalsIgnoreCase("excute_picture_activity")){
            }
            else if(string_check.equalsIgnoreCase("stopProgressbar"))
            {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressHorizontal.setVisibility(View.GONE);
                    }
                });
            }
            else if(string_check.equalsIgnoreCase("startProgressbar"))
            {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressHorizontal.setVisibility(View.VISIBLE);
                    }
                });
            }
            else
            if(string_check.equalsIgnoreCase("excute_setting_activity")){
            }
            else
            if(string_check.equalsIgnoreCase("clear_history"))
            {
                Log.d(TAG, string_check + " string_check called");
            }
            else
            if(string_check.equalsIgnoreCase("reset_picture_popup_permission_value")) {
                Log.d(TAG, string_check + " string_check called");
            }
            else
            if(string_check.equalsIgnoreCase("CloseApp")){
            }
        }

        // sms 문자 보내기
        @JavascriptInterface
        public void send_sms_excute(final String message, final String phone) {

            Log.d(TAG, message + " " + phone);
            // 보내기 전에 받는 번호와 내용을 사용자에게 묻는다
            webView.post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("알림")
                            .setMessage(phone + " 번호로 문자를 보내시겠습니까?\n\n" + message)
                            .setPositiveButton("네", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    StringTokenizer st = new StringTokenizer(phone);
                                    String[] phoneNumbers = new String[st.countTokens()];
                                    for(int i=0; i<phoneNumbers.length; i++)
                                    {
                                        phoneNumbers[i] = st.nextToken();
                                        Log.d(TAG, phoneNumbers[i]);
                                        sendSMS(phoneNumbers[i], message);
                                    }
                                }
                            })
                            .setNegativeButton("아니오", null)
                            .setCancelable(false)
                            .create()
                            .show();
                }
            });

        }
        @JavascriptInterface
        public void excute_picture_activity(final String value){
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:check_value(" +"this"+ ")");

                }
            });



        }


    }
    /**
     * Shared end-of-animation handler for both popup slides. When isPageOpen is still true, a
     * slide-in has ended and nothing changes. When it is false, the popup is removed from the
     * container, its WebView destroyed and cleared, and the main view shown. Callers must clear
     * the flag before starting the slide-out.
     */
    private class SlidingPageAnimatinListener implements Animation.AnimationListener {
        public void onAnimationEnd(Animation animation) {
            if(isPageOpen){

                // 페이지 플래그 바꾸기
                isPageOpen = true;
            }else{
                // 페이지 플래그 바꾸기
                isPageOpen = false;

                mContainer.removeView(popWindow);
                newWebView.destroy();

                newWebView = null;



                popWindow.setVisibility(View.GONE);
                if(webView != null)
                    webView.setVisibility(View.VISIBLE);
            }
        }

        public void onAnimationRepeat(Animation animation) {}

        public void onAnimationStart(Animation animation) {}
    }
    /**
     * Container for popup overlays, found in onCreateView and used by onCreateWindow, the close
     * button and the animation listener.
     */
    private FrameLayout mContainer;
}
