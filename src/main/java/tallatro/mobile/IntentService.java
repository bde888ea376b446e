/*
 * Receives push messages, stores them and shows notifications. onMessage first passes the payload
 * to storeAndNotify, which copies the data fields into an intent for MainActivity. storeAndNotify
 * then uses the ad_push_value preference and the message text to decide whether the message is
 * stored and shown, writes it through DBHelper and posts a notification. Next, onMessage raises a
 * stored message counter and broadcasts it as the launcher badge count. All preference access uses
 * the private file named key opened in onCreate, so onCreate must run before a message is handled.
 */
package tallatro.mobile;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.widget.LinearLayout;

import com.fingerpush.android.FingerNotification;
import com.fingerpush.android.FingerPushFcmListener;
import com.fingerpush.android.FingerPushManager;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class IntentService extends FingerPushFcmListener {
    private final String CHECKED_ACTIVITY = "PushAlertActivity";
    private LinearLayout backgroundView;
    private String notiMessage = "";
    private PowerManager pm;
    private Display display;
    SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Opens the same preference file as prefs; being static, it is reachable without an instance
     * and is replaced each time onCreate runs.
     */
    public static SharedPreferences prf;
    private int msg_count;
    /**
     * Set while a message is checked for ad text and reset after the store decision; as a field it
     * would otherwise carry over to the next message on the same instance.
     */
    private boolean ad_finded=false;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("key", Context.MODE_PRIVATE);
        editor = prefs.edit();
        prf  = getSharedPreferences("key", Context.MODE_PRIVATE);

    }

    /**
     * Starting an activity from a service needs the new-task flag. The popup shows notiMessage,
     * which stays empty unless assigned.
     */
    private void open_app() {
        Intent intent = new Intent(getApplicationContext(), message_popup_Activity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", notiMessage);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //액티비티 검사 메소드
    private boolean CheckedTopActivity() {
        // getRunningTasks(1) asks only for the top task. The check passes when that task's top
        // activity class name contains PushAlertActivity, and also when the list comes back empty.
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo taskInfo : tasks) {
            if (!taskInfo.topActivity.getClassName().contains(CHECKED_ACTIVITY))
                return false;
        }
        return true;
    }

    @Override
    public void onMessage(Context context, Bundle bundle) {
        storeAndNotify(bundle);

        // The counter ends at one more than the stored value, e.g. stored 0 gives 1 and stored 3
        // gives 4. commit writes synchronously, so the next message reads the current value.
        editor.putBoolean("is_my_msg", true);
        if (prefs.getInt("msg_count", 0) == 0) {
            editor.putInt("msg_count", 1);
            msg_count = 1;

        } else {
            msg_count = prefs.getInt("msg_count", 0);
            editor.putInt("msg_count", msg_count + 1);
            msg_count++;
        }
        editor.commit();
        Log.d("bb", "is_my_msg2=" + prefs.getBoolean("is_my_msg", false));
        // Uses the locally computed count, not a fresh read of the preferences.
        updateIconBadgeCount(getApplicationContext(), msg_count);
    }

    public void updateIconBadgeCount(Context context, int count) {
        // Sent as an ordinary broadcast naming this package and its launcher class, so any
        // launcher listening for this action can update the icon badge.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherClassName(context));
        intent.putExtra("badge_count", count);
        sendBroadcast(intent);
    }

    private String getLauncherClassName(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(getPackageName());
        // Takes the first launcher activity of this package; when none is found, the class extra
        // becomes an empty string.
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            Log.d("bb", "getpackagemanager");
            return resolveInfos.get(0).activityInfo.name;
        } else {
            Log.d("bb", "no getpackagemanager");
            return "";
        }
    }

    private void storeAndNotify(final Bundle bundle) {
        Intent intent = new Intent(this, MainActivity.class);
        // Data payload
        intent.putExtra("msgTag", bundle.getString("data.msgTag"));   // 메시지 번호 [msgTag]

        // The push library parses the receive code into a JSON object and only its PT entry is
        // passed on; optString yields an empty string when PT is absent.
        String code = FingerPushManager.getInstance(this).getReceiveCode(bundle.getString("data.code")).optString("PT");
        intent.putExtra("mode", code);  // 수신모드  [code]
        intent.putExtra("lCode", bundle.getString("data.labelCode"));     // 레이블코드[labelCode]
        intent.putExtra("weblink", bundle.getString("data.weblink"));   // 웹링크[weblink]
        intent.putExtra("param1", bundle.getString("data.weblink"));
        intent.putExtra("title", bundle.getString("data.title"));     // 메시지 타이틀[title]
        intent.putExtra("imgUrl", bundle.getString("data.imgUrl"));   // 이미지 주소[imgUrl]

        intent.putExtra("file_url", bundle.getString("data.imgUrl"));
        intent.putExtra("msg", bundle.getString("data.message"));     // 메시지 [message]

        intent.putExtra("message", bundle.getString("data.message"));     // 메시지 [message]
        intent.putExtra("badge", bundle.getString("data.badge"));     // 뱃지카운트 [badge]
        intent.putExtra("sound", bundle.getString("data.sound"));
        Log.d("bb","msgTag="+bundle.getString("data.msgTag"));
        Log.d("bb","messsage="+bundle.getString("data.messsage"));
        Log.d("bb","weblink="+bundle.getString("data.weblink"));
        Log.d("bb","imgUrl="+bundle.getString("data.imgUrl"));
        Log.d("bb","title="+bundle.getString("data.title"));
        Log.d("bb","badge="+bundle.getString("data.badge"));
        Log.d("bb","sound="+bundle.getString("data.sound"));

        long now = System.currentTimeMillis();
        Date date = new Date(now);

        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy년 MM월 dd일");

        String time = sdfNow.format(date);
        // The message counts as an ad if the message or the title contains "광고". A missing message
        // or title reads as "null", which is no ad.
        if (String.valueOf(bundle.getString("data.message")).matches(".*광고.*"))
        {
            ad_finded=true;

        }
        if (String.valueOf(bundle.getString("data.title")).matches(".*광고.*"))
        {
            ad_finded=true;



        }
        Boolean ad_value = prf.getBoolean("ad_push_value", false);
        /*
        광고 아닐때 db에 저장,알림뜸
        광고일때 알림 해제일땐 db저장 not함
        광고일때 알림 설정시 db저장됨, 알림도 뜸
        ad_value=true  ad_finded     false
        true               true         T
        true             false          T
        false             true        F
        false             false        T
         */
        boolean is_db,is_notify;//db에 저장될건지 아닌건지 is_db
        Log.d("bb","ad_finded="+ad_finded);
        // Only an ad with ad_push_value off is dropped, neither stored nor shown. An ad with the
        // preference true is stored and notified, and a message with no ad text is always kept.
        if(ad_finded &&ad_value )
        {
                is_db=true;
                is_notify=true;
        }
        else if(ad_finded==false)
        {
           is_db=true;
            is_notify=true;
        }
        else
        {
            is_db=false;
            is_notify=false;
        }
        DBHelper helper = new DBHelper(getApplicationContext(), "MoneyBook.db", null, 1);
        if(is_db)
        helper.insert(bundle.getString("data.message"), bundle.getString("data.title"), bundle.getString("data.imgUrl"), bundle.getString("data.weblink"), time);
        ad_finded=false;
        boolean nomal_push_is_on = prf.getBoolean("nomal_push_value", true);
        Log.d("bb","nomal_push_value="+prf.getBoolean("nomal_push_value", false));
        // A sound value of "1" forces the notification on when ads are enabled. Here the value is
        // compared case-insensitively; a missing sound is not "1".
        if("1".equalsIgnoreCase(bundle.getString("data.sound"))) {
            if (ad_value)
                is_notify = true;
        }




        Intent notificationIntent = new Intent(getBaseContext(),
                Received_listviewActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Using the current time as the request code keeps each message's PendingIntent apart from
        // earlier ones. FLAG_CANCEL_CURRENT replaces any existing one with the same code, so a tap
        // opens MainActivity with this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        FingerNotification mFingerNotification = new FingerNotification(this);
        mFingerNotification
                .setNofiticaionIdentifier((int) System.currentTimeMillis());
        mFingerNotification.setIcon(getNotificationIcon());
        mFingerNotification.setLargeIcon(BitmapFactory.decodeResource(
                getResources(), R.mipmap.ic_launcher));

        mFingerNotification.setLargeIcon(BitmapFactory.decodeResource(
                getResources(), R.mipmap.ic_launcher));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mFingerNotification.setColor(Color.rgb(0, 114, 162));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, notifications are posted to a channel, so one is created before
            // showing.
            mFingerNotification.createChannel("channel_id", "channel_name");
        }

        // Timings in milliseconds: no delay, vibrate 500, pause 600, vibrate 1000. The light
        // blinks 500 on and 500 off.
        mFingerNotification.setVibrate(new long[]{0, 500, 600, 1000});
        mFingerNotification.setLights(Color.parseColor("#ffff00ff"), 500, 500);

        // Both branches post the notification only when is_notify holds; the Android version
        // changes only where the new-task flag is set.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N && is_notify) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mFingerNotification.showNotification(bundle, pendingIntent);
        } else {
            if(is_notify)
                mFingerNotification.showNotification(bundle, pendingIntent);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

    }





    private int getNotificationIcon() {
        // From Lollipop on, the status bar uses a separate drawable rather than the launcher
        // image.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_name : R.mipmap.ic_launcher;
    }
}
