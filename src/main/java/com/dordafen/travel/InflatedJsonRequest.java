/*
 * Volley request for JSON sent in zlib-compressed form. parseNetworkResponse inflates the raw
 * body, decodes it to text and parses a JSONObject, which Volley passes to deliverResponse and on
 * to the caller's listener. Network errors pass unchanged through parseNetworkError and reach the
 * caller's error listener through deliverError. The constructor sets a long-timeout retry policy,
 * and getHeaders adds no request headers.
 */
package com.dordafen.travel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class InflatedJsonRequest extends Request<JSONObject>
{
    public final Response.Listener<JSONObject> listener;
    public final Response.ErrorListener errorListener;
    public static final String CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");

    @Override
    public final void deliverResponse(JSONObject response)
    {
        listener.onResponse(response);
    }

    @Override
    public final VolleyError parseNetworkError(VolleyError volleyerror)
    {
        return volleyerror;
    }

    @Override
    public final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        try {
            // InflaterInputStream with its default Inflater expects zlib-wrapped deflate data, so
            // a raw-deflate or gzip body fails to inflate.
            final ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
            InputStream inflatorStream = new  InflaterInputStream(bais);

            ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
            StringBuilder myString = new StringBuilder();

            byte[] buffer = new byte[8192];
            int len;

            // An IOException partway through inflation is printed, and the bytes inflated before
            // it are still decoded and parsed below.
            try {
                while ((len = inflatorStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
            }
            catch (IOException e) {
                System.out.println( e.toString());
                e.printStackTrace();
            }
            inflatorStream.close();
            // decode all bytes at once so multi-byte characters split between reads stay intact
            myString.append(new String(baos.toByteArray()));

            JSONObject jsonResponse = null;
                // parsing the response as json
                try {
                    // If the text is not valid JSON, the exception is printed and jsonResponse
                    // stays null.
                    jsonResponse = new JSONObject(myString.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A null jsonResponse still goes out as a success, so the listener receives null
                // rather than an error. The cache entry is built from the response headers.
                return Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
            // Any other exception, such as a NullPointerException from null response data or a
            // failure in parseCacheHeaders, becomes a ParseError and is delivered through
            // deliverError.
            return Response.error(new ParseError(e));
        }

    }

    public InflatedJsonRequest(String url, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorResponseListener) {
        super(url, errorResponseListener);
        listener = responseListener;
        errorListener = errorResponseListener;

        // The first timeout is 55000 ms, with up to 5 retries. Volley grows the timeout by timeout
        // × multiplier on each retry, so a multiplier of 1.0 doubles it: 55 s, then 110 s, then
        // 220 s.
        setRetryPolicy(new DefaultRetryPolicy(55000, 5, 1.0F));

    }

    @Override
    public final void deliverError(VolleyError volleyerror)
    {
        errorListener.onErrorResponse(volleyerror);
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Returns an empty map, so no request headers are added.
        return Collections.<String,String>emptyMap();
    }



}
