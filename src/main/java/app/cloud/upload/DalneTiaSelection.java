/*
 * Holds a cloud-drive selection as a single file and/or a list of files, exposed through plain
 * getters and setters with no checks.
 */
package app.cloud.upload;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

import java.util.List;

public class DalneTiaSelection {
    public DalneTiaFile1 file;
    public List<DalneTiaFile1> files;

    public DalneTiaFile1 getFile() {
        return file;
    }

    public List<DalneTiaFile1> getFiles() {
        return files;
    }

    public void setFile(DalneTiaFile1 file) {
        this.file = file;
    }

    public void setFiles(List<DalneTiaFile1> files) {
        this.files = files;
    }
}
