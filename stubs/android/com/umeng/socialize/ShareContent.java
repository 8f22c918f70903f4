// Stand-in for the UMeng share SDK's ShareContent: the text and image of a share.
package com.umeng.socialize;

import com.umeng.socialize.media.UMImage;

public class ShareContent {

    public String mText;

    public UMImage mMedia;
}
