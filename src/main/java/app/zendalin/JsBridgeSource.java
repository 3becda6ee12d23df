package app.zendalin;

import app.note.editor.BaseJsInterface;

/**
 * JS 接口来源
 */
public interface JsBridgeSource {

    /**
     * 创建 JsInterface。
     */
    BaseJsInterface createBridge();
}
