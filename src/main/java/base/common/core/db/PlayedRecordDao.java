/*
 * Stores each course's record as two int entries, position_<id> and language_<id>, in the
 * played_records preference file; for course 7 the keys are position_7 and language_7.
 */
package base.common.core.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps one PlayedRecord per course on the device.
 */
public class PlayedRecordDao
    {
        private final SharedPreferences preferences;

        public PlayedRecordDao(Context context)
            {
                preferences = context.getSharedPreferences("played_records", Context.MODE_PRIVATE);
            }

        /** The course's record, or null when it was never saved. */
        public PlayedRecord findByCourseId(int courseId)
            {
                // Only the position key decides whether a record exists; a missing language key
                // then reads as 0.
                if (!preferences.contains("position_" + courseId)) return null;
                PlayedRecord record = new PlayedRecord();
                record.setCourseId(courseId);
                record.setPosition(preferences.getInt("position_" + courseId, 0));
                record.setLanguage(preferences.getInt("language_" + courseId, 0));
                return record;
            }

        public void save(PlayedRecord record)
            {
                // Both values go in one edit, and apply() writes them in the background; saving
                // the same course again overwrites the same keys.
                preferences.edit()
                        .putInt("position_" + record.getCourseId(), record.getPosition())
                        .putInt("language_" + record.getCourseId(), record.getLanguage())
                        .apply();
            }
    }
