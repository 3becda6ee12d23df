package app.verify.reserved;

/**
 * 用作占位
 */
public class ReservedPlaceholder {
}
