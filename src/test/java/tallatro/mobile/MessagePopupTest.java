/*
 * Drives message_popup_Activity through Robolectric with the extras a push brings (msg, title,
 * weblink, imgUrl) and reads the dialog it shows through ShadowDialog.getLatestDialog. open builds
 * the activity and sets it up, and text reads one TextView of that dialog by id. Each test then
 * clicks the dialog's views and checks the intent the activity starts and whether it finishes.
 */
package tallatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The message popup shows the message and leads to its link or its image. */
@RunWith(RobolectricTestRunner.class)
public class MessagePopupTest {

    /**
     * The msg extra is URL-encoded UTF-8 and the weblink is fixed, so only title and imgUrl differ
     * between tests. setup() runs the lifecycle through resume, and the tests find the dialog
     * already shown once open returns.
     */
    private static message_popup_Activity open(String title, String imgUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), message_popup_Activity.class)
                .putExtra("msg", "%EC%84%B8%EC%9D%BC+50%25").putExtra("title", title)
                .putExtra("weblink", "https://site.example/sale").putExtra("imgUrl", imgUrl);
        return Robolectric.buildActivity(message_popup_Activity.class, intent).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMessageAndDetailOpensItsLink() {
        // With an empty title the subject is expected to read tallatro. The msg is expected
        // decoded, with + shown as a space and %25 as a percent sign.
        message_popup_Activity popup = open("", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("tallatro", text(dialog, R.id.tv_subject));
        assertEquals("세일 50%", text(dialog, R.id.tv_message));
        assertEquals("https://site.example/sale", text(dialog, R.id.tv_weblink));

        // Clicking the view hello must start MainActivity with the weblink under param1 and finish
        // the popup.
        dialog.findViewById(R.id.hello).performClick();
        Intent main = shadowOf(popup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://site.example/sale", main.getStringExtra("param1"));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aMessageThatDoesNotDecodeIsShownAsItCameAndAMissingOneAsEmpty() {
        // Two inputs share this loop. "50% off" is not valid URL encoding because "% o" is no hex
        // pair, so it must be shown unchanged. A null msg must be shown as an empty string. Each
        // pass builds a new activity and reads the latest dialog.
        for (String msg : new String[]{"50% off", null}) {
            Robolectric.buildActivity(message_popup_Activity.class, new Intent().putExtra("msg", msg)).setup();
            assertEquals(msg == null ? "" : msg, text(ShadowDialog.getLatestDialog(), R.id.tv_message));
        }
    }

    @Test
    public void closeClosesAndTheImageOpensItsUrl() {
        // A non-empty title is expected to be shown as it came. A click on img only has to start
        // ACTION_VIEW with the imgUrl as its data.
        message_popup_Activity popup = open("안내", "http://127.0.0.1:9/none.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("안내", text(dialog, R.id.tv_subject));
        dialog.findViewById(R.id.img).performClick();
        Intent image = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals("http://127.0.0.1:9/none.png", image.getDataString());

        // Close must both finish the activity and dismiss the dialog, so both are asserted.
        dialog.findViewById(R.id.close).performClick();
        assertTrue(popup.isFinishing());
        assertTrue(shadowOf(dialog).hasBeenDismissed());
    }
}
