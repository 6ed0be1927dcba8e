/*
 * Collects one report row's values as strings, then hands a copy of them to InfocManager with the
 * table name when report is called. init clears the row, so one instance can be reused for the
 * next report.
 */
package com.ixvotec.gamebox.report;

import com.ixvotec.gamebox.kinfoc.base.InfocManager;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One row of a report table: named values, sent through the SDK's report channel.
 */
public class BaseReport {
    private final String tableName;
    /**
     * Keeps keys in the order they are first put; putting a key again replaces its value but keeps
     * its place.
     */
    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    public BaseReport(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Starts the row over, empty.
     */
    public void init() {
        values.clear();
    }

    /**
     * Subclasses give every field its default here.
     */
    public void setDefaults() {
    }

    public void putInt(String key, int value) {
        values.put(key, String.valueOf(value));
    }

    public void putByte(String key, byte value) {
        values.put(key, String.valueOf(value));
    }

    public void putString(String key, String value) {
        // A null string is stored as empty, so the row never holds a null value.
        values.put(key, value == null ? "" : value);
    }

    public String getTableName() {
        return tableName;
    }

    public HashMap<String, String> getValues() {
        // Returns a copy, so later puts don't change a map already handed over. Because the copy
        // is a HashMap, the insertion order is not kept.
        return new HashMap<String, String>(values);
    }

    public void report() {
        InfocManager.getInstance().report(tableName, getValues());
    }
}
