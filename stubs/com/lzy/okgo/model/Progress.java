// Stand-in for OkGo's download progress (OkGo is not served).
package com.lzy.okgo.model;

public class Progress {
    public String tag;
    public String url;
    public String filePath;
    public String fileName;
    public float fraction;
    public long totalSize;
    public long currentSize;
    public int status;

    public interface Action {
        void call(Progress progress);
    }

    /** Adds the bytes just written and hands the progress on. */
    public static Progress changeProgress(Progress progress, long writeSize, Action action) {
        progress.currentSize += writeSize;
        progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1.0f / progress.totalSize : 0;
        // The action is called on every write here. OkGo throttles these callbacks to a refresh
        // interval and also tracks download speed.
        action.call(progress);
        return progress;
    }
}
