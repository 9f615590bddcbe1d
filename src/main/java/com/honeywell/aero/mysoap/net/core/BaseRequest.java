/*
 * Holds a request's URL, method and params for a network layer to read. setUrl is where an
 * optional host override is applied, and it is the only way to set the URL, so every URL passes
 * through it.
 */
package com.honeywell.aero.mysoap.net.core;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the portal requests: URL, Volley method code (GET, 0, unless set), params and headers.
 */
public class BaseRequest {

    private String url;
    private int method = Request.Method.GET;
    private Map<String, String> params;

    /**
     * The system property portal.url, when set, replaces either portal host, so
     * "https://gateway.example/V1/..." becomes portal.url + "V1/...".
     */
    public void setUrl(String url) {
        String portalUrl = System.getProperty("portal.url");
        this.url = (portalUrl == null) ? url : url.replaceFirst("^https://(gateway|api\\.portal)\\.example/", portalUrl);
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getMethod() {
        return method;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Null when no params were set.
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * A new mutable map on each call, so subclasses can add to it.
     */
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }
}
