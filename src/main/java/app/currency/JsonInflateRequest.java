/*
 * Volley request that fetches a compressed JSON body. Volley calls parseNetworkResponse on its
 * worker thread, where the body is inflated, decoded and parsed into a JSONObject. The parsed
 * result is later handed to deliverResponse, which passes it to the listener. Every failure while
 * parsing becomes a ParseError, which Volley routes to deliverError.
 */
package app.currency;

import android.util.Log;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.HttpHeaderParser;

// Request whose response body is deflate-compressed JSON.
public final class JsonInflateRequest extends Request {

    /**
     * Formats to the JSON content type with a utf-8 charset.
     */
    public static final String JSON_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");

    public final Response.Listener<JSONObject> listener;
    public final Response.ErrorListener errorListener;

    public JsonInflateRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        // The error listener goes to Request and is also kept here for deliverError.
        super(url, errorListener);

        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public void deliverResponse(Object response) {
        listener.onResponse((JSONObject) response);
    }

    /**
     * The body is a zlib (deflate) stream. InflaterInputStream with its default Inflater expects
     * the zlib header. The inflated bytes are decoded and parsed as one JSON object. A body that
     * does not inflate or parse, and any other failure, becomes a ParseError result.
     */
    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String debugTag = "a";

        Log.d(debugTag, "Inflate...");

        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(response.data);
            InputStream sourceStream = new InflaterInputStream(stream);

            // 8192 is only the starting capacity; the stream grows as needed, so inflated bodies
            // larger than that are kept whole.
            ByteArrayOutputStream targetStream = new ByteArrayOutputStream(8192);

            byte[] buffer = new byte[8192];
            int bytesCopied;
            try {
                // Each read returns up to 8192 inflated bytes and returns -1 once the deflate
                // stream ends.
                while ((bytesCopied = sourceStream.read(buffer)) != -1) {
                    // collect raw bytes so characters split across reads decode intact
                    targetStream.write(buffer, 0, bytesCopied);
                }
            } catch (IOException e) {
                System.out.println(e.toString());
                e.printStackTrace();
                // Corrupt or truncated compressed data surfaces here as an IOException, such as
                // ZipException or EOFException, and becomes a ParseError.
                return Response.error(new ParseError(e));
            } finally {
                // Closing also releases the Inflater; an IOException from close is handled by the
                // outer catch.
                sourceStream.close();
            }
            // toString decodes with the platform default charset, which on Android is UTF-8.
            String json_string = targetStream.toString();

            Log.d(debugTag, "Inflate done");

            Log.d(debugTag, "Parse JSON...");
            JSONObject json = null;
            try {
                json = new JSONObject(json_string);
            } catch (JSONException e) {
                e.printStackTrace();
                return Response.error(new ParseError(e));
            }
            Log.d(debugTag, "Parse JSON done");

            // The cache entry is built from the HTTP response headers, so Volley's caching follows
            // what the server sent.
            Cache.Entry deprecatedCacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(json, deprecatedCacheEntry);

        } catch (Exception e) {
            // Anything else is caught here, for example the NullPointerException that new
            // ByteArrayInputStream throws when response.data is null, so no exception escapes to
            // the network thread.
            ParseError parseError = new ParseError(e);
            return Response.error(parseError);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // The error listener receives null in place of the VolleyError, so callers learn only that
        // the request failed.
        errorListener.onErrorResponse(null);
    }

    @Override
    public Map<String, String> getHeaders() {
        // No extra request headers are sent.
        return Collections.emptyMap();
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        // Network errors pass through unchanged.
        return volleyError;
    }
}
