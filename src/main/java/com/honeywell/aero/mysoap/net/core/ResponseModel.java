package com.honeywell.aero.mysoap.net.core;

import com.honeywell.aero.mysoap.api.ResponseCode;

import org.json.JSONObject;

/**
 * Base for parsed replies. On failure NetworkService sets status and message directly and never
 * calls parse, so getData then stays null unless a subclass sets it.
 */
public abstract class ResponseModel {

    private ResponseCode status;
    private Object data;
    private String message;

    public void setStatus(ResponseCode status) {
        this.status = status;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Called only for a successful reply, and the object passed in is never null there.
     */
    public abstract void parse(JSONObject jsonObject);

    /**
     * Gets responseCode
     *
     * @return {@link ResponseCode} scalar value
     */
    public ResponseCode getStatus() {
        return status;
    }

    /**
     * Gets responseMessage
     *
     * @return {@link String} scalar value
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets data
     * @return {@link Object} value
     */
    public Object getData() {
        return data;
    }
}
