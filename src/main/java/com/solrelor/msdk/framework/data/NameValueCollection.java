/*
 * Wraps a LinkedHashMap of strings, so iteration follows first-insertion order, and int values are
 * stored as their decimal text.
 */
package com.solrelor.msdk.framework.data;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 有序的名称/值集合
 */
public class NameValueCollection {
    private LinkedHashMap<String, String> _items = new LinkedHashMap<String, String>();

    /**
     * Putting a name that already exists replaces its value but keeps its original position in
     * iteration.
     */
    public void put(String name, String value) {
        _items.put(name, value);
    }

    public void put(String name, int value) {
        _items.put(name, String.valueOf(value));
    }

    public String get(String name) {
        return _items.get(name);
    }

    public boolean isEmpty() {
        return _items.isEmpty();
    }

    public Iterator<Map.Entry<String, String>> iterator() {
        return _items.entrySet().iterator();
    }
}
