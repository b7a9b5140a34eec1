/*
 * isValidated clears earlier results, runs the subclass's validate, and passes only when validate
 * added no rules.
 */
package com.solrelor.msdk.framework.validate;

import java.util.ArrayList;
import java.util.List;

/**
 * 可验证对象的基类，子类在validate()中加入未通过的规则
 */
public abstract class Validatable {
    private List<BrokenRule> brokenRules = new ArrayList<BrokenRule>();

    protected abstract void validate();

    protected void AddBrokenRules(List<BrokenRule> rules) {
        brokenRules.addAll(rules);
    }

    public boolean isValidated() {
        brokenRules.clear();
        validate();
        return brokenRules.isEmpty();
    }

    public BrokenRule getFirstBrokenRule() {
        // Returns null when the last check passed or when isValidated has not run yet.
        return brokenRules.isEmpty() ? null : brokenRules.get(0);
    }
}
