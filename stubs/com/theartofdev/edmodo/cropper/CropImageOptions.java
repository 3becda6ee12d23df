// Stand-in for the Android-Image-Cropper library (com.theartofdev.edmodo:android-image-cropper 2.7.x, not served):
// the crop options the app sets before starting the crop screen, passed in the intent as a Parcelable.
package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CropImageOptions implements Parcelable {

    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public boolean fixAspectRatio;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public CharSequence activityTitle = "";
    public Uri outputUri = Uri.EMPTY;
    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;
    public int outputCompressQuality = 90;
    public int outputRequestWidth;
    public int outputRequestHeight;
    public boolean allowRotation = true;
    public boolean allowFlipping = true;
    public int borderLineColor = 0xAAFFFFFF;
    public float borderCornerOffset = 5;
    public float borderCornerLength = 14;
    public int guidelinesColor = 0xAAFFFFFF;
    public float guidelinesThickness = 1;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        cropShape = CropImageView.CropShape.values()[in.readInt()];
        guidelines = CropImageView.Guidelines.values()[in.readInt()];
        fixAspectRatio = in.readByte() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        activityTitle = in.readString();
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        outputCompressFormat = Bitmap.CompressFormat.valueOf(in.readString());
        outputCompressQuality = in.readInt();
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        allowRotation = in.readByte() != 0;
        allowFlipping = in.readByte() != 0;
        borderLineColor = in.readInt();
        borderCornerOffset = in.readFloat();
        borderCornerLength = in.readFloat();
        guidelinesColor = in.readInt();
        guidelinesThickness = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cropShape.ordinal());
        dest.writeInt(guidelines.ordinal());
        dest.writeByte((byte) (fixAspectRatio ? 1 : 0));
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeString(activityTitle == null ? "" : activityTitle.toString());
        dest.writeParcelable(outputUri, flags);
        dest.writeString(outputCompressFormat.name());
        dest.writeInt(outputCompressQuality);
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeByte((byte) (allowRotation ? 1 : 0));
        dest.writeByte((byte) (allowFlipping ? 1 : 0));
        dest.writeInt(borderLineColor);
        dest.writeFloat(borderCornerOffset);
        dest.writeFloat(borderCornerLength);
        dest.writeInt(guidelinesColor);
        dest.writeFloat(guidelinesThickness);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Rejects inconsistent values, as the library does before the crop screen starts. */
    public void validate() {
        // This stub checks only four things, and checks the aspect ratio only when fixAspectRatio
        // is set. The library's validate rejects a ratio of zero or less whatever fixAspectRatio
        // is, and it also checks settings this stub lacks, such as the maximum zoom and the touch
        // radius.
        if (aspectRatioX <= 0 && fixAspectRatio) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        if (aspectRatioY <= 0 && fixAspectRatio) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        if (outputRequestWidth < 0 || outputRequestHeight < 0) {
            throw new IllegalArgumentException("Cannot set request width/height value to a number < 0 ");
        }
        if (outputCompressQuality < 0 || outputCompressQuality > 100) {
            throw new IllegalArgumentException("Cannot set quality value to a number outside 0-100");
        }
    }

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
