// Stand-in for Fast Android Networking (served by no registry here): the members this app calls,
// written from its calls; the HTTP work is handed on to OkHttp.
package com.androidnetworking.common;

/**
 * A request's priority. OkHttp runs calls in the order they come, so it is only recorded.
 */
public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
