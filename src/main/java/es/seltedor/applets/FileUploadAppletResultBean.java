package es.seltedor.applets;

/**
 * Result of a file upload handed to the page's JavaScript:
 * the file's information plus the server's response text.
 */
public class FileUploadAppletResultBean extends FileInfoAppletResultBean
{
        private String response = null;

        /**
         * Empty result: no such file.
         */
        public FileUploadAppletResultBean()
        {
        }

        /**
         * Result of a successful upload.
         * @param response text answered by the server
         * @see FileInfoAppletResultBean#FileInfoAppletResultBean(boolean, long, String, long, String, String)
         */
        public FileUploadAppletResultBean(boolean ok, long bytes, String size, long lastModified, String date, String hash, String response)
        {
            super(ok, bytes, size, lastModified, date, hash);
            this.response = response;
        }

        /**
         * Error result.
         * @see FileInfoAppletResultBean#FileInfoAppletResultBean(String, String, String)
         */
        public FileUploadAppletResultBean(String errorCode, String errorMessage, String errorDetail)
        {
            super(errorCode, errorMessage, errorDetail);
        }

        public String getResponse()
        {
            return response;
        }

        @Override
        public String toString()
        {
                return new StringBuilder(super.toString()).append("{ response='").append(response).append("'}").toString();
        }
}
