/*
 * Opens each FingerPush screen the way a user would. It clicks the menu item on MainActivity,
 * builds SampleDetails from the intent that click started, idles the looper so the first request
 * completes, and checks that the progress view is gone. Tests then drive the views and read
 * results back from the screen, from MainActivity.prf, or from the push service's device record
 * through deviceInfo.
 */
package tallatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;
import com.fingerpush.android.dataset.DeviceInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Settings, app info and tags, each opened from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class FingerPushScreensTest {

    /**
     * page doubles as the menu item id, because MainActivity adds its items with the SampleDetails
     * page numbers and passes the clicked id on as PAGE.
     */
    static SampleDetails open(int page) {
        MainActivity main = App.main(null);
        shadowOf(main).clickMenuItem(page);
        SampleDetails details = Robolectric.buildActivity(SampleDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
        App.idle();
        assertEquals(View.GONE, details.findViewById(R.id.progress).getVisibility());
        return details;
    }

    private static String text(SampleDetails details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /**
     * Asks the push service for this device's record. The listener stores the JSON in a
     * one-element array, which stays null if onError runs instead.
     */
    private static JSONObject deviceInfo(Context context) {
        JSONObject[] reply = new JSONObject[1];
        FingerPushManager.getInstance(context).getDeviceInfo(new NetworkUtility.ObjectListener() {
            public void onComplete(String code, String message, JSONObject json) { reply[0] = json; }
            public void onError(String code, String message) { }
        });
        App.idle();
        return reply[0];
    }

    @Test
    public void settingsShowTheDeviceAndStoreTheSwitches() {
        SampleDetails details = open(SampleDetails.SETTINGS);
        // Version code 1 and name 1.0 are the test build's values. The OS version and country come
        // from the running environment.
        assertEquals("1", text(details, R.id.settings_txt_description_version_code));
        assertEquals("1.0", text(details, R.id.settings_txt_description_version_name));
        assertEquals(Build.VERSION.RELEASE, text(details, R.id.settings_txt_description_os_version));
        assertEquals(Locale.getDefault().getCountry(), text(details, R.id.settings_txt_description_country));
        assertTrue(((Switch) details.findViewById(R.id.settings_swtich_push)).isChecked());

        // Tapping the push row turns normal push off. nomal_push_value becomes false in
        // MainActivity.prf, and the device record's ACTIVITY reads D.
        details.findViewById(R.id.row_push).performClick();
        App.idle();
        assertFalse(MainActivity.prf.getBoolean("nomal_push_value", true));
        assertEquals("D", deviceInfo(details).optString(DeviceInfo.ACTIVITY));

        ((Switch) details.findViewById(R.id.settings_swtich_ad_push)).setChecked(true);
        // Setting the ad switch stores true under ad_push_value at once, with no idling needed.
        assertTrue(MainActivity.prf.getBoolean("ad_push_value", false));
    }

    @Test
    public void identityIsSetShownAndDeleted() {
        SampleDetails details = open(SampleDetails.SETTINGS);
        View delete = details.findViewById(R.id.settings_btn_del);
        // The delete button stays hidden while no identity is set.
        assertEquals(View.GONE, delete.getVisibility());
        // The identity row opens a dialog with an EditText. Confirming it sets the identity, shows
        // it and reveals the delete button.
        details.findViewById(R.id.row_identity).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit1)).setText("member-7");
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("member-7", text(details, R.id.txtIdentity));
        assertEquals(View.VISIBLE, delete.getVisibility());

        // A fresh screen shows the same identity, so the identity outlives the first activity.
        // Deleting it clears the text, hides the button and empties IDENTITY in the device record.
        SampleDetails reopened = open(SampleDetails.SETTINGS);
        assertEquals("member-7", text(reopened, R.id.txtIdentity));
        reopened.findViewById(R.id.settings_btn_del).performClick();
        App.idle();
        assertEquals("", text(reopened, R.id.txtIdentity));
        assertEquals(View.GONE, reopened.findViewById(R.id.settings_btn_del).getVisibility());
        assertEquals("", deviceInfo(reopened).optString(DeviceInfo.IDENTITY));
    }

    @Test
    public void appInfoListsEveryReportRow() {
        SampleDetails details = open(SampleDetails.INFO);
        ListView list = details.findViewById(R.id.listView);
        // The info list has five rows. The first shows the label appkey with the package name as
        // its value.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("appkey", ((TextView) row.findViewById(R.id.infoList_txt_content)).getText().toString());
        assertEquals("tallatro.mobile", ((TextView) row.findViewById(R.id.infoList_txt_sub_content)).getText().toString());
    }

    /**
     * Clicks a button and lets its request finish, then joins the first text of each list row with
     * spaces. A missing adapter gives an empty string.
     */
    private static String tags(SampleDetails details, int button) {
        details.findViewById(button).performClick();
        App.idle();
        ListAdapter adapter = ((ListView) details.findViewById(R.id.listView)).getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            shown.append(((TextView) row.findViewById(R.id.infoList_txt_content)).getText()).append(' ');
        }
        return shown.toString().trim();
    }

    @Test
    public void tagsAreSavedListedDeletedAndPicked() {
        SampleDetails details = open(SampleDetails.TAG);
        EditText field = details.findViewById(R.id.tag_edit_tag);
        field.setText("sports");
        // Two tags are saved one after another. Both the device's tags and the list of all tags
        // then show them in save order.
        tags(details, R.id.tag_btn_save);
        field.setText("music");
        tags(details, R.id.tag_btn_save);
        assertEquals("sports music", tags(details, R.id.tag_btn_device_tag));
        assertEquals("sports music", tags(details, R.id.tag_btn_all_tag));

        // Whitespace-only input is rejected by save and delete alike. Each shows the empty-tag
        // toast, keeps the progress view hidden and leaves the device tags unchanged. The toast is
        // reset first so an older one cannot pass the check.
        field.setText("  ");
        for (int button : new int[]{R.id.tag_btn_save, R.id.tag_btn_del}) {
            ShadowToast.reset();
            tags(details, button);
            assertEquals("태그 값을 입력해주세요.", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, details.findViewById(R.id.progress).getVisibility());
            assertEquals("sports music", tags(details, R.id.tag_btn_device_tag));
        }

        ListView list = details.findViewById(R.id.listView);
        // Clicking row 1 copies its tag into the field. Delete then removes music from the device,
        // while the all-tags list still holds it.
        shadowOf(list).performItemClick(1);
        assertEquals("music", field.getText().toString());

        tags(details, R.id.tag_btn_del);
        assertEquals("sports", tags(details, R.id.tag_btn_device_tag));
        assertEquals("sports music", tags(details, R.id.tag_btn_all_tag));
    }
}
