/*
 * Fetches an app report through FingerPushManager and shows each of its key/value pairs as a row
 * of a list on the info screen. onCreateView inflates the layout and starts the request before
 * returning the view. The listener runs later: it builds one ListItem per JSON key and attaches a
 * ListViewAdapter to the listView found in that same inflated view. On an error or on any code
 * other than "200" the list is left without an adapter. Both callbacks call
 * SampleDetails.showProgress(false).
 */
package tallatro.mobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;

import tallatro.mobile.R;
import tallatro.mobile.SampleDetails;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class InfoFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_info, container, false);
        // The view is passed in because the listener fills it after onCreateView has already
        // returned it.
        getAppReport(inflateView);
        return inflateView;
    }

    private void getAppReport(View inflateView){

        FingerPushManager.getInstance(getActivity()).getAppReport(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject obj) {

                SampleDetails.getInstance().showProgress(false);

                // Only a "200" code with a non-null object fills the list. For example,
                // {"a":"1","b":2} gives the rows ("a","1") and ("b","2"), in the order that
                // obj.keys() yields them.
                if(code.equals("200") &&obj != null){
                    Iterator<String> iter = obj.keys();
                    ArrayList<ListItem> arrayList = new ArrayList<ListItem>();

                    while (iter.hasNext()) {
                        String key = iter.next();
                        // optString turns non-string values such as numbers or booleans into their
                        // text form.
                        String value = obj.optString(key); // 오브젝트에서 문자열을 가져옵니다.

                        ListItem listItem = new ListItem(key, value);
                        arrayList.add(listItem);
                    }

                    // Each response builds a new adapter over a fresh list, so a repeated report
                    // replaces the old rows instead of adding to them.
                    ListViewAdapter listViewAdapter = new ListViewAdapter(getActivity(), R.layout.row_info, arrayList);
                    ListView listView = inflateView.findViewById(R.id.listView);
                    listView.setAdapter(listViewAdapter);
                }
            }

            @Override
            public void onError(String code, String message) {
                SampleDetails.getInstance().showProgress(false);
            }
        });
    }




    /**
     * Holds one row: the JSON key as the title and its string value as the description.
     */
    private class ListItem{
        private String title;
        private String description;
        public String getTitle(){
            return title;
        }

        public String getDescription(){
            return description;
        }

        public ListItem(String title, String description){
            this.title = title;
            this.description = description;
        }
    }

    private class ListViewAdapter extends ArrayAdapter<ListItem> {

        /**
         * This is the same list handed to super, so getView reads rows by position straight from
         * it.
         */
        private ArrayList<ListItem> arrayList;

        public ListViewAdapter(Context context, int resource, ArrayList<ListItem> list) {
            super(context, resource, list);
            this.arrayList = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as it is; a new row is inflated without a parent only when
            // no view is offered.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.row_info, null);
            }

            ListItem item = arrayList.get(position);
            // Both text views are overwritten on every call, so a recycled row never keeps the
            // text of its earlier item.
            if (item != null) {

                TextView infolist_txt_content = convertView.findViewById(R.id.infoList_txt_content);
                TextView infolist_txt_sub_content = convertView.findViewById(R.id.infoList_txt_sub_content);

                infolist_txt_content.setText(item.getTitle());
                infolist_txt_sub_content.setText(item.getDescription());
            }

            return convertView;
        }
    }
}
