// Stand-in for the DataHub SDK's event signing method (SigningMethodManager.getDefaultMethod).
package com.solrelor.datahub.events.signing;

public interface SigningMethod {
    String sign(String content);
}
