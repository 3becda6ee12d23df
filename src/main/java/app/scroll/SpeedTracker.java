/*
 * Holds an inner record pairing a vertical scroll delta with a timestamp, printable through
 * toString.
 */
package app.scroll;

public class SpeedTracker {

    /**
     * Non-static, so instances are created only through an enclosing SpeedTracker.
     */
    public class SpeedItem2 {
        public int deltaY;
        public long time;

        public SpeedItem2(int deltaY, long time) {
            this.deltaY = deltaY;
            this.time = time;
        }

        @Override
        public String toString() {
            return "SpeedItem{" +
                    "deltaY=" + deltaY +
                    ", time=" + time +
                    '}';
        }
    }

}
