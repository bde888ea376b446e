package kr.co.dratelix.util;

import android.app.Activity;
import android.os.Bundle;

import tallatro.mobile.R;

public class UtilActivity extends Activity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // onCreate must call the superclass before setting content.
            super.onCreate(savedInstanceState);
            setContentView(R.array.pref_example_list_titles);
        }
}
