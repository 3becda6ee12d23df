/*
 * Declares no fields or methods, so its instances carry nothing beyond their type.
 */
package editor.holder;

public class EditorPlaceholder {
}
