/*
 * A server response that adds a list of AuthoritySetting entries to the fields inherited from
 * CourseBaseResponse, and can be sent as a Parcelable. On writing, the superclass fields go first
 * and the list after them; the Parcel constructor reads them back in that same order.
 */
package com.elnoren.mobile.misavio;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.misavio.model.CourseBaseResponse;

import java.util.List;

public class CourseAuthorityResponse extends CourseBaseResponse implements Parcelable {

    public List<AuthoritySetting> data;

    public List<AuthoritySetting> getData() {
        return data;
    }

    public void setData(List<AuthoritySetting> data) {
        this.data = data;
    }

    public static final Parcelable.Creator<CourseAuthorityResponse> CREATOR = new Parcelable.Creator<CourseAuthorityResponse>() {
        @Override
        public CourseAuthorityResponse createFromParcel(Parcel source) {
            return new CourseAuthorityResponse(source);
        }

        @Override
        public CourseAuthorityResponse[] newArray(int size) {
            return new CourseAuthorityResponse[size];
        }
    };

    /**
     * super(in) has to run first because the superclass wrote its fields ahead of the list.
     * createTypedArrayList returns null when a null list was written, so data may be null after
     * unparcelling.
     */
    public CourseAuthorityResponse(Parcel in) {
        super(in);
        this.data = in.createTypedArrayList(AuthoritySetting.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.data);
    }


    @Override
    public int describeContents() {
        return 0;
    }
}
