/*
 * Declares no members, so it holds no state and no behaviour.
 */
package course.api;

public class LegacyApi {
}
