package com.elnoren.bookshelf.imports;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or folder met while importing or uploading: the file itself, whether it is on the shelf
 * already, its upload state (0 waiting, 1 done, 2 failed, 3 uploading) and, for a group of a scan,
 * the files found in it.
 */
public class ImportFileInfo extends File {

    private boolean imported;
    private int upload;
    private final List<ImportFileInfo> childs = new ArrayList<>();

    public ImportFileInfo(String path) {
        super(path);
    }

    public ImportFileInfo(File file) {
        super(file.getAbsolutePath());
    }

    public ImportFileInfo(File parent, String name) {
        super(parent, name);
    }

    public boolean isImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public List<ImportFileInfo> getChilds() {
        return childs;
    }

    public void addChild(ImportFileInfo child) {
        childs.add(child);
    }
}
