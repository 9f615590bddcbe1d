/*
 * Converts an integer server result code to a status: 1 succeeds, 0 fails, -2 means permission
 * denied, and every other value is an invalid response.
 */
package com.honeywell.aero.mysoap.api;

public enum ResponseCode {

    SUCCEED,
    FAILURE,
    INVALIDRESPONSE,
    PERMISSION_DENIED;

    public static ResponseCode fromCode(int code) {
        switch (code) {
            case 1:
                return ResponseCode.SUCCEED;
            case 0:
                return ResponseCode.FAILURE;
            case -2:
                return ResponseCode.PERMISSION_DENIED;
            default:
                return ResponseCode.INVALIDRESPONSE;
        }
    }
}
