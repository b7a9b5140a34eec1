/*
 * Parses the raw result text into resultStatus and memo in one regex pass; a result item is
 * matched but not kept.
 */
package com.solrelor.msdk.billing.models.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析支付宝PayTask返回的结果，格式如 resultStatus={9000};memo={...};result={...}
 */
public class AliPayResult {
    /**
     * The lazy group ends only at a closing brace followed by ;key={ or the end of the text, so
     * braces inside a value survive: resultStatus={9000};memo={a}b} gives 9000 and a}b.
     */
    private static final Pattern ITEM_PATTERN =
            Pattern.compile("(resultStatus|memo|result)=\\{(.*?)\\}(?=;(?:resultStatus|memo|result)=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String memo;

    /**
     * Keys missing from the text leave their field null, and a repeated key keeps its last value.
     */
    public AliPayResult(String rawResult) {
        Matcher matcher = ITEM_PATTERN.matcher(rawResult);
        while (matcher.find()) {
            String key = matcher.group(1);
            if (key.equals("resultStatus")) {
                resultStatus = matcher.group(2);
            } else if (key.equals("memo")) {
                memo = matcher.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
