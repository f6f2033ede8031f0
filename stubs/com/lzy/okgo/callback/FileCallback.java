// Stand-in for OkGo's file download callback (OkGo is not served): the body is written by the
// app's converter com.lzy.okgo.convert.FileConvert into the given folder and name.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.File;

public abstract class FileCallback implements Callback<File> {
    private final com.lzy.okgo.convert.FileConvert convert;

    public FileCallback() {
        this(null, null);
    }

    public FileCallback(String destFileDir, String destFileName) {
        convert = new com.lzy.okgo.convert.FileConvert(destFileDir, destFileName);
        convert.callback = this;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        return convert.convertResponse(response);
    }

    @Override
    public void onStart(GetRequest<File> request) {
    }

    @Override
    public void onError(Response<File> response) {
    }

    @Override
    public void downloadProgress(Progress progress) {
    }

    @Override
    public void onFinish() {
    }
}
