package com.elnoren.mobile.webapp;

/**
 * Names of the attachment / course panel tools; a tool's name (or a panel item's title) is matched
 * against {@code name()}.
 */
public enum ToolType {
    cx_camera, cx_image, cx_video, cx_record, cx_file, cx_cloud, cx_note, cx_subscribe, cx_web,
    cx_chapter, cx_course_resource, cx_class_discuss, cx_clazz_notice, cx_copy_link, cx_custom_option,
    cx_group, cx_organization_chat
}
