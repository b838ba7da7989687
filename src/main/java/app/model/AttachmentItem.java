package app.model;

/**
 * One attached file: a picked or captured picture to upload (path, name, size, type and the
 * Base64 content), or a file listed by the server (FILE_NAME, FILE_URL, FILE_TYPE).
 */
public class AttachmentItem {

    private String filePath = "";
    private String fileName = "";
    private String fileSize = "";
    private String fileType = "";
    private String fileContent = "";
    private String fileUrl = "";

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
