// Stand-in for Fast Android Networking (served by no registry here): the members this app calls,
// written from its calls; the HTTP work is handed on to OkHttp.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
