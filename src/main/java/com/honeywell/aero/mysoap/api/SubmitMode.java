/*
 * Two submit modes, SAVE and SUBMIT, with no extra data attached.
 */
package com.honeywell.aero.mysoap.api;

public enum SubmitMode {
    SAVE,
    SUBMIT;
}
