/*
 * Shows a plain scrolling list whose rows are the titles from the pref_example_list_titles string
 * array, each drawn with the platform's single-line list item layout.
 */
package kr.co.dratelix.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import tallatro.mobile.R;

public class UtilActivity extends Activity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ListView list = new ListView(this);
            list.setAdapter(ArrayAdapter.createFromResource(this, R.array.pref_example_list_titles, android.R.layout.simple_list_item_1));
            setContentView(list);
        }
}
