/*
 * Carries a list of image Uris, an int optMode and a video Uri across a Parcel. writeToParcel and
 * the Parcel constructor handle them in the same order, using writeValue and readValue for the
 * Uris and writeInt and readInt for optMode.
 */
package com.elnoren.mobile.group.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class JCameraResult implements Parcelable {

    private List<Uri> imageUris;
    private int optMode;
    private Uri videoUri;

    public List<Uri> getImageUris() {
        return imageUris;
    }

    public void setImageUris(List<Uri> imageUris) {
        this.imageUris = imageUris;
    }

    public int getOptMode() {
        return optMode;
    }

    public void setOptMode(int optMode) {
        this.optMode = optMode;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public JCameraResult() {
    }

    protected JCameraResult(Parcel in) {
        // readValue rebuilds the list as a general List, so the cast to List<Uri> is unchecked.
        // Each Uri element is restored through the class loader passed here, and a null list or
        // Uri written by writeValue reads back as null.
        imageUris = (List<Uri>) in.readValue(JCameraResult.class.getClassLoader());
        optMode = in.readInt();
        videoUri = (Uri) in.readValue(JCameraResult.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(imageUris);
        dest.writeInt(optMode);
        dest.writeValue(videoUri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JCameraResult> CREATOR = new Creator<JCameraResult>() {
        @Override
        public JCameraResult createFromParcel(Parcel in) {
            return new JCameraResult(in);
        }

        @Override
        public JCameraResult[] newArray(int size) {
            return new JCameraResult[size];
        }
    };
}
