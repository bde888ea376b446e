/*
 * Exercises the app's IntentService by starting it with intents whose extras mimic a push message.
 * Results are read in three places: the list DBHelper builds from MoneyBook.db, the notifications
 * posted to NotificationManager, and BADGE_COUNT_UPDATE broadcasts. Tests also follow the
 * notification to MainActivity and its popup, switch push off and on in the settings screen, and
 * set the ad_push_value preference that decides whether ad messages are kept.
 */
package tallatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import tallatro.mobile.fragment.MainFragment;

/** A push message is stored, notified and counted on the badge; the push switch; the ad rule. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a message as the FingerPush transport does: an intent started on the service. */
    static void push(String title, String message, String weblink) {
        // Title and message are sent URL-encoded. The code PT:DEF;IM:0 is expected to give the
        // mode DEF that the opened MainActivity intent carries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntentService.class)
                .putExtra("data.title", title).putExtra("data.message", message)
                .putExtra("data.weblink", weblink).putExtra("data.imgUrl", (String) null)
                .putExtra("data.code", "PT:DEF;IM:0").putExtra("data.msgTag", "7")
                .putExtra("data.sound", "0").putExtra("data.badge", "1");
        // Create, one startCommand and destroy run the service for a single message.
        Robolectric.buildService(IntentService.class, intent).create().startCommand(0, 1).destroy();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String stored() {
        // getResult gives the stored list as text; the tests treat an empty string as nothing
        // stored.
        return new DBHelper(app, "MoneyBook.db", null, 1).getResult();
    }

    /**
     * Collects badge_count from each badge broadcast in the order sent, so two pushes are expected
     * to give [1, 2].
     */
    private List<Integer> badges() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()))
                .map(i -> i.getIntExtra("badge_count", 0)).collect(Collectors.toList());
    }

    @Test
    public void messageIsStoredNotifiedAndOpensMainActivityWithThePopup() throws Exception {
        push("%EC%95%88%EB%82%B4", "%EC%84%B8%EC%9D%BC+%EC%8B%9C%EC%9E%91", "https://site.example/sale");
        // The stored entry must show the decoded title between brackets.
        assertTrue(stored().contains("[ 안내 ]"));
        Notification notification = notifications().get(0);
        assertEquals("안내", shadowOf(notification).getContentTitle().toString());
        assertEquals("세일 시작", shadowOf(notification).getContentText().toString());
        assertEquals(List.of(1), badges());

        // Sending the notification's PendingIntent must start MainActivity with mode DEF. Building
        // MainActivity from that intent must load the weblink and start the popup with msg still
        // encoded, since the popup decodes it.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("DEF", opened.getStringExtra("mode"));
        MainActivity main = App.main(opened);
        assertEquals("https://site.example/sale", shadowOf(MainFragment.webView).getLastLoadedUrl());
        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(message_popup_Activity.class.getName(), popup.getComponent().getClassName());
        assertEquals("%EC%84%B8%EC%9D%BC+%EC%8B%9C%EC%9E%91", popup.getStringExtra("msg"));

        // data.badge is 1 on every push, yet the second broadcast must carry 2, so the count adds
        // up across messages.
        push("2", "second", "https://site.example/2");
        assertEquals(List.of(1, 2), badges());
    }

    @Test
    public void messageWithoutTitleOrSoundAndWithAPlainPercentIsStoredNotifiedAndListed() {
        // Only data.message is set. A missing title and sound must not stop storing or notifying,
        // and "100% free", which is not valid URL encoding, must be kept as it came.
        Intent intent = new Intent(app, IntentService.class).putExtra("data.message", "100% free");
        Robolectric.buildService(IntentService.class, intent).create().startCommand(0, 1).destroy();
        assertTrue(stored().contains("100% free"));
        assertEquals("100% free", shadowOf(notifications().get(0)).getContentText().toString());
    }

    @Test
    public void nothingIsDeliveredWhilePushIsSwitchedOff() {
        SampleDetails settings = FingerPushScreensTest.open(SampleDetails.SETTINGS);
        // The first click switches push off, and a push after it must leave nothing stored and
        // post no notification. The second click switches push back on.
        settings.findViewById(R.id.row_push).performClick();
        App.idle();
        push("off", "dropped", "https://site.example/off");
        assertEquals("", stored());
        assertTrue(notifications().isEmpty());

        settings.findViewById(R.id.row_push).performClick();
        App.idle();
        push("on", "kept", "https://site.example/on");
        assertTrue(stored().contains("[ on ]"));
        assertEquals(1, notifications().size());
    }

    @Test
    public void adIsDroppedWhileAdPushIsOffAndKeptWhileOn() {
        // With ad_push_value false in the key preferences, a message with 광고 in its title is
        // dropped. So is a message with 광고 only in its text.
        app.getSharedPreferences("key", Context.MODE_PRIVATE).edit().putBoolean("ad_push_value", false).commit();
        push("광고", "sale", "https://site.example/ad");
        assertEquals("", stored());
        assertTrue(notifications().isEmpty());

        push("news", "광고 inside", "https://site.example/ad");
        assertEquals("", stored());

        // With ad_push_value true the ad is kept. A plain message is kept as well, which gives two
        // notifications in all.
        app.getSharedPreferences("key", Context.MODE_PRIVATE).edit().putBoolean("ad_push_value", true).commit();
        push("광고", "sale", "https://site.example/ad");
        assertTrue(stored().contains("[ 광고 ]"));
        assertEquals(1, notifications().size());

        push("news", "plain", "https://site.example/n");
        assertFalse(stored().isEmpty());
        assertEquals(2, notifications().size());
    }
}
