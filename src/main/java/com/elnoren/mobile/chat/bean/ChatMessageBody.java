/*
 * Packages one outgoing Hyphenate message body so it can travel in a Parcel. writeToParcel
 * flattens it to the type name plus one string: the image's local path or the text. Images also
 * get a send-original flag. The Parcel constructor builds a fresh body from these values, and any
 * type other than IMAGE comes back as a text body.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import java.io.File;

/**
 * One message to send into a new chat: its type and body (text, or the picture's file).
 */
public class ChatMessageBody implements Parcelable {
    private EMMessage.Type type;
    private EMMessageBody messageBody;

    public ChatMessageBody() {
    }

    protected ChatMessageBody(Parcel in) {
        // The type must have been written with name(). A null type fails in writeToParcel, and an
        // unknown name throws IllegalArgumentException here.
        type = EMMessage.Type.valueOf(in.readString());
        String value = in.readString();
        // The reader branches on type, while the writer branches on the body's class. An IMAGE
        // type must therefore carry an EMImageMessageBody, or the flag byte is read where none was
        // written.
        if (type == EMMessage.Type.IMAGE) {
            // new File(null) throws, so an image body needs a non-null local path.
            EMImageMessageBody image = new EMImageMessageBody(new File(value));
            image.setSendOriginalImage(in.readByte() != 0);
            messageBody = image;
        } else {
            messageBody = new EMTextMessageBody(value);
        }
    }

    public EMMessage.Type getType() {
        return type;
    }

    public void setType(EMMessage.Type type) {
        this.type = type;
    }

    public EMMessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(EMMessageBody messageBody) {
        this.messageBody = messageBody;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        if (messageBody instanceof EMImageMessageBody) {
            dest.writeString(((EMImageMessageBody) messageBody).getLocalUrl());
            dest.writeByte((byte) (((EMImageMessageBody) messageBody).isSendOriginalImage() ? 1 : 0));
        } else {
            // A body that is neither image nor text writes null and comes back as a text body
            // holding null.
            dest.writeString(messageBody instanceof EMTextMessageBody ? ((EMTextMessageBody) messageBody).getMessage() : null);
        }
    }

    public static final Creator<ChatMessageBody> CREATOR = new Creator<ChatMessageBody>() {
        @Override
        public ChatMessageBody createFromParcel(Parcel in) {
            return new ChatMessageBody(in);
        }

        @Override
        public ChatMessageBody[] newArray(int size) {
            return new ChatMessageBody[size];
        }
    };
}
