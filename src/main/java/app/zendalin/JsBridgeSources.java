/*
 * Builds JsBridgeSource objects that remember a bridge name. On each createBridge call they return
 * a new EditorJsInterface with that name, so each WebView gets its own interface object.
 */
package app.zendalin;

import app.note.editor.BaseJsInterface;
import app.note.editor.EditorJsInterface;

public class JsBridgeSources {

    public static JsBridgeSource create(String name) {
        return new NamedBridgeSource(name);
    }

    public static class NamedBridgeSource implements JsBridgeSource {

        public String bridgeName;

        public NamedBridgeSource(String bridgeName) {
            this.bridgeName = bridgeName;
        }

        @Override
        public BaseJsInterface createBridge() {
            return new EditorJsInterface(bridgeName);
        }
    }

}
