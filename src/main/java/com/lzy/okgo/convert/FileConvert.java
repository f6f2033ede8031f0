/*
 * Streams an OkHttp response body to disk. convertResponse delegates to saveFile, which settles
 * the folder and file name, makes sure the folder exists, checks that the file stays inside it,
 * then copies the body while handing progress to callback on the UI thread. The folder and name
 * fields are filled once and then reused by every later call on the same instance.
 */
package com.lzy.okgo.convert;

import android.os.Environment;
import android.text.TextUtils;

import com.lzy.okgo.callback.Callback;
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
 * Converts a response into a file under folder named fileName, writing the body in 8192-byte
 * chunks and reporting progress to callback when it is set.
 */
public final class FileConvert implements Converter<File> {
    /**
     * Optional listener; with null, the body is still saved but no progress is reported.
     */
    public Callback<File> callback;

    @Override
    public File convertResponse(Response response) throws Throwable {
        return saveFile(response);
    }

    /**
     * With the default constructor the folder is the external storage root followed by this
     * segment, /download/ on Unix-like systems.
     */
    public static final String DOWNLOAD_FOLDER = File.separator + "download" + File.separator;
    private String folder; //下载目标文件夹
    private String fileName;  //下载目标文件名

    public FileConvert() {
        this(Environment.getExternalStorageDirectory() + DOWNLOAD_FOLDER, null);
    }

    public FileConvert(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    public File saveFile(Response response) throws Throwable {
        // The full URL serves as a name source, as Progress url and as Progress tag.
        String urlString = response.request().url().toString();
        // Folder and name are filled in on the first call and kept in the fields, so later
        // responses reuse the same folder and derived file name.
        if (TextUtils.isEmpty(folder)) {
            folder = Environment.getExternalStorageDirectory() + DOWNLOAD_FOLDER;
        }
        if (TextUtils.isEmpty(fileName)) {
            // HttpUtils.getNetFileName picks the name from this response and URL when none was
            // given.
            fileName = HttpUtils.getNetFileName(response, urlString);
        }
        File dir = new File(folder);
        if (dir.exists()) {
            if (!dir.isDirectory()) {     //文件存在，但不是目录
                dir.delete();             //删除文件
                dir.mkdirs();             //重新创建目录
            }
        } else {
            // mkdirs also creates any missing parent folders.
            dir.mkdirs();
        }
        ResponseBody body = response.body();
        // The file is resolved against the folder before the path check below, so the check sees
        // its final location.
        File file = new File(dir, fileName);
        // The trailing separator makes the prefix test match whole path segments: "/sd/download/"
        // does not accept "/sd/downloads/x".
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        // A name that resolves outside the folder, such as one containing "../", is rejected
        // before anything is written.
        if (!file.getCanonicalPath().startsWith(dirPath)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        IOUtils.createNewFile(file);

        InputStream is = null;
        // One reused 8192-byte buffer; each read may fill less, and only len bytes are written.
        byte[] buf = new byte[8192];
        FileOutputStream fos = null;
        try {
            // A response without a body yields null, after the folder has already been created.
            if (body == null) return null;
            is = body.byteStream();

            final Progress progress = new Progress();
            // contentLength is -1 when the length is unknown, and Progress receives that value as
            // is.
            progress.totalSize = body.contentLength();
            progress.fileName = fileName;
            progress.filePath = file.getAbsolutePath();
            progress.status = 2;
            progress.url = urlString;
            progress.tag = urlString;
            fos = new FileOutputStream(file);
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                // Progress is reported once per chunk read, and only while a listener is set.
                if (callback != null) {
                    Progress.changeProgress(progress, len, new Progress.Action() {
                        @Override public void call(final Progress progress) {
                            // The action hops to the UI thread before calling downloadProgress, so
                            // the listener runs there while the I/O stays on this thread.
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    callback.downloadProgress(progress);
                                }
                            });
                        }
                    });
                }
            }
            // The file is returned only after the whole body has been read and flushed.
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
