/*
 * Unpacks effect archives, either bundled assets into the local effect directory or a zip file on
 * disk into the online effect directory. Both routes index the archive with
 * ZipExtractor.parseEntries on one stream, close it, then reopen the source and hand the index to
 * ZipExtractor.extract. Every failure ends the call quietly, with no result or exception reaching
 * the caller.
 */
package com.velsarex.camera.main.e.effects;

import android.content.Context;
import android.content.res.AssetManager;

import com.velsarex.camera.main.e.lock.SyncLock;
import com.velsarex.camera.main.e.util.IoUtils;
import com.velsarex.camera.main.e.zip.ZipExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public final class EffectLoader {

  private static final SyncLock lock = new SyncLock();

  // Clear the local effect directory, then extract the bundled effect and beauty archives into it.
  public static void copyAssetEffects(final Context context) {
    // Requires EffectLists.initEffects and initBeauties to have run, since iterating a null list
    // throws; wiping the directory first makes each call rebuild it from the assets.
    deleteRecursive(EffectPaths.getLocalEffectDir());  // Clear All.
    for (EffectLists.EffectItem e : EffectLists.effects) {
      // Entries with a negative type, such as the beauty entry with type -1, are skipped.
      if (e.type >=
          0) {
        copyAssetEntry(context, e.path, e.key);
      }
    }
    for (EffectLists.BeautyItem b : EffectLists.beauties) {
      if (b.type >= 0) {
        copyAssetEntry(context, b.path, b.key);
      }
    }
  }

  // Extract the .zip effect from assets to the local effect directory, unless already extracted.
  private static void copyAssetEntry(final Context context, final String srcPath,
                                     final String effectName) {
    AssetManager manager = context.getAssets();
    InputStream srcZipEntry;
    try {
      srcZipEntry = manager.open(srcPath);
    } catch (IOException e) {
      return;
    }
    // Any existing path named after the key counts as already extracted, so the archive is closed
    // and left alone.
    if (fileExists(EffectPaths.getLocalEffectDir() + "/" + effectName)) {  // Unzipped Dir
      IoUtils.close(srcZipEntry);
      return;
    }
    ensureDirectory(EffectPaths.getLocalEffectDir());

    // Read the entry index of the archive.
    Map<String, ArrayList<ZipExtractor.EntryInfo>> index = null;
    try {
      index = ZipExtractor.parseEntries(srcZipEntry);
    } catch (IOException e) {
      // Do nothing
    } finally {
      IoUtils.close(srcZipEntry);
    }
    // A failed index parse leaves index null, and nothing is extracted.
    if (index == null) {
      return;
    }

    // Extract the archive using the index.
    InputStream srcZipEntre;
    try {
      // Reopened because the indexing stream was already closed; extraction reads from a fresh
      // stream.
      srcZipEntre = manager.open(srcPath);
    } catch (IOException e) {
      return;
    }
    if (srcZipEntre != null) {
      try {
        // An IOException here is dropped with no cleanup of the target directory.
        ZipExtractor.extract(srcZipEntre, new File(EffectPaths.getLocalEffectDir()), index);
      } catch (IOException e) {
        // Do nothing
      } finally {
        IoUtils.close(srcZipEntre);
      }
    }
  }

  // Extract the effect to online effect copy dir.
  public static void extractEffect(String srcZipPath) {
    final String srcZip = srcZipPath;

    FileInputStream is;
    try {
      is = new FileInputStream(srcZip);
    } catch (IOException e) {
      return;
    }
    // Created only after the source file opened, so a missing zip leaves no new directory behind.
    ensureDirectory(EffectPaths.getOnlineEffectDir());

    Map<String, ArrayList<ZipExtractor.EntryInfo>> index;
    try {
      index = ZipExtractor.parseEntries(is);
    } catch (IOException e) {
      return;
    } finally {
      IoUtils.close(is);
    }

    try {
      is = new FileInputStream(srcZip);
    } catch (IOException e) {
      return;
    }
    try {
      ZipExtractor.extract(is, new File(EffectPaths.getOnlineEffectDir()), index);
    } catch (IOException e) {

    } finally {
      IoUtils.close(is);
    }

  }

  // Files API
  private static boolean fileExists(String path) {
    return new File(path).exists();
  }

  // Misc API
  private static boolean ensureDirectory(String dirPath) {
    // Returns true when the path is already a directory or mkdirs creates it, false when a
    // non-directory occupies it or creation fails; callers ignore the result.
    File destDir = new File(dirPath);
    if (destDir.exists()) {
      return destDir.isDirectory();
    } else {
      return destDir.mkdirs();
    }
  }

  /**
   * Deletes files directly and recurses into subdirectories before removing the directory itself;
   * a missing path or a plain file is left untouched.
   */
  public static void deleteRecursive(String path) {
    File fileOrDirectory;
    // Any exception stops the walk and is swallowed, so deletion can end partway without notice.
    try {
      fileOrDirectory = new File(path);
      if (fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
        File[] childFileArray = fileOrDirectory.listFiles();
        if (childFileArray.length > 0) {
          for (File childFile : childFileArray) {
            if (childFile != null && childFile.exists() && childFile.isFile()) {
              childFile.delete();
            } else if (childFile != null && childFile.exists() && childFile.isDirectory()) {
              deleteRecursive(childFile.getAbsolutePath());
            }
          }
        }
        // File.delete only removes an empty directory, so a child that failed to delete keeps this
        // one in place.
        fileOrDirectory.delete();
      }
    }catch (Exception ignored){

    }
  }
}
