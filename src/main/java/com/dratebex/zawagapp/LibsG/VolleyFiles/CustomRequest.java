/*
 * Sends a Volley request whose reply body is parsed into a JSONObject and passed to a success
 * listener, while network or parse failures go to the error listener. The caller picks the HTTP
 * method, with GET used when none is given, and supplies form parameters that Volley reads through
 * getParams.
 */
package com.dratebex.zawagapp.LibsG.VolleyFiles;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;

    public CustomRequest(
            String url,
            Map<String, String> params,
            Response.Listener<JSONObject> reponseListener,
            Response.ErrorListener errorListener
    ) {
        //Method.GET is default method, we can choose other methods like Method.POST
        super(Method.GET, url, errorListener);

        // Both constructors store the listener and params without checks, so a null listener only
        // fails later, when deliverResponse runs.
        listener = reponseListener;
        this.params = params;
    }

    public CustomRequest(
            int method,
            String url,
            Map<String, String> params,
            Response.Listener<JSONObject> reponseListener,
            Response.ErrorListener errorListener
    ) {
        super(method, url, errorListener);

        listener = reponseListener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        // The map is returned as given, and Volley encodes it into the body for methods that send
        // one, such as POST.
        return params;
    }

    //this functions is used to handling response
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The bytes are decoded with the charset named in the Content-Type header, so a UTF-8
            // reply keeps its non-ASCII text.
            String jsonString = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is built from the response headers, so Volley's cache follows the
            // server's caching rules for this reply.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            //to see the error if any error accoured
            if (response != null && response.data != null) {
                String output = new String(response.data);
                System.out.println("jsonError " + output);
            }
            // Either failure becomes a ParseError, which Volley routes to the errorListener
            // instead of calling deliverResponse.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            //to see the error if any error accoured
            if (response != null && response.data != null) {
                String output = new String(response.data);
                System.out.println("jsonError " + output);
            }
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Volley calls this only after a successful parse, with the JSONObject built in
        // parseNetworkResponse.
        listener.onResponse(response);
    }
}
