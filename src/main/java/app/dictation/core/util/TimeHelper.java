package app.dictation.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts shown on screen.
 */
public class TimeHelper
    {
        /**
         * A length in milliseconds as mm:ss (minutes may pass 59).
         */
        public static String formatDuration(long millis)
            {
                long seconds = Math.max(0, millis) / 1000;
                return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
            }
        
        /**
         * A moment (milliseconds since 1970) in local time by the pattern.
         */
        public static String formatDate(long millis, String pattern)
            {
                return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
            }
    }
