package app.dictation.core;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its own files.
 */
public class StoragePathHelper
    {
        /**
         * The recordings folder in the app's own storage (made when missing), ending in a separator.
         */
        public static String getDirectory(Context context)
            {
                File base = context.getExternalFilesDir(null);
                if (base == null)
                    {
                        base = context.getFilesDir();
                    }
                File dir = new File(base, "record");
                dir.mkdirs();
                return dir.getAbsolutePath() + File.separator;
            }
    }
