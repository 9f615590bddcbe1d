/*
 * Holds one shared, mutable set of recommendation values (code, comment, reason and an integer
 * status), created once when the class loads and reached through getInstance, so every caller
 * reads and writes the same fields.
 */
package com.honeywell.aero.mysoap.logging;

public class RecommendationState {

    private static RecommendationState instance;

    static {
        instance = new RecommendationState();
    }

    private String code, comment, reason;
    private int status;

    private RecommendationState() {
        code = null;
        comment = null;
        // Initial status is -100, whereas clear resets it to -1, so the two states differ by
        // status.
        status = -100;
        reason = null;
    }

    public static RecommendationState getInstance() {
        return instance;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return this.comment;
    }

    public void setReason(String reason) { this.reason = reason; }

    public String getReason() {
        return this.reason;
    }

    public int getStatus() {
        return this.status;
    }

    public void clear() {
        code = null;
        comment = null;
        status = -1;
        this.reason = null;
    }
}
