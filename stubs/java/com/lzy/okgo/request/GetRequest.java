/* Replacement for the OkGo HTTP library (not served by any registry), doing its work with OkHttp: see README. */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequest<T> {
    private final Request.Builder builder;

    public GetRequest(String url) {
        builder = new Request.Builder().url(url);
    }

    public GetRequest<T> headers(String key, String value) {
        builder.header(key, value);
        return this;
    }

    public GetRequest<T> headers(HttpHeaders headers) {
        for (Map.Entry<String, String> header : headers.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return this;
    }

    /** Runs the request on the calling thread. */
    public Response execute() throws IOException {
        return OkGo.getClient().newCall(builder.build()).execute();
    }

    /** Runs the request in the background; a successful answer's body reaches the callback on the main thread. */
    public void execute(final StringCallback callback) {
        OkGo.getClient().newCall(builder.build()).enqueue(new Callback() {
            // A failed call never reaches the callback in this stub, unlike OkGo, which calls the
            // callback's onError.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                final String body = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(new com.lzy.okgo.model.Response<>(body));
                    }
                });
            }
        });
    }
}
