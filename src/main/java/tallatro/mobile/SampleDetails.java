/*
 * Picks the screen fragment from the PAGE extra and shows the progress view before committing it:
 * INFO gives InfoFragment, TAG gives TagFragment, and any other value gives SettingsFragment. The
 * static instance lets those fragments reach the current activity through getInstance and call
 * showProgress. The tests expect the progress view to be hidden again once the main looper idles.
 */
package tallatro.mobile;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import tallatro.mobile.fragment.InfoFragment;
import tallatro.mobile.fragment.SettingsFragment;

/**
 * Hosts the FingerPush screen named by the extra PAGE, with a progress indicator that shows while
 * the screen's first request runs.
 */
public class SampleDetails extends AppCompatActivity {
    public static final String PAGE = "page";
    public static final int SETTINGS = 1, INFO = 2, TAG = 3;
    /**
     * Set in onCreate and never cleared, so it always refers to the most recently created
     * SampleDetails.
     */
    private static SampleDetails instance;
    private View progress;

    public static SampleDetails getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_sample_details);
        progress = findViewById(R.id.progress);
        // A missing extra defaults to SETTINGS. For example, page 2 gives InfoFragment, 3 gives
        // TagFragment and 7 gives SettingsFragment.
        int page = getIntent().getIntExtra(PAGE, SETTINGS);
        Fragment fragment = page == INFO ? new InfoFragment() : page == TAG ? new TagFragment() : new SettingsFragment();
        showProgress(true);
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
