// Stand-in for the FingerPush SDK and its server, for this one device: the state that the server
// would keep (this device's push token, push alive, identity, this device's tags, the app's tags)
// lives in this app's SharedPreferences "fingerpush", and each call replies on the main thread
// with code "200" and a JSONObject built from it.
//
// A receive code (a message's data.code) is written "KEY:VALUE;KEY:VALUE", e.g. "PT:DEF;IM:1";
// getReceiveCode turns it into a JSONObject of those keys ({"PT":"DEF","IM":"1"}).
package com.fingerpush.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fingerpush.android.dataset.DeviceInfo;
import com.fingerpush.android.dataset.TagList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class FingerPushManager {
    private static final String TOKEN = "token", ALIVE = "alive", IDENTITY = "identity", DEVICE_TAGS = "device_tags", APP_TAGS = "app_tags";

    private final Context context;
    private final SharedPreferences state;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private FingerPushManager(Context context) {
        this.context = context.getApplicationContext();
        state = this.context.getSharedPreferences("fingerpush", Context.MODE_PRIVATE);
    }

    public static FingerPushManager getInstance(Context context) {
        return new FingerPushManager(context);
    }

    public JSONObject getReceiveCode(String code) {
        JSONObject parsed = new JSONObject();
        if (code == null) return parsed;
        for (String pair : code.split(";")) {
            int colon = pair.indexOf(':');
            if (colon > 0) {
                try {
                    parsed.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return parsed;
    }

    public void getDeviceInfo(NetworkUtility.ObjectListener listener) {
        JSONObject info = new JSONObject();
        try {
            PackageInfo app = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put(DeviceInfo.APPKEY, context.getPackageName())
                    .put(DeviceInfo.DEVICE_TYPE, "A")
                    .put(DeviceInfo.TIMEZONE, TimeZone.getDefault().getID())
                    .put(DeviceInfo.COUNTRY, Locale.getDefault().getCountry())
                    .put(DeviceInfo.VERCODE, String.valueOf(app.versionCode))
                    .put(DeviceInfo.VERNAME, app.versionName)
                    .put(DeviceInfo.OSVER, Build.VERSION.RELEASE)
                    .put(DeviceInfo.ACTIVITY, isPushAlive() ? "A" : "D")
                    .put(DeviceInfo.IDENTITY, state.getString(IDENTITY, ""));
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            handler.post(() -> listener.onError("500", e.toString()));
            return;
        }
        reply(listener, info);
    }

    /** Registers this device; replies with its push token, made once and kept, under "token". */
    public void setDevice(NetworkUtility.ObjectListener listener) {
        if (!state.contains(TOKEN)) state.edit().putString(TOKEN, UUID.randomUUID().toString()).apply();
        try {
            reply(listener, new JSONObject().put(TOKEN, state.getString(TOKEN, "")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether this device's push is on: the device info, the app report and the transport read it. */
    boolean isPushAlive() {
        return state.getBoolean(ALIVE, true);
    }

    public void setPushAlive(boolean alive, NetworkUtility.ObjectListener listener) {
        state.edit().putBoolean(ALIVE, alive).apply();
        reply(listener, new JSONObject());
    }

    public void setIdentity(String identity, NetworkUtility.ObjectListener listener) {
        state.edit().putString(IDENTITY, identity).apply();
        reply(listener, new JSONObject());
    }

    /** With one device there is no other holder of the identity to notify, so it is stored as is. */
    public void setUniqueIdentity(String identity, boolean receive, String changeMessage, NetworkUtility.ObjectListener listener) {
        setIdentity(identity, listener);
    }

    public void removeIdentity(NetworkUtility.ObjectListener listener) {
        state.edit().remove(IDENTITY).apply();
        reply(listener, new JSONObject());
    }

    public void setTag(String tag, NetworkUtility.ObjectListener listener) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        state.edit().putString(DEVICE_TAGS, withTag(tags(DEVICE_TAGS), tag, date).toString())
                .putString(APP_TAGS, withTag(tags(APP_TAGS), tag, date).toString()).apply();
        reply(listener, new JSONObject());
    }

    public void getDeviceTag(NetworkUtility.ObjectListener listener) {
        replyTags(listener, tags(DEVICE_TAGS));
    }

    public void getAllTag(NetworkUtility.ObjectListener listener) {
        replyTags(listener, tags(APP_TAGS));
    }

    /** Takes the tag off this device; the app's tags keep it. */
    public void removeTag(String tag, NetworkUtility.ObjectListener listener) {
        JSONArray tags = tags(DEVICE_TAGS);
        try {
            for (int i = tags.length() - 1; i >= 0; i--) {
                if (tags.getJSONObject(i).getString(TagList.TAG).equals(tag)) tags.remove(i);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        state.edit().putString(DEVICE_TAGS, tags.toString()).apply();
        reply(listener, new JSONObject());
    }

    public void getAppReport(NetworkUtility.ObjectListener listener) {
        JSONObject report = new JSONObject();
        try {
            report.put("appkey", context.getPackageName())
                    .put("devices", 1)
                    .put("active_devices", isPushAlive() ? 1 : 0)
                    .put("identified_devices", state.getString(IDENTITY, "").isEmpty() ? 0 : 1)
                    .put("tags", tags(APP_TAGS).length());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        reply(listener, report);
    }

    private JSONArray tags(String key) {
        try {
            return new JSONArray(state.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static JSONArray withTag(JSONArray tags, String tag, String date) {
        try {
            for (int i = 0; i < tags.length(); i++) {
                if (tags.getJSONObject(i).getString(TagList.TAG).equals(tag)) return tags;
            }
            return tags.put(new JSONObject().put(TagList.TAG, tag).put("date", date));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void replyTags(NetworkUtility.ObjectListener listener, JSONArray tags) {
        try {
            reply(listener, new JSONObject().put("total", tags.length()).put(TagList.TAGLIST, tags));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void reply(NetworkUtility.ObjectListener listener, JSONObject json) {
        handler.post(() -> listener.onComplete("200", "OK", json));
    }
}
