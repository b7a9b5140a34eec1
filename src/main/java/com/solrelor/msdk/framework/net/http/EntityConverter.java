/*
 * Static helpers that turn a response body, given as bytes or text, into a String or a JSONObject,
 * using UTF-8 unless a charset is named. Every failure is caught and reported as a null return, so
 * callers must check for null rather than catch exceptions.
 */
package com.solrelor.msdk.framework.net.http;

import org.json.JSONObject;

public class EntityConverter {
    private static final String DEFAULT_CHARSET_NAME = "UTF-8";


    public static String convertToString(byte[] entity) {
        return convertToString(entity, DEFAULT_CHARSET_NAME);
    }


    public static String convertToString(byte[] entity, String charsetName) {
        String apiJsonData = null;

        try {
            // A null entity or an unknown charset name throws here and leaves the result null.
            apiJsonData = new String(entity, charsetName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return apiJsonData;
    }


    public static JSONObject convertToJSONObject(byte[] entity)
    {
        return  convertToJSONObject(entity, DEFAULT_CHARSET_NAME);
    }


    public static JSONObject convertToJSONObject(byte[] entity, String charsetName)
    {
        JSONObject messageObj = null;

        String jsonText = convertToString(entity, charsetName);

        // Parsing is skipped when decoding failed.
        if (jsonText != null) {
            try {
                // Text that isn't a JSON object leaves messageObj null.
                messageObj = new JSONObject(jsonText);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return messageObj;
    }


    public static JSONObject convertToJSONObject(String jsonText)
    {
        JSONObject messageObj = null;

        // Null or empty text returns null without attempting a parse.
        if (jsonText != null && jsonText.length() != 0) {
            try {
                messageObj = new JSONObject(jsonText);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return messageObj;
    }
}
