/*
 * Plain public fields describing a cloud-drive file: name, size, object id, path, type.
 */
package com.elnoren.libhtmleditor.bean;

/**
 * 编辑器插入的云盘文件。
 */
public class CloudInfo {
    public String name;
    public String size;
    public String objectid;
    public String filePath;
    public String filetype;
}
