// Stand-in for Fast Android Networking (served by no registry here): the members this app calls,
// written from its calls; the HTTP work is handed on to OkHttp.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One POST request. getAsString sends it on OkHttp's threads and calls the listener on the main
 * thread: onResponse with the body of a 2xx answer, onError otherwise.
 */
public class ANRequest {
    private static final OkHttpClient client = new OkHttpClient();

    private final String url;
    private final RequestBody body;
    private final Object tag;
    private UploadProgressListener progressListener;

    private ANRequest(String url, RequestBody body, Object tag) {
        this.url = url;
        this.body = body;
        this.tag = tag;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public void getAsString(final StringRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        RequestBody sent = progressListener == null ? body : new ProgressBody(body, progressListener, main);
        Request request = new Request.Builder().url(url).tag(tag).post(sent).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String text = response.body().string();
                final int code = response.code();
                if (response.isSuccessful())
                    main.post(() -> listener.onResponse(text));
                else
                    main.post(() -> listener.onError(new ANError(code, text)));
            }
        });
    }

    public static class PostRequestBuilder {
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, form.build(), null);
        }
    }

    public static class MultiPartBuilder {
        private final String url;
        private final MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        private Object tag;

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
            parts.addFormDataPart(key, file.getName(), RequestBody.create(mediaType, file));
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            parts.addFormDataPart(key, value);
            return this;
        }

        public MultiPartBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The priority argument is ignored in this stub; in Fast Android Networking it orders
         * requests waiting for the library's executor.
         */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, parts.build(), tag);
        }
    }

    /** Reports each chunk written to the socket as progress, on the main thread. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadProgressListener listener;
        private final Handler main;

        ProgressBody(RequestBody body, UploadProgressListener listener, Handler main) {
            this.body = body;
            this.listener = listener;
            this.main = main;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long done = written;
                    main.post(() -> listener.onProgress(done, total));
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
