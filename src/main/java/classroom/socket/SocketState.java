/*
 * Describes a connection phase as an integer code, with optional handshake headers and reason
 * text, built mostly through static factories.
 */
package classroom.socket;

import java.util.TreeMap;

public class SocketState {
    public TreeMap<String, String> headers;
    public int code;
    public String reason;

    public SocketState(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public SocketState(int code, TreeMap<String, String> headers,String reason) {
        this.code = code;
        this.headers = headers;
        this.reason = reason;
    }

    public TreeMap<String, String> getHeaders() {
        return headers;
    }

    public boolean isClosed(){
        return code == StateCodes.STATE_CLOSED;
    }

    public boolean isConnected(){
        return code == StateCodes.STATE_CONNECTED;
    }

    public boolean isConnecting(){
        return code == StateCodes.STATE_CONNECTING;
    }

    public boolean isIdle(){
        return code == StateCodes.STATE_IDLE;
    }

    public String getReason() {
        return reason;
    }

    /**
     * A failure uses the idle code, so isIdle is true for it; only the reason text sets it apart
     * from idle().
     */
    public static SocketState failed(String errorMsg){
        return new SocketState(StateCodes.STATE_IDLE,errorMsg);
    }

    public static SocketState connecting(){
        return new SocketState(StateCodes.STATE_CONNECTING,null);
    }

    /**
     * Only this factory attaches headers; connectedWithoutHeaders gives the same code with none.
     */
    public static SocketState connected(TreeMap<String,String> headers){
        return new SocketState(StateCodes.STATE_CONNECTED,headers,null);
    }

    public static SocketState connectedWithoutHeaders(){
        return new SocketState(StateCodes.STATE_CONNECTED,null,null);
    }

    public static SocketState closed(){
        return new SocketState(StateCodes.STATE_CLOSED,null);
    }

    public static SocketState idle() {
        return new SocketState(StateCodes.STATE_IDLE,null);
    }

    /**
     * Codes run from 0 to 3 in the order idle, connecting, connected, closed, and each predicate
     * compares against exactly one of them.
     */
    public static class StateCodes {
        /**
         * idle,初始情况和连接错误的情况
         */
        public static final int STATE_IDLE = 0;
        /**
         * 初始请求
         */
        public static final int STATE_CONNECTING = STATE_IDLE+1;

        /**
         * 已连接
         */
        public static final int STATE_CONNECTED = STATE_IDLE+2;

        /**
         * 手动取消和超出重连上限
         */
        public static final int STATE_CLOSED = STATE_IDLE+3;
    }
}
