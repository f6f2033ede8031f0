/*
 * Reads an archive twice. parseEntries builds an ordered index of entry names grouped by the text
 * before their first slash; extract reads the archive again and writes only the entries found in
 * that index. Each method wraps its input in a new ZipInputStream and reads to the end, so each
 * needs a fresh stream positioned at the start of the archive. Neither method closes the stream it
 * is given.
 */
package com.velsarex.camera.main.e.zip;

import com.velsarex.camera.main.e.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks effect archives in two passes: parseEntries lists the entries by their top-level folder,
 * extract writes the listed files under the destination.
 */
public final class ZipExtractor {

    /**
     * The LinkedHashMap keeps folders in first-seen order. Example: "fx/a.png" goes under "fx",
     * and "readme.txt", which has no slash, goes under the empty key.
     */
    public static Map<String, ArrayList<EntryInfo>> parseEntries(InputStream input) throws IOException {
        Map<String, ArrayList<EntryInfo>> index = new LinkedHashMap<>();
        ZipInputStream zip = new ZipInputStream(input);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            String name = entry.getName();
            // A name containing ".." anywhere never enters the index, so extract never writes it.
            if (name.contains("..")) {
                continue;
            }
            int slash = name.indexOf('/');
            String folder = slash < 0 ? "" : name.substring(0, slash);
            ArrayList<EntryInfo> entries = index.get(folder);
            if (entries == null) {
                entries = new ArrayList<>();
                index.put(folder, entries);
            }
            // Duplicate names are all kept in the list.
            entries.add(new EntryInfo(name, entry.isDirectory()));
        }
        return index;
    }

    public static void extract(InputStream input, File destination, Map<String, ArrayList<EntryInfo>> index) throws IOException {
        // Flattens the index into a lookup by name; a name listed twice keeps the entry seen last.
        Map<String, EntryInfo> listed = new LinkedHashMap<>();
        for (ArrayList<EntryInfo> entries : index.values()) {
            for (EntryInfo info : entries) {
                listed.put(info.name, info);
            }
        }
        ZipInputStream zip = new ZipInputStream(input);
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        while ((entry = zip.getNextEntry()) != null) {
            // Entries missing from the index are skipped; getNextEntry moves past their data.
            EntryInfo info = listed.get(entry.getName());
            if (info == null) {
                continue;
            }
            File target = new File(destination, info.name);
            // Directory entries only create their folder and write no file.
            if (info.directory) {
                target.mkdirs();
                continue;
            }
            // Parents are created first because an archive may list a file before its folder. The
            // parent is at least destination, so it is never null.
            target.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(target);
            try {
                int count;
                // read returns -1 at the end of the current entry, not at the end of the archive.
                while ((count = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                IoUtils.close(out);
            }
        }
    }

    /**
     * name is the path as stored in the archive, folder prefix included, and is resolved against
     * the destination when written.
     */
    public static final class EntryInfo {
        public final String name;
        final boolean directory;

        EntryInfo(String name, boolean directory) {
            this.name = name;
            this.directory = directory;
        }
    }
}
