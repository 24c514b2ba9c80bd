/*
 * Adds up the bytes of every file under the internal and external cache folders and formats the
 * total, and empties both folders depth first. Either folder may be null or missing, in which case
 * it counts as zero or is skipped.
 */
package app.dictation.core.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache folders: their size as a text, and emptying them.
 */
public class CacheHelper
    {
        public static String getCacheSize(Context context)
            {
                long bytes = size(context.getCacheDir()) + size(context.getExternalCacheDir());
                // Below 1 MiB the total is shown in Kb, otherwise in Mb, with one decimal: 512000
                // bytes gives 500.0Kb and 3145728 gives 3.0Mb.
                if (bytes < 1024 * 1024)
                    {
                        return String.format(Locale.CHINA, "%.1fKb", bytes / 1024.0);
                    }
                return String.format(Locale.CHINA, "%.1fMb", bytes / 1024.0 / 1024.0);
            }
        
        public static void clearCache(Context context)
            {
                clear(context.getCacheDir());
                clear(context.getExternalCacheDir());
            }
        
        private static long size(File file)
            {
                if (file == null || !file.exists())
                    {
                        return 0;
                    }
                if (file.isFile())
                    {
                        return file.length();
                    }
                long total = 0;
                // listFiles() returns null for a folder it cannot read, which then adds nothing.
                File[] children = file.listFiles();
                if (children != null)
                    {
                        for (File child : children)
                            {
                                total += size(child);
                            }
                    }
                return total;
            }
        
        /**
         * Deletes what the folder holds, keeping the folder itself.
         */
        private static void clear(File dir)
            {
                File[] children = dir == null ? null : dir.listFiles();
                if (children == null)
                    {
                        return;
                    }
                for (File child : children)
                    {
                        // Children are emptied first because File.delete() removes a folder only
                        // when it is empty; for a plain file listFiles() is null, so the call
                        // returns at once.
                        clear(child);
                        child.delete();
                    }
            }
    }
