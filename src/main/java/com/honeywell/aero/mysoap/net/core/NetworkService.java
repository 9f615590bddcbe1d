/*
 * Routes the app's portal calls through one shared instance: each public request method picks a
 * transport, turns the JSON body or error it gets back into a typed ResponseModel subclass, and
 * hands that object to the caller's ResponseListener. Most calls go through sendRequestWithRetry
 * or sendRequestWithRetryRaw. These start a new thread and first fetch an access token when the
 * stored one is missing, force-expired or past its lifetime. They then send the request up to
 * twice while the body reports an invalid token. Image uploads use sendVolleyRequest instead, a
 * multipart post on the shared request queue with its own HTTP status handling. Login state is
 * read from PreferenceStore on every call, and failures become user-facing text through
 * getErrorMessage.
 */
package com.honeywell.aero.mysoap.net.core;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.api.AccessTokenRequest;
import com.honeywell.aero.mysoap.api.DraftSampleResponse;
import com.honeywell.aero.mysoap.api.EngineDetailsResponse;
import com.honeywell.aero.mysoap.api.EngineSampleRequest;
import com.honeywell.aero.mysoap.api.EquipmentHierarchyRequest;
import com.honeywell.aero.mysoap.api.EquipmentHierarchyResponse;
import com.honeywell.aero.mysoap.api.ImageDownloadResponse;
import com.honeywell.aero.mysoap.api.ImageUploadRequest;
import com.honeywell.aero.mysoap.api.ImageUploadResponse;
import com.honeywell.aero.mysoap.api.LabCommentResponse;
import com.honeywell.aero.mysoap.api.LabDataResponse;
import com.honeywell.aero.mysoap.api.LabLocationsRequest;
import com.honeywell.aero.mysoap.api.LegacyKitResponse;
import com.honeywell.aero.mysoap.api.MspStatusResponse;
import com.honeywell.aero.mysoap.api.MultipartRequest;
import com.honeywell.aero.mysoap.api.NetworkTokenResponse;
import com.honeywell.aero.mysoap.api.OilCodesRequest;
import com.honeywell.aero.mysoap.api.OilCodesResponse;
import com.honeywell.aero.mysoap.api.PortalGetRequest;
import com.honeywell.aero.mysoap.api.PortalPostRequest;
import com.honeywell.aero.mysoap.api.PortalRequest;
import com.honeywell.aero.mysoap.api.PortalDefaultMethodRequest;
import com.honeywell.aero.mysoap.api.PortalRequestWithMethod;
import com.honeywell.aero.mysoap.api.ResponseCode;
import com.honeywell.aero.mysoap.api.ResponseListener;
import com.honeywell.aero.mysoap.api.SampleListRequest;
import com.honeywell.aero.mysoap.api.SampleListResponse;
import com.honeywell.aero.mysoap.api.SampleSubmitRequest;
import com.honeywell.aero.mysoap.api.SaveAndSubmitResponse;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.ui.MyApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields; all token state lives in PreferenceStore, so concurrent requests each
 * read it on their own.
 */
public class NetworkService {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final NetworkService instance = new NetworkService();

    /**
     * Private so the instance above is the only one.
     */
    private NetworkService() {

    }

    public static NetworkService getInstance() {
        return instance;
    }

    /**
     * This method is used to verify whether the access_token is invalid.
     *
     * @param jsonObject response
     * @return true - access token invalid or no response, false otherwise
     */

    private Boolean isTokenInvalid(JSONObject jsonObject) {
        // A null body counts as invalid, so the retry loops treat a missing body like a rejected
        // token and send again.
        if (null != jsonObject) {
            RecommendationText.registerDescription("---------------", jsonObject.toString());
            try {
                // getInt and getString throw when responseCode or responseMessage is missing, so
                // such a body lands in the catch and the method returns false, meaning valid.
                ResponseCode.fromCode(jsonObject.getInt("responseCode"));
                String responseMessage = jsonObject.getString("responseMessage");
                // A case-sensitive substring test: a message such as "Invalid Access Token
                // supplied" also counts as invalid.
                if (responseMessage.contains("Invalid Access Token")) {
                    return true;
                }
            } catch (JSONException e) {
                // Parse problems fall through to false, so the body is passed on as a normal
                // reply.
                RecommendationText.registerDescription("Network Service", e.getMessage());
            }
        } else {
            // No body at all: reported as invalid.
            return true;
        }
        return false;
    }

