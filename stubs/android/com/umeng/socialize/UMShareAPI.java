// Stand-in for the UMeng share SDK's UMShareAPI: a third-party sign-in answers with the profile
// given in the system properties umeng.uid, umeng.screen_name and umeng.gender (onStart then
// onComplete), or onCancel when umeng.uid is not set. Callbacks run on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final int ACTION_GET_INFO = 2;

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final String uid = System.getProperty("umeng.uid");
        final Map<String, String> data = new HashMap<String, String>();
        data.put("uid", uid);
        data.put("unionid", uid);
        data.put("screen_name", System.getProperty("umeng.screen_name", ""));
        data.put("gender", System.getProperty("umeng.gender", ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uid == null) {
                    listener.onCancel(platform, ACTION_GET_INFO);
                    return;
                }
                listener.onStart(platform);
                listener.onComplete(platform, ACTION_GET_INFO, data);
            }
        });
    }
}
