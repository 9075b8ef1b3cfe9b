/* Replacement for the OkGo HTTP library (not served by any registry), doing its work with OkHttp: see README. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/** Receives the body of a successful answer on the main thread. */
public abstract class StringCallback {
    public abstract void onSuccess(Response<String> response);
}
