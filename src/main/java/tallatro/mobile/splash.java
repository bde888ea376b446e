/*
 * Shows an animated splash logo and, after delay_time milliseconds, forwards the app to _gate. It
 * passes along param1 and param2, which it reads from the query of the launching URI. On Android M
 * and later it first asks for read and write access to external storage. The delayed forward is
 * then scheduled from onRequestPermissionsResult. When the grant succeeds and the launching intent
 * has extras, the app goes through onNewIntent instead, which forwards only the extra named
 * param1. Below M the forward is scheduled directly in onCreate. mHandler runs every delayed
 * runnable on the main thread.
 */
package tallatro.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

public class splash extends Activity {

    /**
     * The handler is created with the activity on the main thread, so the posted runnables can
     * start activities and call finish.
     */
    private Handler mHandler = new Handler();
    int MY_PERMISSION_REQUEST_STORAGE = 1;
    /**
     * The delay is in milliseconds: 2000 gives a two-second splash before leaving.
     */
    int delay_time = 2000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long firstInstallTime = 0;
        SharedPreferences sharedPreferences = getSharedPreferences("pref",MODE_PRIVATE);
        firstInstallTime = sharedPreferences.getLong("install_date",0);

        Log.d("bbc","x");

        // Runtime permission requests exist only from M onward; older versions skip the request
        // and schedule the forward right away.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            checkPermission();
        }else{
            mHandler.postDelayed(new Runnable() {
                private String param1,param2;

                @Override
                public void run() {

                    // Without a data URI, param1 and param2 stay null. For example, a URI ending
                    // in ?param1=x&param2=y forwards "x" and "y".
                    if (getIntent() != null) {
                        Intent intent = getIntent();
                        Uri uri = intent.getData();
                        //detect ifapp was launched via uri
                        if (uri != null) {
                            //handle param1
                            param1 = uri.getQueryParameter("param1");
                            param2 = uri.getQueryParameter("param2");
                            Log.d("bb", uri.toString());
                            Log.d("bb", String.valueOf(uri.getQueryParameter("param1")));

                        }
                    }

                    Intent intent = new Intent();
                    intent.setClass(splash.this, _gate.class);
                    intent.putExtra("param1", param1);
                    intent.putExtra("param2", param2);
                    startActivity(intent);
                    // Called right after startActivity so the transition uses these animations
                    // instead of the default ones.
                    overridePendingTransition(R.anim.appear_from_left,R.anim.disappear_to_right);
                    finish();
                }
            },delay_time);
        }

        // The delayed runnable can only fire after onCreate returns, so setting the layout after
        // scheduling it still shows the logo animation during the delay.
        setContentView(R.layout.splash);
        Animation motion_ = AnimationUtils.loadAnimation(this, R.anim.appear_from_left);
        ImageView mSplashImage = findViewById(R.id.imageView1);
        mSplashImage.startAnimation(motion_);

    }

    @SuppressLint("NewApi")
    private void checkPermission() {
        Log.i("bb","CheckPermission : " + checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE"));
        // Both branches send the same request for READ and then WRITE. The rationale toast appears
        // only in the second branch, and only when the system reports that one should be shown.
        if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            Log.e("bb","permission deny");
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, MY_PERMISSION_REQUEST_STORAGE);
        } else {
            if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                Toast.makeText(this,"이 앱이 저장매체 사용 읽고 쓰기를 허용 하시겠습니까?",Toast.LENGTH_SHORT).show();
            }
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, MY_PERMISSION_REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // grantResults follows the order of the request: [0] is READ and [1] is WRITE.
        if (requestCode == MY_PERMISSION_REQUEST_STORAGE) {
            // An empty result, as when the request is interrupted, falls to the denied branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                mHandler.postDelayed(new Runnable() {
                    private String param1,param2;

                    @Override
                    public void run() {

                        if(getIntent() != null){
                            Log.d("bb","0");
                            Intent intent = getIntent();
                            Uri uri = intent.getData();
                            //detect if app was launched via uri
                            if(uri != null){
                                Log.d("bb","-1");
                                param1 = uri.getQueryParameter("param1");
                                param2 = uri.getQueryParameter("param2");
                                Log.d("bb",uri.toString());
                                Log.d("bb",String.valueOf(uri.getQueryParameter("param1")));

                            }
                        }

                        // With extras, the launching intent is handed to onNewIntent, and _gate
                        // receives the extra param1 instead of the URI values collected above.
                        if(getIntent().getExtras() != null) {
                            Log.d("bb","1");
                            onNewIntent(getIntent());
                        }else{
                            Log.d("bb","2");
                            Intent intent = new Intent();
                            intent.setClass(splash.this, _gate.class);
                            intent.putExtra("param1",param1);
                            intent.putExtra("param2",param2);
                            startActivity(intent);
                            finish();
                        }
                    }
                },delay_time);

            } else {
                // permission always deny
                Log.d("bb","Permission always deny");
                // Denial still leads to _gate after the same delay, through the same steps as the
                // path below M.
                Toast.makeText(this,"거부하시어 파일다운로드 서비스는 불가능 합니다",Toast.LENGTH_SHORT).show();
                mHandler.postDelayed(new Runnable() {
                    private String param1,param2;

                    @Override
                    public void run() {

                        if (getIntent() != null) {
                            Intent intent = getIntent();
                            Uri uri = intent.getData();
                            //detect if apps was launched via uri
                            if (uri != null) {
                                param1 = uri.getQueryParameter("param1");
                                param2 = uri.getQueryParameter("param2");
                                Log.d("bb", uri.toString());
                                Log.d("bb", String.valueOf(uri.getQueryParameter("param1")));

                            }
                        }

                        Intent intent = new Intent();
                        intent.setClass(splash.this, _gate.class);
                        intent.putExtra("param1",param1);
                        intent.putExtra("param2",param2);
                        startActivity(intent);
                        overridePendingTransition(R.anim.appear_from_left,R.anim.disappear_to_right);
                        finish();
                    }
                },delay_time);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The check reads the activity's current intent, but param1 is taken from the intent
        // passed in. When called from the runnable, both are the same object. If there are no
        // extras, nothing is started and the splash stays open.
        if(getIntent().getExtras() != null) {

                String param1 = intent.getExtras().getString("param1");
                Log.d("bb", "param1=" + param1);
                Intent i = new Intent();
                i.setClass(this, _gate.class);
                // param1 is put on the intent only when it is present, so _gate sees it as absent
                // rather than as a null value.
                if (param1 != null) {

                    i.putExtra("param1", param1);
                }
                startActivity(i);
                overridePendingTransition(R.anim.appear_from_left,R.anim.disappear_to_right);
                finish();
        }
    }
}
