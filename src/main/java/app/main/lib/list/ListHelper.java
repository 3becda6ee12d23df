package app.main.lib.list;

/**
 * Helper a list screen keeps for its list. The first commit's only user (VideoSelectActivity)
 * declares a field of this type and calls nothing on it, so it has no members yet.
 */
public class ListHelper {
}
