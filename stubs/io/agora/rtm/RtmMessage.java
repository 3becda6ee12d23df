/* Stand-in for the Agora RTC/RTM SDK (io.agora, proprietary with native media, not served): only the members the app
   calls; no media or messaging service behind it. */
package io.agora.rtm;

public abstract class RtmMessage {
    public abstract String getText();

    public abstract void setText(String text);

    public abstract byte[] getRawMessage();

    public abstract void setRawMessage(byte[] rawMessage);

    public abstract void setRawMessage(byte[] rawMessage, String description);

    public abstract int getMessageType();

    public abstract long getServerReceivedTs();

    public abstract boolean isOfflineMessage();
}
