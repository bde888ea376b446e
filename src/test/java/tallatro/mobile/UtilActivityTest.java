package tallatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.dratelix.util.UtilActivity;

/** UtilActivity, which nothing in the app starts: it opens on the list of its example titles. */
@RunWith(RobolectricTestRunner.class)
public class UtilActivityTest {

    @Test
    public void opensOnItsListOfTitles() {
        ListView list = (ListView) shadowOf(Robolectric.buildActivity(UtilActivity.class).setup().get()).getContentView();
        assertEquals(2, list.getAdapter().getCount());
    }
}
