package tallatro.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Passes the extras that splash gave it (param1, param2) on to MainActivity.
 */
public class _gate extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class).putExtras(getIntent()));
        finish();
    }
}
