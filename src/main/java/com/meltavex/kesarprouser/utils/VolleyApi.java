/*
 * Sends one POST form per getResponse call and hands the reply text or an error message to the
 * listener given at construction. All instances add to one lazily created queue. Volley delivers
 * both callbacks on the main thread.
 */
package com.meltavex.kesarprouser.utils;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a form to the backend on one shared Volley queue, with the signed-in user's id added as
 * "userid". The system property "server" (e.g. http://127.0.0.1:8080), when set, replaces the
 * scheme and host of the url.
 */
public class VolleyApi {

    /**
     * Static so every instance shares one queue; it is built from the application context so the
     * queue keeps no activity alive.
     */
    private static RequestQueue requestQueue;

    Context context;
    String url;
    HashMap<String, String> params;
    VolleyResultListner volleyResultListner;

    public VolleyApi(Context context, String url, HashMap<String, String> params, VolleyResultListner volleyResultListner) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.volleyResultListner = volleyResultListner;
    }

    public void getResponse() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // Writes into the caller's own map, replacing any userid already there; a signed-out
        // session sends an empty id.
        params.put("userid", new SessionManager(context).getUserDetails().get("id"));

        String server = System.getProperty("server");
        String requestUrl = server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                volleyResultListner.Success(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // A reply carrying an HTTP status, such as 404, gives "Server error 404. Please
                // try again."; no reply at all, as on a timeout or lost connection, gives the
                // network message.
                if (networkResponse != null) {
                    volleyResultListner.Error("Server error " + networkResponse.statusCode + ". Please try again.");
                } else {
                    volleyResultListner.Error("Network error. Please check your internet connection.");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
