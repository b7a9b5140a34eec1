// Stand-in for the WeChat SDK's WXMediaMessage: the shared message (title, thumbnail, media object).
// The thumbnail is kept as the Bitmap given (null allowed).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public Bitmap thumbImage;
    public IMediaObject mediaObject;

    /**
     * The SDK instead compresses the thumbnail into thumbData bytes.
     */
    public void setThumbImage(Bitmap bmp) {
        thumbImage = bmp;
    }
}
