package com.solrelor.msdk.framework.utility;

import android.util.Base64;

public class Base64Formatter {
    public static String encode(String s) {
        if (StringUtils.isEmpty(s)) {
            return s;
        }
        // Null or empty input is returned as is. Base64.DEFAULT wraps long output with line breaks.
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    public static String decode(String s) {
        if (StringUtils.isEmpty(s)) {
            return s;
        }
        // Bytes are decoded with the platform default charset, the same one encode uses.
        return new String(Base64.decode(s.getBytes(), Base64.DEFAULT));
    }
}
