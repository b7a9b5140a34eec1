/*
 * Fluent checker: each validate call tests the same target and returns this, so checks chain and
 * every failing rule is kept in call order.
 */
package com.solrelor.msdk.framework.validate;

import java.util.ArrayList;
import java.util.List;

/**
 * 依次检查目标对象，收集未通过的规则
 */
public class Validator<T> {
    private T target;
    private List<BrokenRule> brokenRules = new ArrayList<BrokenRule>();

    public Validator(T target) {
        this.target = target;
    }

    public Validator<T> validate(Predicate<T> predicate, BrokenRule rule) {
        // Every predicate runs, because a failure does not stop later checks.
        if (!predicate.onPredicate(target)) {
            brokenRules.add(rule);
        }
        return this;
    }

    public List<BrokenRule> getBrokenRules() {
        return brokenRules;
    }
}
