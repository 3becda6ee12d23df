/*
 * An RtmMessage that carries only a text string: both raw-byte setters ignore their input,
 * getRawMessage returns an empty array, and the type, offline flag and server timestamp are fixed
 * values.
 */
package app.gl.capture;

import io.agora.rtm.RtmMessage;

public class TextRtmMessage extends RtmMessage {

    private String text;

    @Override
    public void setRawMessage(byte[] rawMessage) {

    }

    @Override
    public void setRawMessage(byte[] rawMessage, String description) {

    }

    @Override
    public boolean isOfflineMessage() {
        return false;
    }

    @Override
    public long getServerReceivedTs() {
        return 0;
    }

    @Override
    public byte[] getRawMessage() {
        return new byte[0];
    }

    @Override
    public int getMessageType() {
        return 1;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

}
