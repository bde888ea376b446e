/*
 * Walks the app's start chain. A launcher or VIEW intent resolves to splash, splash asks for
 * storage permissions, and after the grant and a delay it starts _gate. _gate starts MainActivity,
 * whose loaded URL launch returns. start is the command-line entry point: it expects the param1
 * system property when set, otherwise R.string.site_url. launchUriParam1IsLoadedInstead checks
 * that a launch URI's param1 replaces the site URL.
 */
package tallatro.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import tallatro.mobile.fragment.MainFragment;

/** The launch from the launcher or a launch URI, and the README's start command: mvn -q test -Dtest=StartTest#start [-Dparam1=URL]. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Starts the launcher as the user does, allows the storage access that it asks for, and
     * follows it to the page that MainActivity loads.
     */
    static String launch(Uri data) {
        // A null Uri means a launcher start; otherwise the URI is sent as ACTION_VIEW. Both must
        // resolve to splash.
        Intent launch = data == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("tallatro.mobile") : new Intent(Intent.ACTION_VIEW, data);
        assertEquals(splash.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo.name);
        Activity splash = Robolectric.buildActivity(splash.class, launch).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, asked.requestedPermissions);
        // The permission request shows up as an ACTION_REQUEST_PERMISSIONS activity start. Taking
        // it off the queue here lets the later reads find the next screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The grant alone must start nothing; idling 2000 ms of main-looper time must then bring
        // the intent for _gate.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent gate = shadowOf(splash).getNextStartedActivity();
        Activity gateActivity = Robolectric.buildActivity(_gate.class, gate).setup().get();
        Intent main = shadowOf(gateActivity).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        String url = shadowOf(MainFragment.webView).getLastLoadedUrl();
        // Prints the activity reached and its URL, so that a command-line run shows where the
        // start ended.
        System.out.println("reached " + activity.getClass().getName() + ", loading " + url);
        return url;
    }

    @Test
    public void start() {
        String param1 = System.getProperty("param1");
        String expected = param1 != null ? param1 : RuntimeEnvironment.getApplication().getString(R.string.site_url);
        // When param1 is set, appendQueryParameter adds it URL-encoded next to param2=x, and the
        // page must load it unchanged.
        assertEquals(expected, launch(param1 == null ? null : Uri.parse("tallatro://open?param2=x").buildUpon().appendQueryParameter("param1", param1).build()));
    }

    @Test
    public void launchUriParam1IsLoadedInstead() {
        // param1 is URL-encoded in the URI and must be loaded decoded; param2 has no effect on the
        // result.
        assertEquals("https://shop.example/item?id=7", launch(Uri.parse("tallatro://open?param1=https%3A%2F%2Fshop.example%2Fitem%3Fid%3D7&param2=b")));
    }
}
