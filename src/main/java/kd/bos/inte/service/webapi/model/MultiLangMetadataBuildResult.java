/*
 * One built per-language file of a form: version, file name, form id and content.
 */
package kd.bos.inte.service.webapi.model;

import java.io.Serializable;

/**
 * Describes one built file, so a form built in several languages gives several of these; each
 * field is a plain String and stays null until it is set.
 */
public class MultiLangMetadataBuildResult implements Serializable {
    private String ver;
    private String fileName;
    private String id;
    private String fileContent;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }
}
