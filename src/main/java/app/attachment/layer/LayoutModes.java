/*
 * Holds three integer display-mode constants, numbered 1 to 3.
 */
package app.attachment.layer;

/**
 * 显示模式
 */
public class LayoutModes {

    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;
}
