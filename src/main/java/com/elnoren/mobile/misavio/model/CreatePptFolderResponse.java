package com.elnoren.mobile.misavio.model;

/**
 * 新建或重命名课件文件夹的响应
 */
public class CreatePptFolderResponse extends CourseBaseResponse {
}
