/*
 * Runs a settings screen that shows this device's FingerPush registration and lets the user change
 * it. onCreateView binds the rows, switches and delete button, then getDeviceInfo asks the server
 * for device details and fills in the version, OS and country labels, the push switch and the
 * identity. The ad switch is restored from the shared "ad_push_value" preference instead. Toggling
 * a switch, directly or by tapping its row, goes through onCheckedChanged to pushEnable or
 * adEnable. The identity dialog and the delete button call the server, and each success callback
 * updates identityValue, the identity label and the delete button together.
 */
package tallatro.mobile.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;
import com.fingerpush.android.dataset.DeviceInfo;

import tallatro.mobile.MainActivity;
import tallatro.mobile.R;
import tallatro.mobile.SampleDetails;

import org.json.JSONObject;

public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    /* Push 사용여부 */
    public Switch settings_swtich_push;
    /**
     * Its state lives only in the "ad_push_value" preference: adEnable writes it there and makes
     * no server call.
     */
    private Switch settings_swtich_ad_push;
    private View row_push;
    private View row_ad_push;
    private View row_identity;
    private View row_msg;
    private TextView txtIdentity;

    private Button settings_btn_del;

    /**
     * The last identity the server accepted or reported, with empty meaning none; it prefills the
     * identity dialog and changes only inside server success callbacks.
     */
    private String identityValue = "";
    /**
     * Taken once from MainActivity.prf in onCreateView; pushEnable and adEnable both commit
     * through this same editor.
     */
    SharedPreferences.Editor edit;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        row_push = view.findViewById(R.id.row_push);
        row_ad_push = view.findViewById(R.id.row_ad_push);
        row_identity = view.findViewById(R.id.row_identity);
        txtIdentity = view.findViewById(R.id.txtIdentity);
        settings_btn_del = view.findViewById(R.id.settings_btn_del);

        // MainActivity.prf must already be set before this fragment's view is created, or this
        // call throws.
        edit = MainActivity.prf.edit();

        settings_swtich_push = view.findViewById(R.id.settings_swtich_push);
        settings_swtich_ad_push = view.findViewById(R.id.settings_swtich_ad_push);

        
        row_push.setOnClickListener(this);
        row_ad_push.setOnClickListener(this);
        row_identity.setOnClickListener(this);
        settings_btn_del.setOnClickListener(this);

        // The request is asynchronous, so its callback runs after the listeners below are
        // attached; it detaches and reattaches them itself while restoring the switches.
        getDeviceInfo(view);

        settings_swtich_push.setOnCheckedChangeListener(this);
        settings_swtich_ad_push.setOnCheckedChangeListener(this);


        return view;
    }
    
    /* Click */
    @Override
    public void onClick(View view) {
        // Row taps only flip the matching switch, so the change reaches onCheckedChanged as a
        // direct toggle would; for example, tapping row_push while push is on sets it off, which
        // leads to pushEnable(false).
        switch (view.getId()) {
            case R.id.row_ad_push:
                settings_swtich_ad_push.setChecked(!settings_swtich_ad_push.isChecked());
                break;
            case R.id.row_push:
                settings_swtich_push.setChecked(!settings_swtich_push.isChecked());
                break;
            case R.id.row_identity:
                setIdentity();
                break;
            case R.id.settings_btn_del:
                removeIdentity();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.settings_swtich_push:
                // Programmatic setChecked calls reach here too.
                pushEnable(isChecked);
                break;
            case R.id.settings_swtich_ad_push:
                adEnable(isChecked);
                break;
        }

    }

    // 서버에 디바이스의 정보를 요청합니다.
    private void getDeviceInfo(final View rootView) {
        // Both outcomes hide the progress indicator; on an error, a code other than "200" or a
        // null body, the screen keeps its inflated defaults.
        FingerPushManager.getInstance(getActivity()).getDeviceInfo(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject jo) {
                SampleDetails.getInstance().showProgress(false);
                if (code.equals("200") && jo != null) {
                    jo.optString(DeviceInfo.APPKEY);
                    jo.optString(DeviceInfo.DEVICE_TYPE);
                    jo.optString(DeviceInfo.TIMEZONE);
                    String country = jo.optString(DeviceInfo.COUNTRY);
                    String vercode = jo.optString(DeviceInfo.VERCODE);
                    String vername = jo.optString(DeviceInfo.VERNAME);
                    String osver = jo.optString(DeviceInfo.OSVER);
                    // Push shows as on only when the ACTIVITY field is exactly "A"; a missing
                    // field gives optString's empty string, so the switch shows off.
                    boolean activity = jo.optString(DeviceInfo.ACTIVITY).equals("A");
                    // Defaults to false when the ad flag was never stored on this device.
                    boolean adPushBol = MainActivity.prf.getBoolean("ad_push_value", false);
                    identityValue = jo.optString(DeviceInfo.IDENTITY);
                    // Restoring the switches is no change by the user, so it must not reach
                    // pushEnable or adEnable; the listeners are attached again below.
                    settings_swtich_push.setOnCheckedChangeListener(null);
                    settings_swtich_ad_push.setOnCheckedChangeListener(null);

                    ((TextView) rootView.findViewById(R.id.settings_txt_description_version_code)).setText(vercode);
                    ((TextView) rootView.findViewById(R.id.settings_txt_description_version_name)).setText(vername);
                    ((TextView) rootView.findViewById(R.id.settings_txt_description_os_version)).setText(osver);
                    ((TextView) rootView.findViewById(R.id.settings_txt_description_country)).setText(country);
                    settings_swtich_push.setChecked(activity);
                    settings_swtich_ad_push.setChecked(adPushBol);
                    // A blank or whitespace-only identity counts as none, so the label and the
                    // delete button keep their inflated state.
                    if (identityValue.trim().length() > 0) {
                        txtIdentity.setText(identityValue);
                        showIdentity(true);
                    }

                    settings_swtich_push.setOnCheckedChangeListener(SettingsFragment.this);
                    settings_swtich_ad_push.setOnCheckedChangeListener(SettingsFragment.this);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                SampleDetails.getInstance().showProgress(false);
            }
        });
    }

    /* FP Push 변경 */
    private void pushEnable(final boolean enable) {
        // Preferences file "key", private to the app.
        MainActivity.prf = getActivity().getSharedPreferences("key", Context.MODE_PRIVATE);

        // commit writes synchronously, so the read-back in the log below sees the new value.
        if (enable) {
            edit.putBoolean("nomal_push_value", true);
            edit.commit();
        } else {
            edit.putBoolean("nomal_push_value", false);
            edit.commit();
        }

        Log.d("bb", "ad_push_value =" + MainActivity.prf.getBoolean("nomal_push_value", false));

        // The server is told only after the local flag is saved; both callbacks are empty, so a
        // failed call still leaves the switch and the stored flag showing the new state.
        FingerPushManager.getInstance(getActivity()).setPushAlive(enable, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject jo) {
            }

            @Override
            public void onError(String code, String message) {
            }
        });

    }
    
    /* FP 광고 Push 변경 */
    private void adEnable(final boolean enable){

        // Unlike pushEnable, this stores the flag locally and ends there.
        MainActivity.prf = getActivity().getSharedPreferences("key", Context.MODE_PRIVATE);

        if (enable) {
            edit.putBoolean("ad_push_value", true);
            edit.commit();
        } else {
            edit.putBoolean("ad_push_value", false);
            edit.commit();
        }
        Log.d("bb", "ad_push_value =" + MainActivity.prf.getBoolean("ad_push_value", false));

    }

    // 이 디바이스의 identity 를 삭제합니다.
    private void removeIdentity() {
        // onComplete resets the identity for any result code, clearing the label and hiding the
        // delete button; onError leaves everything unchanged.
        FingerPushManager.getInstance(getActivity()).removeIdentity(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject jo) {
                identityValue = "";
                txtIdentity.setText(identityValue);
                showIdentity(false);
            }

            @Override
            public void onError(String code, String message) {
            }
        });
    }

    /**
     * Only the delete button's visibility changes here; callers set the label text themselves.
     */
    private void showIdentity(boolean show) {
        if (show) {
            settings_btn_del.setVisibility(View.VISIBLE);
        } else {
            settings_btn_del.setVisibility(View.GONE);
        }
    }

    // 디바이스에 identity 를 적용시킵니다.
    private void setIdentity() {

        // Builds an identity dialog from edit_dialog: an identity field, an optional change
        // message and three checkboxes that choose between setUniqueIdentity and setIdentity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View v = inflater.inflate(R.layout.edit_dialog, null);
        builder.setView(v);
        builder.setTitle("Identity를 입력하세요");

        final EditText identityEdit = v.findViewById(R.id.edit1);
        final EditText msgEdit = v.findViewById(R.id.edit2);
        // Prefilled with the current identity, which is empty when none is set.
        identityEdit.setText(identityValue);

        final CheckBox chkUnique = v.findViewById(R.id.chk_unique);
        final CheckBox chkReceive = v.findViewById(R.id.chk_receive);
        final CheckBox chkChgMsg = v.findViewById(R.id.chk_chg_msg);

        // Ticking unique reveals the receive and change-message boxes, ticking receive reveals
        // change-message, and ticking change-message reveals the message field, so each option
        // appears only once the one before it is ticked.
        chkUnique.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    chkReceive.setVisibility(View.VISIBLE);
                    chkChgMsg.setVisibility(View.VISIBLE);
                } else {
                    chkReceive.setVisibility(View.GONE);
                    chkChgMsg.setVisibility(View.GONE);
                }
            }
        });
        chkReceive.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    chkChgMsg.setVisibility(View.VISIBLE);
                } else {
                    chkChgMsg.setVisibility(View.GONE);
                }
            }
        });
        chkChgMsg.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    msgEdit.setVisibility(View.VISIBLE);
                } else {
                    msgEdit.setVisibility(View.GONE);
                }
            }
        });
        // Called after the listeners are attached so that checking the box runs its listener and
        // shows the dependent boxes; the dialog therefore opens in unique mode.
        chkUnique.setChecked(true);

        // Add action buttons
        builder.setPositiveButton("저장", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The text is sent as typed, with no trimming and no check for an empty value.
                final String strIden = identityEdit.getText().toString();
                if (chkUnique.isChecked()) {
                    // Stays null unless the change-message box is checked, so the message field's
                    // text is sent only in that case.
                    String changeMsg = null;
                    if (chkChgMsg.isChecked()) {
                        changeMsg = msgEdit.getText().toString();
                    }

                    // The unique variant also sends the receive flag and the optional change
                    // message.
                    FingerPushManager.getInstance(getActivity()).setUniqueIdentity(strIden, chkReceive.isChecked(), changeMsg, new NetworkUtility.ObjectListener() {
                        @Override
                        public void onComplete(String code, String message, JSONObject jo) {
                            // strIden is captured when the user presses save, so the label shows
                            // the submitted identity only after the server confirms it.
                            identityValue = strIden;
                            txtIdentity.setText(identityValue);
                            showIdentity(true);
                        }

                        @Override
                        public void onError(String code, String message) {
                        }
                    });
                } else {
                    // Unticking unique falls back to a plain setIdentity call with just the
                    // identity; the receive flag and the message are not sent.
                    FingerPushManager.getInstance(getActivity()).setIdentity(strIden, new NetworkUtility.ObjectListener() {
                        @Override
                        public void onComplete(String code, String message, JSONObject jo) {
                            identityValue = strIden;
                            txtIdentity.setText(identityValue);
                            showIdentity(true);
                        }

                        @Override
                        public void onError(String code, String message) {
                        }
                    });
                }
            }
        });
        // Cancel has no action of its own; the dialog just closes and the identity is unchanged.
        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // Create and show the AlertDialog
        builder.show();

    }
}
