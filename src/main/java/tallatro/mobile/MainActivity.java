package tallatro.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;

import org.json.JSONObject;

import kr.co.dratelix.util.PackageState;
import tallatro.mobile.fragment.MainFragment;

/**
 * Hosts MainFragment. Opened with "param1" it loads that URL instead of site_url; opened from a
 * push notification (extra "msg") it also shows the message popup. It registers this device for
 * push and keeps the token it is given under "regid" in prefs "pref", where the page bridge reads it.
 */
public class MainActivity extends AppCompatActivity {
    public static SharedPreferences prf;
    public static String change_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prf = getSharedPreferences("key", MODE_PRIVATE);
        change_url = getIntent().getStringExtra("param1");
        FingerPushManager.getInstance(this).setDevice(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject jsonObject) {
                getSharedPreferences("pref", MODE_PRIVATE).edit().putString("regid", jsonObject.optString("token")).apply();
            }

            @Override
            public void onError(String code, String message) {
            }
        });
        if (getIntent().hasExtra("msg")) {
            startActivity(new Intent(this, message_popup_Activity.class).putExtras(getIntent()));
        }
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new MainFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, "받은 메시지");
        menu.add(0, SampleDetails.SETTINGS, 0, "설정");
        menu.add(0, SampleDetails.INFO, 0, "앱 정보");
        menu.add(0, SampleDetails.TAG, 0, "태그");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            startActivity(new Intent(this, Received_listviewActivity.class));
        } else {
            startActivity(new Intent(this, SampleDetails.class).putExtra(SampleDetails.PAGE, item.getItemId()));
        }
        return true;
    }

    /**
     * Opens the url in Chrome as a new task, or in any app that views it when Chrome is missing.
     */
    public static void callChrome(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (new PackageState(context).getPackageDownloadInstallState("com.android.chrome")) {
            intent.setPackage("com.android.chrome");
        }
        context.startActivity(intent);
    }
}
