/*
 * Sends a multipart/form-data request that builds its body by hand and delivers the raw
 * NetworkResponse. getBody writes each entry of getParams as a text part, then each entry of
 * getFileParts as a file part, then the closing delimiter. getBodyContentType announces the same
 * per-instance boundary. getFileParts returns null here, so file parts are written only when a
 * subclass overrides it. Results and errors go straight to the two listeners given at
 * construction.
 */
package com.honeywell.aero.mysoap.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.honeywell.aero.mysoap.logging.RecommendationText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class MultipartRequest extends Request<NetworkResponse> {

    private Response.Listener<NetworkResponse> successListener;
    private Response.ErrorListener errorListener;
    private Map<String, String> headers;

    /**
     * Each part opens with dashes, the boundary and CRLF. The body closes with dashes, the
     * boundary and dashes. The boundary is "apiclient-" followed by the millisecond clock at
     * construction.
     */
    private final String
            dashes="--",
            crlf="\r\n",
            boundary="apiclient-" + System.currentTimeMillis();

    /**
     * A null header map makes getHeaders fall back to the superclass headers.
     */
    public MultipartRequest(int method, String url, Map<String, String> header, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.successListener = listener;
        this.errorListener=errorListener;
        headers=header;
    }

    /**
     * Returns field name to file content. Returning null or an empty map writes no file parts.
     */
    protected Map<String, MultipartRequest.DataPart> getFileParts() {
        return null;
    }

    /**
     * One text part is a boundary line, a disposition header, a blank line, then the value.
     * writeBytes writes only the low eight bits of each char, so the value is written as bytes of
     * the params encoding.
     */
    private void writeTextPart(DataOutputStream outputStream, String fieldName, String value) throws IOException {
        outputStream.writeBytes(dashes + this.boundary + crlf);
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"" + crlf);
        outputStream.writeBytes(crlf);
        outputStream.write((value + crlf).getBytes(getParamsEncoding()));
    }

    private void writeFilePart(DataOutputStream outputStream, MultipartRequest.DataPart part, String fieldName) throws IOException {
        outputStream.writeBytes(dashes + boundary + crlf);
        // The file name is written in the params encoding, as the text values are.
        outputStream.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + part.getFileName() + "\"" + crlf).getBytes(getParamsEncoding()));
        // A Content-Type line is written only for a non-blank MIME type.
        if (part.getMimeType() != null && !part.getMimeType().trim().isEmpty()) {
            outputStream.writeBytes("Content-Type: " + part.getMimeType() + crlf);
        }

        outputStream.writeBytes(crlf);
        ByteArrayInputStream fileInputStream = new ByteArrayInputStream(part.getContent());
        int bytesAvailable = fileInputStream.available();
        int maxBufferSize = 1048576;
        // The content is copied in chunks of at most 1 MiB. For 2.5 MiB, the buffer is 1 MiB and
        // the reads are 1 MiB, 1 MiB and 0.5 MiB. available() then gives 0, the next read returns
        // 0, and the loop ends.
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        byte[] buffer = new byte[bufferSize];

        for(int bytesRead = fileInputStream.read(buffer, 0, bufferSize); bytesRead > 0; bytesRead = fileInputStream.read(buffer, 0, bufferSize)) {
            outputStream.write(buffer, 0, bufferSize);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
        }

        outputStream.writeBytes(crlf);
    }

    /**
     * Parts follow the iteration order of the map that getFileParts returns.
     */
    private void writeFileParts(DataOutputStream outputStream, Map<String, MultipartRequest.DataPart> data) throws IOException {
        for (Map.Entry<String, MultipartRequest.DataPart> fileEntry : data.entrySet()) {
            writeFilePart(outputStream, fileEntry.getValue(), fileEntry.getKey());
        }
    }

    private void writeTextParts(DataOutputStream outputStream, Map<String, String> params, String paramsEncoding) throws IOException {
        // An UnsupportedEncodingException is rethrown unchecked, so getBody's IOException handler
        // never sees it.
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                writeTextPart(outputStream, entry.getKey(), entry.getValue());
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, e);
        }
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + this.boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            Map<String, String> params = this.getParams();
            if (params != null && params.size() > 0) {
                this.writeTextParts(dos, params, this.getParamsEncoding());
            }

            Map<String, MultipartRequest.DataPart> data = this.getFileParts();
            if (data != null && data.size() > 0) {
                this.writeFileParts(dos, data);
            }

            // The closing delimiter is written even when there are no parts.
            dos.writeBytes(this.dashes + this.boundary + this.dashes + this.crlf);
            return bos.toByteArray();
        } catch (IOException e) {
            RecommendationText.registerDescription( "VolleyMultipartRequest",e.getMessage());
            return null;
        }
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Any exception while reading the cache headers becomes a ParseError instead of a
            // result.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        successListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers == null ? super.getHeaders() : this.headers;
    }

    // The given policy is ignored: always a 120 s timeout without retries.
    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // Any policy passed in is replaced, so each attempt waits 120,000 ms and there are no
        // retries.
        return super.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 0.0F));
    }

    /**
     * Holds one file part. The content array is copied when it is stored and again when it is
     * read, so changes to either copy do not reach the other.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String mimeType;

        public DataPart() {
        }

        public DataPart(String name, byte[] data, String mimeType) {
            this.fileName = name;
            this.content = data.clone();
            this.mimeType = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content.clone();
        }

        public String getMimeType() {
            return mimeType;
        }
    }
}
