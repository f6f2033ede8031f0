// Stand-in for OkGo's request callback (OkGo is not served).
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

public interface Callback<T> {
    /** Turns the raw response into the body; runs on the worker thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onStart(GetRequest<T> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void downloadProgress(Progress progress);

    void onFinish();
}
