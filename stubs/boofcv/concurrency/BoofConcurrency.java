/*
 * Stand-in for BoofCV's concurrency switch.
 */
package boofcv.concurrency;

public class BoofConcurrency {

    public static boolean USE_CONCURRENT = true;
}
