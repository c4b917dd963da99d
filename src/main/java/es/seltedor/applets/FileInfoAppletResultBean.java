package es.seltedor.applets;

/**
 * Result handed to the page's JavaScript with the information of a file:
 * empty (nothing chosen, no such file), the file's data, or an error.
 */
public class FileInfoAppletResultBean
{
        private boolean ok = false;
        private long bytes = 0L;
        private String size = null;
        private long lastModified = 0L;
        private String date = null;
        private String hash = null;

        private String errorCode = null;
        private String errorMessage = null;
        private String errorDetail = null;

        private String fileName = null;
        private String fullName = null;
        private String folderName = null;

        /**
         * Empty result: nothing chosen or no such file.
         */
        public FileInfoAppletResultBean()
        {
        }

        /**
         * Result with the file's data.
         * @param ok true if the file could be read
         * @param bytes length of the file in bytes
         * @param size length as text (for example "1,5 Kb")
         * @param lastModified last modification time in milliseconds
         * @param date last modification time as text
         * @param hash Base64 hash of the contents or null if not calculated
         */
        public FileInfoAppletResultBean(boolean ok, long bytes, String size, long lastModified, String date, String hash)
        {
            this.ok = ok;
            this.bytes = bytes;
            this.size = size;
            this.lastModified = lastModified;
            this.date = date;
            this.hash = hash;
        }

        /**
         * Error result.
         * @param errorCode message key of the error
         * @param errorMessage message in the page's language
         * @param errorDetail technical detail
         */
        public FileInfoAppletResultBean(String errorCode, String errorMessage, String errorDetail)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetail = errorDetail;
        }

        public boolean isOk()
        {
            return ok;
        }

        public long getBytes()
        {
            return bytes;
        }

        public String getSize()
        {
            return size;
        }

        public long getLastModified()
        {
            return lastModified;
        }

        public String getDate()
        {
            return date;
        }

        public String getHash()
        {
            return hash;
        }

        public String getErrorCode()
        {
            return errorCode;
        }

        public String getErrorMessage()
        {
            return errorMessage;
        }

        public String getErrorDetail()
        {
            return errorDetail;
        }

        public String getFileName()
        {
            return fileName;
        }

        public void setFileName(String fileName)
        {
            this.fileName = fileName;
        }

        public String getFullName()
        {
            return fullName;
        }

        public void setFullName(String fullName)
        {
            this.fullName = fullName;
        }

        public String getFolderName()
        {
            return folderName;
        }

        public void setFolderName(String folderName)
        {
            this.folderName = folderName;
        }

        @Override
        public String toString()
        {
                final StringBuilder sb = new StringBuilder();
                sb.append(getClass().getSimpleName());
                sb.append("{ ok=").append(ok);
                sb.append(", fileName='").append(fileName).append('\'');
                sb.append(", fullName='").append(fullName).append('\'');
                sb.append(", folderName='").append(folderName).append('\'');
                sb.append(", bytes=").append(bytes);
                sb.append(", size='").append(size).append('\'');
                sb.append(", lastModified=").append(lastModified);
                sb.append(", date='").append(date).append('\'');
                sb.append(", hash='").append(hash).append('\'');
                sb.append(", errorCode='").append(errorCode).append('\'');
                sb.append(", errorMessage='").append(errorMessage).append('\'');
                sb.append(", errorDetail='").append(errorDetail).append('\'');
                sb.append('}');
                return sb.toString();
        }
}
