package com.dordafen.travel;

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

/**
 * Volley request whose response body is zlib-compressed JSON; it inflates the body, then parses
 * it.
 */
public final class InflatedJsonRequest extends p2.j_2
{
    public final p2.l_2.b_2<JSONObject> listener;
    public final p2.l_2.a_2 errorListener;
    public static final String CONTENT_TYPE = String.format("application/json; charset=%s", new Object[] { "utf-8" });

    @Override
    public final void f(Object obj)
    {
        JSONObject jsonobject = (JSONObject)obj;
        listener.a(jsonobject);
    }

    @Override
    public final VolleyError o(VolleyError volleyerror)
    {
        return volleyerror;
    }

    @Override
    public final p2.l_2<JSONObject> p(p2.i_2 response) {

        try {
            final ByteArrayInputStream bais = new ByteArrayInputStream(response.a);
            // InflaterInputStream with default settings expects zlib-wrapped data, not gzip.
            InputStream inflatorStream = new  InflaterInputStream(bais);

            ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
            StringBuilder myString = new StringBuilder();

            byte[] buffer = new byte[8192];
            int len;

            try {
                while ((len = inflatorStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
            }
            catch (IOException e) {
                System.out.println( e.toString());
                e.printStackTrace();
            }
            // decode all bytes at once so multi-byte characters split between reads stay intact
            myString.append(new String(baos.toByteArray()));

            JSONObject jsonResponse = null;
                // parsing the response as json
                try {
                    jsonResponse = new JSONObject(myString.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return new p2.l_2<>(jsonResponse, q2.d_2.b(response));
            } catch (Exception e) {
            return new p2.l_2<>(new ParseError(e));
        }

    }

    public InflatedJsonRequest(String s, p2.l_2.b_2 downloadlistener, p2.l_2.a_2 errorlistener) {
        super(s, errorlistener);
        listener = downloadlistener;
        errorListener = errorlistener;

        z = new p2.d_2(55000, 5, 1.0F);

    }

    @Override
    public final void e(VolleyError volleyerror)
    {
        // The error listener gets no error details.
        errorListener.a();
    }

    @Override
    public final Map<String, String> i() {
        // No extra headers are sent.
        return Collections.<String,String>emptyMap();
    }



}
