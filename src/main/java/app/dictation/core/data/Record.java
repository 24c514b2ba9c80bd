/*
 * Plain holder for one saved recording. RecordStore fills it from a table row when listing, and
 * reads it when saving. The package-private id is the row id: RecordStore writes it after an
 * insert and uses it to delete. It stays 0 on a new record until saved.
 */
package app.dictation.core.data;

/**
 * 一条录音：所属用户、标题、文件路径、时长（毫秒）与录制时间
 */
public class Record
    {
        /**
         * Package-private so RecordStore can set it. It becomes -1 after a failed insert.
         */
        long id;
        private String userId;
        private String title;
        private String path;
        private long duration;
        private long lastModified;

        public String getUserId()
            {
                return userId;
            }

        public void setUserId(String userId)
            {
                this.userId = userId;
            }

        public String getTitle()
            {
                return title;
            }

        public void setTitle(String title)
            {
                this.title = title;
            }

        public String getPath()
            {
                return path;
            }

        public void setPath(String path)
            {
                this.path = path;
            }

        public long getDuration()
            {
                return duration;
            }

        public void setDuration(long duration)
            {
                this.duration = duration;
            }

        public long getLastModified()
            {
                return lastModified;
            }

        public void setLastModified(long lastModified)
            {
                this.lastModified = lastModified;
            }
    }
