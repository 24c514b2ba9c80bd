/*
 * A plain holder that PlayedRecordDao fills from stored settings and writes back, keyed by
 * courseId; all three fields start at 0 until they are set.
 */
package base.common.core.db;

/**
 * Where a course was left: position in ms and language (0 Chinese, 1 English).
 */
public class PlayedRecord
    {
        private int courseId;
        /**
         * Read from and written straight to a stored int; no range is checked here.
         */
        private int position;
        private int language;

        public int getCourseId()
            {
                return courseId;
            }

        public void setCourseId(int courseId)
            {
                this.courseId = courseId;
            }

        public int getPosition()
            {
                return position;
            }

        public void setPosition(int position)
            {
                this.position = position;
            }

        public int getLanguage()
            {
                return language;
            }

        public void setLanguage(int language)
            {
                this.language = language;
            }
    }
