/*
 * Callback interface that receives a ResponseModel through its single method.
 */
package com.honeywell.aero.mysoap.api;

import com.honeywell.aero.mysoap.net.core.ResponseModel;

public interface ResponseListener {
    void onResponse(ResponseModel response);
}
