// Stand-in for Fast Android Networking (served by no registry here): the members this app calls,
// written from its calls; the HTTP work is handed on to OkHttp.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

/**
 * Entry point: builds form posts and multipart uploads. Answers and errors are delivered on the
 * main thread.
 */
public class AndroidNetworking {
    public static void initialize(Context context) {
        // nothing to set up: OkHttp needs no context
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
