package classroom.socket;

/**
 * Connection abstraction for a text or binary message channel with state callbacks and reconnects.
 */
public interface WebSocketClient {

    void reconnect();

    void setStateListener(StateListener listener);

    /**
     * 设置消息监听
     * @param listener
     */
    void setMessageListener(MessageListener listener);

    /**
     * 发送消息
     * @param messageContent
     * @return
     */
    boolean send(String messageContent);

    /**
     * 发送消息
     * @param bytes
     * @return
     */
    boolean sendBytes(byte[] bytes);


    void close();

    /**
     * 打开通道
     */
    void connect();
}
