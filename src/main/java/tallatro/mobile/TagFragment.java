/*
 * Shows push tags in a list and lets the user add or remove one tag typed into a text field.
 * onCreateView wires four buttons to onClick and loads all tags straight away. onClick switches
 * the shared progress indicator on, and each branch switches it off again, either in a
 * FingerPushManager listener or in the blank-input check. Both fetches turn each JSON tag object
 * into a ListItem and install a fresh adapter through setData, or clear the current adapter when
 * the reply is empty or not successful. Tapping a row copies its tag into the edit field, so it
 * can then be deleted.
 */
package tallatro.mobile;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;
import com.fingerpush.android.dataset.TagList;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	private View inflateView;
	private ListView listView;
	private View btn_save, btn_del;
	private EditText edit_tag;
	/**
	 * Null until the first non-empty fetch succeeds. Each later fetch replaces it, which is why
	 * both clear paths check it for null first.
	 */
	private ListViewAdapter adapter;

	public TagFragment() {
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		inflateView = inflater.inflate(R.layout.fragment_tag, container, false);
		listView = inflateView.findViewById(R.id.listView);
		View btn_allTag = inflateView.findViewById(R.id.tag_btn_all_tag);
		View btn_deviceTag = inflateView.findViewById(R.id.tag_btn_device_tag);
		btn_save = inflateView.findViewById(R.id.tag_btn_save);
		btn_del = inflateView.findViewById(R.id.tag_btn_del);
		edit_tag = inflateView.findViewById(R.id.tag_edit_tag);


		btn_allTag.setOnClickListener(this);
		btn_deviceTag.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_del.setOnClickListener(this);
		// This first load runs without showProgress(true), although its listener still calls
		// showProgress(false).
		getAllTag();

		listView.setOnItemClickListener(this);
		return inflateView;
	}

	private void getAllTag() {
		FingerPushManager.getInstance(getActivity()).getAllTag(new NetworkUtility.ObjectListener() {
			@Override
			public void onComplete(String code, String message, JSONObject jsonObject) {
				SampleDetails.getInstance().showProgress(false);
				// Only the code string "200" with a non-null body is parsed. Any other completion
				// code clears the visible list, while onError leaves the list unchanged.
				if(code.equals("200") && jsonObject != null){
					try {
						JSONArray list;
						int tagCount = jsonObject.getInt("total");
						// A total of zero or less skips parsing and empties the list on screen.
						if(tagCount > 0){
							list = jsonObject.getJSONArray(TagList.TAGLIST);

							ArrayList<ListItem> arrayList = new ArrayList<>();
							for(int i=0;i<list.length(); i++){
								JSONObject tagItem = list.getJSONObject(i);
								// Every key of a tag object is read. The TagList.TAG key fills tag
								// and any other key overwrites date, so if several extra keys
								// exist, whichever comes last in iteration wins. For example, an
								// object holding only the tag key "news" and one other key "d"
								// yields ListItem("news", "d").
								Iterator it = tagItem.keys();
								String tag = "", date="";
								while(it.hasNext()){
									String key = it.next().toString();
									String value = tagItem.getString(key);
									if(key.equals(TagList.TAG)){
										tag = value;
									} else {
										date = value;
									}
								}
								arrayList.add(new ListItem(tag, date));
							}
							setData(arrayList);
						} else if (adapter != null) {
							adapter.clear();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (adapter != null) {
					adapter.clear();
				}
			}
			@Override
			public void onError(String code, String message) {
				SampleDetails.getInstance().showProgress(false);
			}
		});
	}

	/**
	 * Follows the same parsing and clearing rules as getAllTag, but for the tags of this device.
	 */
	private void getDeviceTag() {
		FingerPushManager.getInstance(getActivity()).getDeviceTag(new NetworkUtility.ObjectListener() {
			@Override
			public void onComplete(String code, String message, JSONObject jsonObject) {
				SampleDetails.getInstance().showProgress(false);
				if(code.equals("200") && jsonObject != null){
					try {
						JSONArray list;
						int tagCount = jsonObject.getInt("total");
						if(tagCount > 0){
							list = jsonObject.getJSONArray(TagList.TAGLIST);

							ArrayList<ListItem> arrayList = new ArrayList<>();
							for(int i=0;i<list.length(); i++){
								JSONObject tagItem = list.getJSONObject(i);
								Iterator it = tagItem.keys();
								String tag="", date = "";
								while(it.hasNext()){
									String key = it.next().toString();
									String value = tagItem.getString(key);
									if(key.equals(TagList.TAG)){
										tag = value;
									} else {
										date = value;
									}
								}
								arrayList.add(new ListItem(tag, date));
							}
							setData(arrayList);
						} else if (adapter != null) {
							adapter.clear();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (adapter != null) {
					adapter.clear();
				}
			}
			@Override
			public void onError(String code, String message) {
				SampleDetails.getInstance().showProgress(false);
			}
		});
	}
	private void setTag(String tag) {
		// Whitespace-only input never reaches the server. Instead, a toast asks for a value, and
		// the indicator that onClick switched on is switched off here, since no listener will run.
		if(tag.trim().length() == 0){
			Toast.makeText(getActivity(),"태그 값을 입력해주세요.",Toast.LENGTH_LONG).show();
			SampleDetails.getInstance().showProgress(false);
			return;
		}
		// The reply is ignored and the list is not reloaded, so the new tag appears only after the
		// user presses a fetch button.
		FingerPushManager.getInstance(getActivity()).setTag(tag, new NetworkUtility.ObjectListener() {
			@Override
			public void onComplete(String code, String message, JSONObject jsonObject) {
				SampleDetails.getInstance().showProgress(false);
			}
			@Override
			public void onError(String code, String message) {
				SampleDetails.getInstance().showProgress(false);
			}
		});
	}

	private void removeTag(String tag) {
		// Uses the same blank-input rule as setTag. The removal result is likewise ignored and
		// leaves the list as it is.
		if(tag.trim().length() == 0){
			Toast.makeText(getActivity(),"태그 값을 입력해주세요.",Toast.LENGTH_LONG).show();
			SampleDetails.getInstance().showProgress(false);
			return;
		}
		FingerPushManager.getInstance(getActivity()).removeTag(tag, new NetworkUtility.ObjectListener() {
			@Override
			public void onComplete(String code, String message, JSONObject jsonObject) {
				SampleDetails.getInstance().showProgress(false);
			}
			@Override
			public void onError(String code, String message) {
				SampleDetails.getInstance().showProgress(false);
			}
		});
	}

	/**
	 * Builds a new adapter each time instead of updating the old one, so the list shows exactly
	 * the rows of the latest successful fetch.
	 */
	private void setData(ArrayList<ListItem> arrayList){
		adapter = new ListViewAdapter(getActivity(), R.layout.row_info, arrayList);
		listView.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		// Switched on before the branch is chosen, so every branch must reach a matching
		// showProgress(false).
		SampleDetails.getInstance().showProgress(true);
		switch (v.getId()){
			case R.id.tag_btn_all_tag:
				getAllTag();
				break;

			case R.id.tag_btn_device_tag:
				getDeviceTag();
				break;

			case R.id.tag_btn_save:
				setTag(edit_tag.getText().toString());
				break;

			case R.id.tag_btn_del:
				removeTag(edit_tag.getText().toString());
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's item is read back from whatever adapter the list currently holds.
		ListItem item = (ListItem)(parent.getAdapter().getItem(position));
		edit_tag.setText(item.getTag());
	}

	/**
	 * Draws each row from its own arrayList field, which the constructor sets to the list passed
	 * in.
	 */
	private class ListViewAdapter extends ArrayAdapter<ListItem> {

		private ArrayList<ListItem> arrayList;

		public ListViewAdapter(Context context, int textViewResourceId, ArrayList<ListItem> objects) {
			super(context, textViewResourceId, objects);
			arrayList = objects;
		}

		public void setData(ArrayList<ListItem> arrayList) {
			this.arrayList = arrayList;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled row view when one is given and inflates row_info only when none is
			// given.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.row_info, null);
			}

			ListItem item = arrayList.get(position);

			// A null entry leaves the row's two text views with the text of the row they were
			// recycled from.
			if (item != null) {
				TextView topText = view.findViewById(R.id.infoList_txt_content);
				TextView subText = view.findViewById(R.id.infoList_txt_sub_content);
				topText.setText(item.getTag());
				subText.setText(item.getDate());
			}

			return view;
		}
	}

	/**
	 * Holds the tag text shown on top and the other value shown beneath it. Both are set only in
	 * the constructor.
	 */
	private class ListItem {
		private String tag, date;

		public String getTag() {
			return tag;
		}

		public String getDate() {
			return date;
		}

		public ListItem(String tag, String date){
			this.tag = tag;
			this.date = date;
		}
	}
}
