/* Stand-in for the CXIM chat-room SDK (com.ndk.cxim, proprietary JNI, not served): an in-process IM that keeps
   chat-room messages in memory for the signed-in user; only the members the app calls. */
package com.ndk.cxim.messageBody;

public class CXIMTextMessageBody extends CXIMMessageBody {
    private String textContent;

    public CXIMTextMessageBody() {
    }

    public CXIMTextMessageBody(String textContent) {
        this.textContent = textContent;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    @Override
    public int GetMessageBodyType() {
        return BODY_TEXT;
    }
}
