/*
 * Pairs a property name with a rule text; only the rule can be read back.
 */
package com.solrelor.msdk.framework.validate;

/**
 * 未通过的验证规则
 */
public class BrokenRule {
    private String property;
    private String rule;

    public BrokenRule(String property, String rule) {
        this.property = property;
        this.rule = rule;
    }

    public String getRule() {
        return rule;
    }
}
