/*
 * Maps the integer kit state that DraftSampleResponse records to a status: 0 is drafted, 1 is
 * submitted, and any other code is unrecognized.
 */
package com.honeywell.aero.mysoap.api;

public enum DraftStatus {

    DRAFTED_SAMPLE, SUBMITTED_SAMPLE, UNRECOGNIZED_KIT;

    public static DraftStatus fromCode(int code) {
        switch (code) {
            case 0:
                return DRAFTED_SAMPLE;
            case 1:
                return SUBMITTED_SAMPLE;
            default:
                return UNRECOGNIZED_KIT;
        }
    }
}
