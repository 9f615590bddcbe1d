/*
 * Three sample filters, each carrying the one-letter code that getCode returns.
 */
package com.honeywell.aero.mysoap.api;

public enum SampleFilter {
    ALL("a"),
    Submitted("s"),
    Drafted("d");

    public String getCode() {
        return code;
    }

    private String code;

    SampleFilter(String value) {
        this.code = value;
    }
}
