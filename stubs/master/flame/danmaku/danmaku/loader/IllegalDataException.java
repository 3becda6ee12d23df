/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by Maven Central): danmaku data that can't be read. */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
