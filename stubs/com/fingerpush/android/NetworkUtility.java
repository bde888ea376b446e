// Stand-in for the FingerPush SDK (not served by any registry here): the reply listener of its
// server calls.
package com.fingerpush.android;

import org.json.JSONObject;

public class NetworkUtility {

    public interface ObjectListener {
        void onComplete(String code, String message, JSONObject jsonObject);

        void onError(String code, String message);
    }
}
