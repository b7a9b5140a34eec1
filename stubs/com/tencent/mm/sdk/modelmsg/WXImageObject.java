// Stand-in for the WeChat SDK's WXImageObject: a picture to share, kept as the Bitmap given.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public Bitmap bitmap;

    /**
     * The SDK instead compresses the bitmap into imageData bytes.
     */
    public WXImageObject(Bitmap bmp) {
        bitmap = bmp;
    }
}
