/*
 * Builds the token-fetch request: its URL asks for a client-credentials grant, and its headers
 * carry Basic authentication from a value kept in the local database.
 */
package com.honeywell.aero.mysoap.api;

import com.honeywell.aero.mysoap.net.core.BaseRequest;
import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.ui.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class AccessTokenRequest extends BaseRequest {

    public AccessTokenRequest() {
        super.setUrl("https://gateway.example/oauth/accesstoken?grant_type=client_credentials");
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        // The database is opened and closed around the single read on each header build, so no
        // handle outlives the call.
        MySoapDao sqlDao = new MySoapDao(MyApplication.getInstance().getApplicationContext());

        sqlDao.openDatabase();
        String credentials = sqlDao.getTokenValue();
        sqlDao.close();

        headers.put("Authorization", "Basic " + credentials);
        return headers;
    }
}
