/*
 * Runs Volley requests synchronously. Each execute method enqueues a request on the application's
 * shared queue, blocks the calling thread on a RequestFuture until a reply, an error or a time
 * limit, and wraps the outcome in a Result. executeJsonRequest lets Volley parse the JSON under a
 * many-attempt retry policy; executeStringRequest makes one attempt and parses the body itself.
 * Failures do not throw; they come back as a Result with success false, null data and the
 * exception's message. Because every call blocks for up to minutes, callers run it on worker
 * threads, as NetworkService does.
 */
package com.honeywell.aero.mysoap.net.core;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.ui.MyApplication;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NetworkService creates a new helper for every attempt.
 */
public class VolleyHelper {

    private String accessToken = "";

    /**
     * Builds a failed result carrying the given message.
     */
    public Result errorResult(String message) {
        // A raw Result with success false and null data; the message is the exception text and may
        // be null.
        Result result = new Result<>(false, null);
        result.setMessage(message);
        return result;
    }

    /**
     * Stores the access token and executes a string request whose body is parsed as JSON.
     */
    public Result<JSONObject> requestWithToken(final String finalUrl, String tag, final int method, String accessToken, final Map<String, String> headers, final Map<String, String> params) {
        this.accessToken = accessToken;

        return executeStringRequest(finalUrl, tag, method, headers, params);
    }

    /**
     * Execute JSON requests as synchronized
     */
    public Result<JSONObject> executeJsonRequest(final String finalUrl, String tag, final int method, Map<String, String> headers, final Map<String, String> params) {
        // future acts as both success and error listener, and get below blocks on it.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // Headers pass through as given, null included; executeStringRequest instead falls back to
        // Volley's defaults on null.
        final Map<String, String> heads = headers;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, finalUrl, null, future, future) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return (null != params) ? params : super.getParams();
            }

            @Override
            public Map<String, String> getHeaders() {
                return heads;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // 60 s first timeout with up to 15 retries; a multiplier of 1 makes Volley double the
        // timeout on each retry (60 s, 120 s, ...), so the 120 s wait below ends during the second
        // attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 15, 1.0f));

        // Appending the current milliseconds gives requests sent in different milliseconds
        // distinct tags.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, tag + Calendar.getInstance().getTimeInMillis());

        try {
            // Waits at most 120 s in total, however many retries remain.
            JSONObject response = future.get(120, TimeUnit.SECONDS);

            return new Result<>(true, response);

        } catch (InterruptedException e) {

            // Restores the interrupt flag so the calling thread can still see it.
            Thread.currentThread().interrupt();

            return errorResult(e.getMessage());

        } catch (ExecutionException e) {

            // Wraps the Volley error; its message holds that error's class name, which
            // getErrorMessage matches.
            return errorResult(e.getMessage());

        } catch (TimeoutException e) {

            // Thrown when the 120 s wait runs out before Volley finishes.
            return errorResult(e.getMessage());
        }
    }

    /**
     * Execute String requests as synchronized
     */
    public Result<JSONObject> executeStringRequest(final String finalUrl, String tag, final int method, final Map<String, String> headers, final Map<String, String> params) {
        RequestFuture<String> future = RequestFuture.newFuture();

        StringRequest stringRequest = new StringRequest(method, finalUrl, future, future) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return (null != params) ? params : super.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A null map falls back to Volley's default headers.
                return (null != headers) ? headers : super.getHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // 12.5 s timeout, zero retries and no backoff: exactly one attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0f));

        MyApplication.getInstance().addToRequestQueue(stringRequest, tag + Calendar.getInstance().getTimeInMillis());

        String response = null;

        try {
            // Waits up to 180 s, far beyond the single 12.5 s attempt, so the Volley error
            // normally ends the wait first.
            response = future.get(3 * 60, TimeUnit.SECONDS);

            // A body that is not a JSON object, such as plain text or an array, fails here and
            // returns a failed Result carrying the parser's message.
            JSONObject json = new JSONObject(response);

            return new Result<>(true, json);
        } catch (JSONException e) {
            Log.e("NetworkService - not able to convert to Json", response);

            RecommendationText.registerDescription("VolleyHelper", e.getMessage());
            return errorResult(e.getMessage());

        } catch (InterruptedException e) {

            Thread.currentThread().interrupt();

            RecommendationText.registerDescription("VolleyHelper", e.getMessage());
            return errorResult(e.getMessage());

        } catch (ExecutionException e) {

            RecommendationText.registerDescription("VolleyHelper", e.getMessage());
            return errorResult(e.getMessage());

        } catch (TimeoutException e) {
            RecommendationText.registerDescription("VolleyHelper", e.getMessage());
            return errorResult(e.getMessage());
        }
    }


    /**
     * Result of a request
     *
     * @param <T> type of the response data
     */
    public class Result<T> {

        private T data;
        private String message;
        private boolean success = false;

        public Result(boolean success, T data) {
            this.success = success;
            this.data = data;
        }

        /**
         * Returns this so a message can be set in the same expression that builds the Result.
         */
        public Result setMessage(String message) {
            this.message = message;

            return this;
        }

        public String getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return success;
        }

        public T getData() {
            return data;
        }

    }
}
