/*
 * Plain data holder describing one uploaded file: its MD5 digest, the id the file store gave it
 * and its name, each read and written through a getter and setter.
 */
package net.taltevan.is1.appmarket.bean;

public class FileInfo {

    String md5;
    String fileId;
    String name;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
