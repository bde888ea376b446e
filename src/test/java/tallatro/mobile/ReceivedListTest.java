/*
 * Pushes eleven messages through PushTest.push, opens the received list from MainActivity's first
 * menu item, and reads the HTML its WebView is given. That HTML must equal DBHelper.getResult over
 * MoneyBook.db. It must put title11 before title10 and leave out title1, the oldest, which means
 * ten entries, newest first, each linking to its weblink.
 */
package tallatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The received list shows the 10 newest stored messages, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedListTest {

    @Test
    public void tenNewestMessagesNewestFirst() {
        MainActivity main = App.main(null);
        for (int i = 1; i <= 11; i++) {
            PushTest.push("title" + i, "message" + i, "https://site.example/" + i);
        }
        // The first menu item must start Received_listviewActivity, which is built here from that
        // intent.
        shadowOf(main).clickMenuItem(0);
        Received_listviewActivity list = Robolectric.buildActivity(Received_listviewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WebView view = (WebView) shadowOf(list).getContentView();
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertEquals(new DBHelper(list, "MoneyBook.db", null, 1).getResult(), html);
        assertTrue(html.indexOf("[ title11 ]") < html.indexOf("[ title10 ]"));
        assertTrue(html.contains("[ title2 ]"));
        assertFalse(html.contains("[ title1 ]"));
        assertTrue(html.contains("<a href=\"https://site.example/11\">"));
    }
}
