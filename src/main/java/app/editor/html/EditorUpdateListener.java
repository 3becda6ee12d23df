/*
 * Callback fired when the editor page files have been refreshed.
 */
package app.editor.html;

/**
 * 编辑器页面文件更新后的回调
 */
public interface EditorUpdateListener {

    void onEditorUpdated();
}
