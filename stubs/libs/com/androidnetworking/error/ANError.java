// Stand-in for Fast Android Networking (served by no registry here): the members this app calls,
// written from its calls; the HTTP work is handed on to OkHttp.
package com.androidnetworking.error;

/**
 * A request that failed: no answer (the cause is kept), or an answer with an HTTP error code.
 */
public class ANError extends Exception {
    public ANError(Throwable cause) {
        super(cause);
    }

    public ANError(int code, String body) {
        super("HTTP " + code + ": " + body);
    }
}
