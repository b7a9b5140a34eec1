/*
 * Builds and parses name=value&name=value strings. An instance wraps a NameValueCollection, and
 * toString joins its entries in iterator order; the static methods go the other way, splitting a
 * query string with QUERY_STRING_PATTERN into a JSONObject with URL-decoded values or a
 * NameValueCollection with raw values. toString does no encoding, so callers encode values before
 * adding them.
 */
package com.solrelor.msdk.framework.net;

import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.utility.StringUtils;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryStringBuilder {

    private NameValueCollection _parameters;
    /**
     * Each match starts at a leading ? or an &, captures the shortest name up to =, then the
     * shortest value up to the next & or the end; for ?a=1&b=2 it yields a/1 and b/2.
     */
    private static final Pattern QUERY_STRING_PATTERN = Pattern.compile("(?:^\\?|&)(.*?)=(.*?)(?=&|$)");




    public QueryStringBuilder (NameValueCollection parameters) {
        _parameters = parameters;

        // A null collection is replaced by an empty one, so toString returns an empty string
        // instead of throwing.
        if (_parameters == null) _parameters = new NameValueCollection();
    }


    @Override
    public String toString () {
        String querystring;

        if (_parameters.isEmpty()) {
            querystring = "";
        } else {
            StringBuilder stringBuilder = new StringBuilder();

            Iterator<Map.Entry<String, String>> iterator = _parameters.iterator();
            Boolean isFirst = true;

            while (iterator.hasNext()) {
                // The separator goes before every entry except the first, so no & leads or trails.
                if (isFirst == false) stringBuilder.append("&");

                Map.Entry<String, String> entry = iterator.next();
                stringBuilder.append(StringUtils.format("{0}={1}", entry.getKey(), entry.getValue()));

                if (isFirst == true) isFirst = false;
            }

            querystring = stringBuilder.toString();
        }

        return querystring;
    }


    public static JSONObject convertToJSON(String querystring) {
        // The pattern anchors on a leading ?, so one is added when missing; a null argument throws
        // NullPointerException here.
        if (querystring.startsWith("?") == false) querystring = "?" + querystring;

        JSONObject json = new JSONObject();

        Matcher matcher = QUERY_STRING_PATTERN.matcher(querystring);
        while (matcher.find()) {
            try {
                // Values are decoded, so b=x%20y gives "x y"; a repeated name keeps its last value
                // because put replaces the key.
                json.put(matcher.group(1), URLDecoder.decode(matcher.group(2)));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return json;
    }


    public static NameValueCollection convertToDictioinary(String querystring) {
        if (querystring.startsWith("?") == false) querystring = "?" + querystring;

        NameValueCollection result = new NameValueCollection();
        Matcher matcher = QUERY_STRING_PATTERN.matcher(querystring);

        while (matcher.find()) {
            // Values stay exactly as they appear in the text, still URL-encoded.
            result.put(matcher.group(1), matcher.group(2));
        }

        return result;
    }
}
