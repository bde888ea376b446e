// Stand-in for the FingerPush SDK: the key names of a tag list reply.
package com.fingerpush.android.dataset;

public class TagList {
    public static final String TAGLIST = "tagList";
    public static final String TAG = "tag";
}
