/*
 * Describes a web page to show, as a value that can be passed through a Parcel: a url (about:blank
 * unless set), optional post fields, a title and an integer toolbar type that starts at 2. Callers
 * build one with the setters and then call open, or write it into a Parcel, where writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package com.elnoren.webkit;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.zendalin.hook.WebHookManager;

import java.util.HashMap;

public class WebLink implements Parcelable {
    
    public static final String URL_ABOUT_BLANK = "about:blank";
    
    public String               url          = URL_ABOUT_BLANK;
    public HashMap<String,String> postFields;
    public String               title;
    public int                  toolbarType  = 2;

    public WebLink() {
    }

    public HashMap<String,String> getPostFields() {
        return postFields;
    }

    public String getTitle() {
        return title;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public String getUrl() {
        return url;
    }
    
    // 打开这个网页
    public void open(Context context){
        // Delegates to whatever hook handler WebHookManager currently holds.
        WebHookManager.getInstance().getHookHandler().openLink(context, this);
    }

    public void setPostFields(HashMap<String,String> postFields) {
        this.postFields = postFields;
    }

    /**
     * The title, toolbar type and url setters return this so calls can be chained, as in new
     * WebLink().setUrl(u).setTitle(t); setPostFields returns nothing and cannot be chained.
     */
    public WebLink setTitle(String title) {
        this.title = title;
        return this;
    }

    public WebLink setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
        return this;
    }

    public WebLink setUrl(String url) {
        this.url = url;
        return this;
    }

    // -----------------------------------------Parcelable
    // 实现-----------------------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The Parcel constructor reads these four values back in exactly this order (string, map,
        // string, int); changing one side without the other shifts every later read.
        parcel.writeString(url);
        parcel.writeMap(postFields);
        parcel.writeString(title);
        parcel.writeInt(toolbarType);
    }

    public static final Parcelable.Creator<WebLink> CREATOR = new Parcelable.Creator<WebLink>() {
        @Override
        public WebLink createFromParcel(Parcel parcel) {
            return new WebLink(parcel);
        }

        @Override
        public WebLink[] newArray(int size) {
            return new WebLink[size];
        }
    };

    public WebLink(Parcel parcel) {
        url = parcel.readString();
        postFields = parcel.readHashMap(HashMap.class.getClassLoader());
        title = parcel.readString();
        toolbarType = parcel.readInt();
    }

	/**
	 * Sets the url explicitly even though a new instance already holds about:blank, so the result
	 * matches new WebLink() in every field.
	 */
	public static WebLink aboutBlank() {
		return new WebLink().setUrl(URL_ABOUT_BLANK);
	}
}