    private void sendRequestWithRetry(final BaseRequest request, final ResultCallback callback) {
        // Percent-encodes everything except letters, digits and the listed characters. The scheme
        // colon, slashes, query separators and existing percent escapes therefore survive, so an
        // already encoded URL is not encoded twice; a space, for example, becomes %20.
        final String requestUrl = Uri.encode(request.getUrl(), "@#&=*+-_.,:!?()/~'%");
        RecommendationText.registerDescription("NetworkService", "Request URL is " + requestUrl);
        // Runs on its own thread because VolleyHelper blocks until a reply or its time limit. The
        // callback, and so the caller's listener, is invoked on this thread too.
        new Thread() {
            @Override
            public void run() {
                // With a current token the request goes straight out; otherwise the else branch
                // fetches a token first.
                if (isLoggedIn()) {
                    // counter counts invalid-token replies. The first reply sets it to 1 and loops
                    // to send again; the second reaches counter == 1 and reports retry true, so
                    // the request goes out at most twice.
                    int counter = 0;
                    while (true) {
                        VolleyHelper helper = new VolleyHelper();
                        // The URL serves as both address and queue tag; VolleyHelper appends a
                        // timestamp to the tag.
                        VolleyHelper.Result<JSONObject> response = helper.executeJsonRequest(requestUrl, requestUrl, request.getMethod(), request.getHeaders(), request.getParams());
                        if (!response.isSuccess()) {
                            // Transport failure: inError true, data null because a failed Result
                            // carries none, and the exception text is mapped to user-facing text.
                            callback.onResult(true, response.getData(), getErrorMessage(response.getMessage()), false);
                            break;
                        } else if (!isTokenInvalid(response.getData())) {
                            callback.onResult(false, response.getData(), null, false);
                            break;
                        } else if (counter == 1) {
                            //Token invalid
                            callback.onResult(false, response.getData(), "Invalid Token", true);
                            break;
                        } else {
                            // Reached only while counter is 0: it becomes 1, the test fails, and
                            // the loop sends the request again with the same headers and params.
                            if (++counter > 1) {
                                break;
                            }
                        }
                    }
                } else {
                    // No usable token: an access token request goes out before the real one.
                    AccessTokenRequest accessTokenRequest = new AccessTokenRequest();
                    String accessTokenRequestUrl = accessTokenRequest.getUrl();
                    accessTokenRequest.getHeaders();

                    VolleyHelper helper = new VolleyHelper();
                    // The token fetch uses the JSON path with its long retry policy.
                    VolleyHelper.Result<JSONObject> accessTokenResponse = helper.executeJsonRequest(accessTokenRequestUrl, accessTokenRequestUrl, accessTokenRequest.getMethod(), accessTokenRequest.getHeaders(), accessTokenRequest.getParams());

                    if (!accessTokenResponse.isSuccess()) {
                        // The token fetch failed: report it and return, so the real request is
                        // never sent.
                        callback.onResult(true, accessTokenResponse.getData(), getErrorMessage(accessTokenResponse.getMessage()), false);
                        return;
                    }

                    NetworkTokenResponse tokenResponse = new NetworkTokenResponse();
                    tokenResponse.parse(accessTokenResponse.getData());

                    // The same two-attempt loop as in the logged-in branch.
                    int counter = 0;
                    while (true) {
                        VolleyHelper requestHelper = new VolleyHelper();
                        VolleyHelper.Result<JSONObject> response = requestHelper.executeJsonRequest(requestUrl, requestUrl, request.getMethod(), request.getHeaders(), request.getParams());
                        RecommendationText.registerDescription("Network Service: ", "Response: " + accessTokenResponse);

                        if (!response.isSuccess()) {
                            callback.onResult(true, response.getData(), getErrorMessage(response.getMessage()), false);
                            break;
                        } else if (!isTokenInvalid(response.getData())) {
                            callback.onResult(false, response.getData(), null, false);
                            break;
                        } else if (counter == 1) {
                            //Token invalid
                            callback.onResult(false, response.getData(), "Invalid Token", true);
                            break;
                        } else {
                            if (++counter > 1) {
                                break;
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Same flow as sendRequestWithRetry, but the real request goes through requestWithToken. That
     * is a single-attempt string request whose body VolleyHelper parses into JSON itself. The
     * token fetch still uses executeJsonRequest.
     */
    private void sendRequestWithRetryRaw(final BaseRequest request, final ResultCallback callback) {
        final String requestUrl = Uri.encode(request.getUrl(), "@#&=*+-_.,:!?()/~'%");
        RecommendationText.registerDescription("NetworkService", "Request URL is " + requestUrl);
        new Thread() {
            @Override
            public void run() {
                // A current token skips the token fetch, as above.
                if (isLoggedIn()) {
                    int counter = 0;
                    while (true) {
                        VolleyHelper helper = new VolleyHelper();
                        // Passes an empty token string; headers come from the request object.
                        VolleyHelper.Result<JSONObject> response = helper.requestWithToken(requestUrl, requestUrl, request.getMethod(), "", request.getHeaders(), request.getParams());
                        if (!response.isSuccess()) {
                            callback.onResult(true, response.getData(), getErrorMessage(response.getMessage()), false);
                            break;
                        } else if (!isTokenInvalid(response.getData())) {
                            callback.onResult(false, response.getData(), null, false);
                            break;
                        } else if (counter == 1) {
                            //Token invalid
                            callback.onResult(false, response.getData(), "Invalid Token", true);
                            break;
                        } else {
                            if (++counter > 1) {
                                break;
                            }
                        }
                    }
                } else {
                    // No usable token: fetch one first, as in sendRequestWithRetry.
                    AccessTokenRequest req = new AccessTokenRequest();
                    String accessTokenRequestUrl = req.getUrl();
                    req.getHeaders();

                    VolleyHelper helper = new VolleyHelper();
                    // The token fetch keeps the JSON path and its retry policy, unlike the real
                    // request below.
                    VolleyHelper.Result<JSONObject> accessTokenResponse = helper.executeJsonRequest(accessTokenRequestUrl, accessTokenRequestUrl, req.getMethod(), req.getHeaders(), req.getParams());

                    if (!accessTokenResponse.isSuccess()) {
                        // Return here so the real request is never sent after a failed token
                        // fetch.
                        callback.onResult(true, accessTokenResponse.getData(), getErrorMessage(accessTokenResponse.getMessage()), false);
                        return;
                    }

                    NetworkTokenResponse tokenResponse = new NetworkTokenResponse();
                    tokenResponse.parse(accessTokenResponse.getData());

                    // Up to two sends; the second invalid-token reply reports retry true.
                    int counter = 0;
                    while (true) {
                        VolleyHelper requestHelper = new VolleyHelper();
                        VolleyHelper.Result<JSONObject> response = requestHelper.requestWithToken(requestUrl, requestUrl, request.getMethod(), "", request.getHeaders(), request.getParams());
                        if (!response.isSuccess()) {
                            callback.onResult(true, response.getData(), getErrorMessage(response.getMessage()), false);
                            break;
                        } else if (!isTokenInvalid(response.getData())) {
                            callback.onResult(false, response.getData(), null, false);
                            break;
                        } else if (counter == 1) {
                            //Token invalid
                            callback.onResult(false, response.getData(), "Invalid Token", true);
                            break;
                        } else {
                            if (++counter > 1) {
                                break;
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Multipart upload through the shared request queue. There is no login check or repeat here,
     * so retry is always false. Success means responseCode equals SUCCEED. Any other code reaches
     * the callback with inError true and a null message, and a body without responseCode and
     * responseMessage with inError true and the parsing error message.
     */
    private void sendVolleyRequest(final ImageUploadRequest req, final ResultCallback callback) {
        RecommendationText.registerDescription("Request Headers", req.toString());
        // Enqueues and returns at once; one of the two listeners below runs later from the queue's
        // delivery.
        MultipartRequest multipartRequest = new MultipartRequest(
                Request.Method.POST, req.getUrl(), req.getHeaders(), new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Decodes the reply bytes with the platform default charset.
                String resultResponse = new String(response.data);
                try {
                    JSONObject responseObject = new JSONObject(resultResponse);
                    // A missing responseCode or responseMessage throws here and reaches the catch
                    // below as a parse error.
                    ResponseCode status = ResponseCode.fromCode(responseObject.getInt("responseCode"));
                    String responseMessage = responseObject.getString("responseMessage");
                    if (status.equals(ResponseCode.SUCCEED)) {
                        RecommendationText.registerDescription("Messsage", responseMessage);
                        callback.onResult(false, responseObject, null, false);
                    } else {
                        RecommendationText.registerDescription("Unexpected", responseMessage);
                        callback.onResult(true, responseObject, null, false);
                    }
                } catch (JSONException e) {
                    RecommendationText.registerDescription("Network Service", e.getMessage());
                    // The parse failure is reported with null data and the parsing text from
                    // getErrorMessage.
                    callback.onResult(true, null, getErrorMessage("ParseError"), false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                // Stays as the message unless one of the checks below replaces it.
                String message = "Unknown error";

                // Without errorResponse.networkResponse, the message depends on the error's exact
                // class: TimeoutError gives the timeout text and NoConnectionError the connect text.
                // Subclasses and other types keep "Unknown error".
                if (errorResponse.networkResponse == null) {
                    if (errorResponse.getClass().equals(TimeoutError.class)) {
                        // Show timeout error message
                        message = "Request timeout";
                    } else if (errorResponse.getClass().equals(NoConnectionError.class)) {
                        message = "Failed to connect server";
                    }
                } else {
                    // The error body is decoded with the default charset, as on the success path.
                    String resultResponse = new String(errorResponse.networkResponse.data);
                    try {
                        // The status checks sit after the JSON parse. A body lacking responseCode
                        // or responseMessage therefore keeps "Unknown error" whatever statusCode holds.
                        JSONObject responseObject = new JSONObject(resultResponse);
                        ResponseCode responseCode = ResponseCode.fromCode(responseObject.getInt("responseCode"));
                        String responseMessage = responseObject.getString("responseMessage");
                        RecommendationText.registerDescription("Error Status", "" + responseCode);
                        RecommendationText.registerDescription("Error Message", responseMessage);

                        // Only 404, 401, 400 and 500 change the message; any other status, for
                        // example 403, keeps "Unknown error" even when the body parses. 404 drops
                        // the server text; the other three append a hint to it.
                        if (errorResponse.networkResponse.statusCode == 404) {
                            message = "Resource not found";
                        } else if (errorResponse.networkResponse.statusCode == 401) {
                            message = responseMessage + " Please login again";
                        } else if (errorResponse.networkResponse.statusCode == 400) {
                            message = responseMessage + " Check your inputs";
                            // invalid request

                        } else if (errorResponse.networkResponse.statusCode == 500) {
                            message = responseMessage + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        RecommendationText.registerDescription("Network Service", e.getMessage());
                    }
                }
                RecommendationText.registerDescription("Error", message);
                // The error path always sends null data, so the caller sees only the message.
                callback.onResult(true, null, message, false);
                RecommendationText.registerDescription("Network Service", errorResponse.getMessage());
            }
        }) {

            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                // The text fields of the multipart form come from the request object.
                return req.getParams();
            }

            @Override
            protected Map<String, MultipartRequest.DataPart> getFileParts() {
                Map<String, MultipartRequest.DataPart> params = new HashMap<>();
                // Exactly one file part, keyed "imageMPF", built from the attachment's file name,
                // bytes and type.
                params.put("imageMPF", new MultipartRequest.DataPart(req.getAttachment().getFileName(), req.getAttachment().getFileData(), req.getAttachment().getMimeType()));
                // The map holds the single image part described above.
                return params;
            }
        };
        // Tagged with the bare URL; unlike VolleyHelper tags, no timestamp is appended.
        MyApplication.getInstance().addToRequestQueue(multipartRequest, req.getUrl());
    }

    /**
     * Checks the token is expired or not.
     *
     * @return Boolean value, true is not expired. false if expired
     */
    private Boolean isTokenValid() {
        // A forced expiry wins over any stored times.
        if (PreferenceStore.getInstance().isForcedExpiry(MyApplication.getInstance().getApplicationContext())) {
            return false;
        } else {
            Long expiryInterval = PreferenceStore.getInstance().getTokenExpiryInterval(MyApplication.getInstance().getApplicationContext());
            Long tokenTime = PreferenceStore.getInstance().getIssuedDate(MyApplication.getInstance().getApplicationContext());

            // -1 marks an absent stored value; if either one is absent the token is not valid.
            if (expiryInterval == -1 || tokenTime == -1) {
                return false;
            } else {
                Long now = new Date().getTime();
                // Both times become whole seconds, so expiryInterval is read as seconds. Issued at
                // 1,000,000 ms and now at 4,600,000 ms give 1000 s and 4600 s, an age of 3600 s.
                // With an interval of 3600 that is not strictly below it, so the token counts as
                // expired.
                now = now / 1000L;
                tokenTime = tokenTime / 1000L;
                Long diff = now - tokenTime;
                RecommendationText.registerDescription("token", "current: " + now + "tokenTime: " + tokenTime + "diff: " + diff);

                if ((now - tokenTime) < expiryInterval)
                    return true;
                else
                    return false;
            }
        }
    }

    /**
     * Decides whether a request may skip the token fetch.
     */
    private Boolean isLoggedIn() {
        Boolean isRefreshTokenExpired = false;
        String accessToken = PreferenceStore.getInstance().getAccessToken(MyApplication.getInstance().getApplicationContext());
        // Short-circuits left to right: isTokenValid and its log line run only when a token string
        // exists and an issued date is stored. The issued-date test repeats one that isTokenValid
        // also makes.
        return (!accessToken.isEmpty()
                && (PreferenceStore.getInstance().getIssuedDate(MyApplication.getInstance().getApplicationContext()) != -1)
                && isTokenValid());
    }

    /**
     * get Error Message from the Given Error Code.
     *
     * @param errorCode - input error code
     */
    public String getErrorMessage(String errorCode) {
        // A non-empty code that matches none of the branches returns this empty string.
        String errorString = "";

        // Null or empty input gets the same text as ServerError.
        if (null == errorCode || TextUtils.isEmpty(errorCode)) {
            errorString = "The server could not be found. Please try again after some time!!";
        } else {
            // Substring tests are tried in order and the first match wins; for example
            // "com.android.volley.ServerError" yields the server text. The input is usually an
            // exception message, and an ExecutionException wrapping a Volley error carries that
            // error's class name in its message.
            if (errorCode.contains("NetworkError")) {
                // Network, auth-failure and no-connection errors all map to the no_internet string
                // resource.
                errorString = MyApplication.getInstance().getApplicationContext().getString(R.string.no_internet);
            } else if (errorCode.contains("ServerError")) {
                errorString = "The server could not be found. Please try again after some time!!";
            } else if (errorCode.contains("AuthFailureError")) {
                errorString = MyApplication.getInstance().getApplicationContext().getString(R.string.no_internet);
            } else if (errorCode.contains("ParseError")) {
                errorString = "Parsing error! Please try again after some time!!";
            } else if (errorCode.contains("NoConnectionError")) {
                errorString = MyApplication.getInstance().getApplicationContext().getString(R.string.no_internet);
            } else if (errorCode.contains("TimeoutError")) {
                errorString = "Connection TimeOut! Please check your internet connection.";
            }
        }

        RecommendationText.registerDescription("Error is ", errorString);

        return errorString;
    }

    /**
     * Uses the raw string path; the listener receives a SampleListResponse on the worker thread.
     */
    public void requestSampleList(SampleListRequest request, final ResponseListener listener) {
        sendRequestWithRetryRaw(request, new ResultCallback() {
            @Override
            public void onResult(boolean inError, JSONObject data, String message, Boolean retry) {
                SampleListResponse response = new SampleListResponse();
                // Exactly one branch runs, in this order: transport failure, then a token rejected
                // twice, then a normal parse. The listener always gets a response object.
                if (inError) {
                    response.setStatus(ResponseCode.FAILURE);
                    response.setMessage(message);
                } else if (retry) {
                    //Token expired
                    response.setStatus(ResponseCode.fromCode(3));
                    response.setMessage(message);
                } else {
                    // parse receives the whole body, responseCode and responseMessage included.
                    response.parse(data);
                }
                listener.onResponse(response);
            }
        });
    }

    /**
     * JSON path through sendRequestWithRetry, with the same three-way mapping into a
     * DraftSampleResponse held as ResponseModel.
     */
    public void requestDraftSample(PortalRequest request, final ResponseListener listener) {
        sendRequestWithRetry(request, new ResultCallback() {
            @Override
            public void onResult(boolean inError, JSONObject data, String message, Boolean retry) {
                ResponseModel response = new DraftSampleResponse();
                if (inError) {
                    response.setStatus(ResponseCode.FAILURE);
                    response.setMessage(message);
                } else if (retry) {
                    //Token expired
                    response.setStatus(ResponseCode.fromCode(3));
                    response.setMessage(message);
                } else {
                    response.parse(data);
                }
                listener.onResponse(response);
            }
        });
    }

    /**
     * JSON path; the result is mapped into an EquipmentHierarchyResponse the same way.
     */
    public void requestEquipmentHierarchy(EquipmentHierarchyRequest request, final ResponseListener listener) {
        sendRequestWithRetry(request, new ResultCallback() {
            @Override
            public void onResult(boolean inError, JSONObject data, String message, Boolean retry) {
                EquipmentHierarchyResponse response = new EquipmentHierarchyResponse();
                if (inError) {
                    response.setStatus(ResponseCode.FAILURE);
                    response.setMessage(message);
                } else if (retry) {
                    //Token expired
                    response.setStatus(ResponseCode.fromCode(3));
                    response.setMessage(message);
                } else {
                    response.parse(data);
                }
                listener.onResponse(response);
            }
        });
    }

    /**
     * JSON path; an image download reply becomes an ImageDownloadResponse.
     */
    public void requestImageDownload(PortalDefaultMethodRequest request, final ResponseListener listener) {
        sendRequestWithRetry(request, new ResultCallback() {
            @Override
            public void onResult(boolean inError, JSONObject data, String message, Boolean retry) {
                ImageDownloadResponse response = new ImageDownloadResponse();
                if (inError) {
                    response.setStatus(ResponseCode.FAILURE);
                    response.setMessage(message);
                } else if (retry) {
                    //Token expired
                    response.setStatus(ResponseCode.fromCode(3));
                    response.setMessage(message);
                } else {
                    response.parse(data);
                }
                listener.onResponse(response);
            }
        });
    }

    /**
     * The upload path has no token step and sendVolleyRequest never sets retry, so only two
     * outcomes exist.
     */
    public void requestImageUpload(ImageUploadRequest request, final ResponseListener listener) {
        sendVolleyRequest(request, new ResultCallback() {
            @Override
            public void onResult(boolean inError, JSONObject data, String message, Boolean retry) {
                ImageUploadResponse response = new ImageUploadResponse();
                // A non-SUCCEED code also arrives here with inError true but a null message, so
                // the response then carries a null message.
                if (inError) {
                    response.setStatus(ResponseCode.FAILURE);
                    response.setMessage(message);
                } else {
                    response.parse(data);
                }
                listener.onResponse(response);
            }
        });
    }

    /**
     * JSON path into a LabCommentResponse.
     */
    public void requestLabComment(PortalGetRequest request, final ResponseListener listener) {
        sendRequestWithRetry(request, new ResultCallback() {
            @Override
            public void onResult(boolean inError, JSONObject data, String message, Boolean retry) {
                ResponseModel response = new LabCommentResponse();
                if (inError) {
                    response.setStatus(ResponseCode.FAILURE);
                    response.setMessage(message);
                } else if (retry) {
                    //Token expired
                    response.setStatus(ResponseCode.fromCode(3));
                    response.setMessage(message);
                } else {
                    response.parse(data);
                }
                listener.onResponse(response);
            }
        });
    }

    /**
     * JSON path into a LabDataResponse.
     */
    public void requestLabData(LabLocationsRequest request, final ResponseListener listener) {
        sendRequestWithRetry(request, new ResultCallback() {
            @Override
            public void onResult(boolean inError, JSONObject data, String message, Boolean retry) {
                LabDataResponse response = new LabDataResponse();
                if (inError) {
                    response.setStatus(ResponseCode.FAILURE);
                    response.setMessage(message);
                } else if (retry) {
                    //Token expired
                    response.setStatus(ResponseCode.fromCode(3));
                    response.setMessage(message);
                } else {
                    response.parse(data);
                }
                listener.onResponse(response);
            }
        });
    }

    /**
     * JSON path into a LegacyKitResponse.
     */
    public void requestLegacyKit(PortalPostRequest request, final ResponseListener listener) {
        sendRequestWithRetry(request, new ResultCallback() {
            @Override
            public void onResult(boolean inError, JSONObject data, String message, Boolean retry) {
                ResponseModel response = new LegacyKitResponse();
                if (inError) {
                    response.setStatus(ResponseCode.FAILURE);
                    response.setMessage(message);
                } else if (retry) {
                    //Token expired
                    response.setStatus(ResponseCode.fromCode(3));
                    response.setMessage(message);
                } else {
                    response.parse(data);
                }
                listener.onResponse(response);
            }
        });
    }

    /**
     * JSON path into an MspStatusResponse.
     */
    public void requestMspStatus(PortalRequestWithMethod request, final ResponseListener listener) {
        sendRequestWithRetry(request, new ResultCallback() {
            @Override
            public void onResult(boolean inError, JSONObject data, String message, Boolean retry) {
                MspStatusResponse response = new MspStatusResponse();
                if (inError) {
                    response.setStatus(ResponseCode.FAILURE);
                    response.setMessage(message);
                } else if (retry) {
                    //Token expired
                    response.setStatus(ResponseCode.fromCode(3));
                    response.setMessage(message);
                } else {
                    response.parse(data);
                }
                listener.onResponse(response);
            }
        });
    }

    /**
     * JSON path into an OilCodesResponse.
     */
    public void requestOilCodes(OilCodesRequest request, final ResponseListener listener) {
        sendRequestWithRetry(request, new ResultCallback() {
            @Override
            public void onResult(boolean inError, JSONObject data, String message, Boolean retry) {
                OilCodesResponse response = new OilCodesResponse();
                if (inError) {
                    response.setStatus(ResponseCode.FAILURE);
                    response.setMessage(message);
                } else if (retry) {
                    //Token expired
                    response.setStatus(ResponseCode.fromCode(3));
                    response.setMessage(message);
                } else {
                    response.parse(data);
                }
                // Only this request method checks for a null listener, so its callers may pass
                // null and ignore the result.
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        });
    }

    /**
     * Raw string path into an EngineDetailsResponse; the request goes out as a single attempt per
     * send.
     */
    public void requestEngineDetails(EngineSampleRequest request, final ResponseListener listener) {
        sendRequestWithRetryRaw(request, new ResultCallback() {
            @Override
            public void onResult(boolean inError, JSONObject data, String message, Boolean retry) {
                EngineDetailsResponse response = new EngineDetailsResponse();
                if (inError) {
                    response.setStatus(ResponseCode.FAILURE);
                    response.setMessage(message);
                } else if (retry) {
                    //Token expired
                    response.setStatus(ResponseCode.fromCode(3));
                    response.setMessage(message);
                } else {
                    response.parse(data);
                }
                listener.onResponse(response);
            }
        });
    }

    /**
     * Raw string path into a SaveAndSubmitResponse, with the same single-attempt sends.
     */
    public void requestSaveAndSubmit(SampleSubmitRequest request, final ResponseListener listener) {
        sendRequestWithRetryRaw(request, new ResultCallback() {
            @Override
            public void onResult(boolean inError, JSONObject data, String message, Boolean retry) {
                SaveAndSubmitResponse response = new SaveAndSubmitResponse();
                if (inError) {
                    response.setStatus(ResponseCode.FAILURE);
                    response.setMessage(message);
                } else if (retry) {
                    //Token expired
                    response.setStatus(ResponseCode.fromCode(3));
                    response.setMessage(message);
                } else {
                    response.parse(data);
                }
                listener.onResponse(response);
            }
        });
    }

    // The name the screens call; each forwards to the typed method above.
    public void request(EquipmentHierarchyRequest request, ResponseListener listener) { requestEquipmentHierarchy(request, listener); }
    /**
     * Java picks an overload by the argument's declared type at compile time, so a request held in
     * a variable of a broader declared type reaches a different method.
     */
    public void request(LabLocationsRequest request, ResponseListener listener) { requestLabData(request, listener); }
    public void request(OilCodesRequest request, ResponseListener listener) { requestOilCodes(request, listener); }
    public void request(SampleListRequest request, ResponseListener listener) { requestSampleList(request, listener); }
    public void request(PortalRequest request, ResponseListener listener) { requestDraftSample(request, listener); }
    public void request(PortalGetRequest request, ResponseListener listener) { requestLabComment(request, listener); }
    public void request(PortalPostRequest request, ResponseListener listener) { requestLegacyKit(request, listener); }
    public void request(PortalDefaultMethodRequest request, ResponseListener listener) { requestImageDownload(request, listener); }
    public void request(PortalRequestWithMethod request, ResponseListener listener) { requestMspStatus(request, listener); }
    public void request(ImageUploadRequest request, ResponseListener listener) { requestImageUpload(request, listener); }
    public void request(SampleSubmitRequest request, ResponseListener listener) { requestSaveAndSubmit(request, listener); }
    public void request(EngineSampleRequest request, ResponseListener listener) { requestEngineDetails(request, listener); }
}
