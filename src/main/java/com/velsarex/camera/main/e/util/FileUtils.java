/*
 * Static helpers that split slash-separated path strings and read or write line-based text.
 * readAll rethrows any failure unchecked through sneakyThrow, while writeLines swallows every
 * failure and writes nothing more.
 */
package com.velsarex.camera.main.e.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public final class FileUtils {
    /**
     * Takes what follows the last slash: "a/b/c.png" gives "c.png", a path without a slash comes
     * back whole, and "a/b/" gives "".
     */
    public static String getFileName(String path) {
        int last = path.lastIndexOf("/");
        return last < 0 ? path : path.substring(last + 1, path.length());
    }

    /**
     * Cuts at the last slash: "a/b/c" gives "a/b", "a/c" gives "a", "/c" gives "/", and "c",
     * "a/b/" and "" come back unchanged.
     */
    public static String getParentPath(String path) {
        String result = path;
        final int length = result.length();
        boolean cut = true;
        int cutPosition = result.lastIndexOf('/');
        // This check runs first, so an empty string never reaches charAt(length - 1).
        if (cutPosition == -1) {
            cut = false;
        } else if (result.charAt(length - 1) == '/') {
            cut = false;
        } else if (result.indexOf('/') == cutPosition) {
            if (result.charAt(0) == '/') {
                cutPosition = cutPosition + 1;
            }
        }
        if (cut) {
            result = result.substring(0, cutPosition);
        }
        return result;
    }

    /**
     * Appends "\n" after every line, the last one too, so "a\r\nb" becomes "a\nb\n" and an empty
     * stream gives "". Bytes are decoded with the platform default charset.
     */
    public static String readAll(InputStream input) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input));
            StringBuilder builder = new StringBuilder();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
                builder.append("\n");
            }
            bufferedReader.close();
            return builder.toString();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * A null dir or a failed directory creation throws inside the try and is swallowed, so nothing
     * is written. An existing file is overwritten, and each line is encoded with the default
     * charset.
     */
    public static void writeLines(String dir, String filename, List<String> lines) {
        BufferedOutputStream stream = null;
        try {
            File file = null;
            if (dir != null && IoUtils.createOrExistsDir(dir)) {
                String fullPath = dir + "/" + filename;
                file = new File(fullPath);
            }

            if (file == null) {
                throw new Exception("create file failed");
            }

            stream = new BufferedOutputStream(new FileOutputStream(file));

            for (int i = 0; i < lines.size(); i++) {
                stream.write(lines.get(i).getBytes());
                stream.write("\n".getBytes());
            }

        } catch (Exception e) {

        } finally {
            IoUtils.close(stream);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased, so the original Throwable passes through unchanged; the return
        // type only lets callers write "throw sneakyThrow(...)".
        throw (T) throwable;
    }
}
