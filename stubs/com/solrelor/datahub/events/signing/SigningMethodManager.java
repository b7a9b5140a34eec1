// Stand-in for the DataHub SDK's SigningMethodManager: the default method signs with the hex MD5.
package com.solrelor.datahub.events.signing;

import com.solrelor.datahub.utility.MD5Formatter;

public class SigningMethodManager {

    private static final SigningMethod MD5 = new SigningMethod() {
        @Override
        public String sign(String content) {
            return MD5Formatter.encrypt(content);
        }
    };

    public static SigningMethod getDefaultMethod() {
        return MD5;
    }
}
