/*
 * Returns a boxed Boolean that Validator unboxes, so a null result throws.
 */
package com.solrelor.msdk.framework.validate;

public interface Predicate<T> {
    Boolean onPredicate(T obj);
}
