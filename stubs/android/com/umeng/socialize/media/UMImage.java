// Stand-in for the UMeng share SDK's UMImage: an image attached to a share, given by its URL.
// Nothing is uploaded, so the stand-in keeps nothing.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
