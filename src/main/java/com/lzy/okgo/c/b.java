package com.lzy.okgo.c;

import android.os.Environment;
import android.text.TextUtils;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.HttpUtils;
import com.lzy.okgo.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Converts a response into a file under folder c_3 named d, writing the body in 8192-byte chunks
 * and reporting progress to b_3 when it is set.
 */
public final class b implements Converter<File> {
    public Callback<File> b_3;

    @Override
    public File convertResponse(Response response) throws Throwable {
        return b(response);
    }

    public static final String a = File.separator + "download" + File.separator;
    private String c_3; //下载目标文件夹
    private String d;  //下载目标文件名

    public b() {
        this(Environment.getExternalStorageDirectory() + a, null);
    }

    public b(String folder, String fileName) {
        this.c_3 = folder;
        this.d = fileName;
    }

    public File b(Response response) throws Throwable {
        String urlString = response.request().url().toString();
        // Folder and name are filled in on the first call and kept in the fields, so later
        // responses reuse the same folder and derived file name.
        if (TextUtils.isEmpty(c_3)) {
            c_3 = Environment.getExternalStorageDirectory() + a;
        }
        if (TextUtils.isEmpty(d)) {
            d = HttpUtils.getNetFileName(response, urlString);
        }
        File dir = new File(c_3);
        if (dir.exists()) {
            if (!dir.isDirectory()) {     //文件存在，但不是目录
                dir.delete();             //删除文件
                dir.mkdirs();             //重新创建目录
            }
        } else {
            dir.mkdirs();
        }
        ResponseBody body = response.body();
        File file = new File(dir, d);
        // The trailing separator makes the prefix test match whole path segments: "/sd/download/"
        // does not accept "/sd/downloads/x".
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        // A name that resolves outside the folder, such as one containing "../", is rejected
        // before anything is written.
        if (!file.getCanonicalPath().startsWith(dirPath)) {
            throw new IOException("Invalid file name: " + d);
        }
        IOUtils.createNewFile(file);

        InputStream is = null;
        byte[] buf = new byte[8192];
        FileOutputStream fos = null;
        try {
            // A response without a body yields null, after the folder has already been created.
            if (body == null) return null;
            is = body.byteStream();

            final Progress progress = new Progress();
            progress.totalSize = body.contentLength();
            progress.fileName = d;
            progress.filePath = file.getAbsolutePath();
            progress.status = 2;
            progress.url = urlString;
            progress.tag = urlString;
            fos = new FileOutputStream(file);
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                // Progress is reported once per chunk read, and only while a listener is set.
                if (b_3 != null) {
                    Progress.changeProgress(progress, len, new Progress.Action() {
                        @Override public void call(final Progress progress) {
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    b_3.downloadProgress(progress);
                                }
                            });
                        }
                    });
                }
            }
            fos.flush();
            return file;

        } finally {
            // Runs on every exit, including the early null return where both streams are still
            // null.
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
        }

    }

}
