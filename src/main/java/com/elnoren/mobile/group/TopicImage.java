/*
 * Describes one image: an imgUrl with width and height, a litimg with its own litWidth and
 * litHeight, a local path, a position, a code, preview settings, an ImageObject and an
 * upload-original flag. Every field has a setter, and all twelve are carried through an Android
 * Parcel. The Parcel constructor and writeToParcel list the fields in one shared order. Instances
 * also travel inside the image lists of topics and replies.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import com.fanzhou.common.ImageObject;
import com.fanzhou.common.PreviewConfig;

public class TopicImage implements Parcelable {

    private String code;
    /**
     * config and imageObject are parceled with writeValue, so either may be null and both must be
     * types Parcel can write, or writeToParcel throws.
     */
    private PreviewConfig config;
    private int height;
    private ImageObject imageObject;
    private String imgUrl;
    private int litHeight;
    private int litWidth;
    private String litimg;
    private String localPath;
    private int position;
    private int width;
    /**
     * Parceled as a single byte, written as 1 for true and 0 for false.
     */
    private boolean uploadOriginal;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public void setImageObject(ImageObject imageObject) {
        this.imageObject = imageObject;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public ImageObject getImageObject() {
        return imageObject;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getLitHeight() {
        return litHeight;
    }

    public void setLitHeight(int litHeight) {
        this.litHeight = litHeight;
    }

    public int getLitWidth() {
        return litWidth;
    }

    public void setLitWidth(int litWidth) {
        this.litWidth = litWidth;
    }

    public String getLitimg() {
        return litimg;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public TopicImage() {
    }

    /**
     * Mirrors writeToParcel field by field. height is read before imgUrl and width last among the
     * ints, so reordering one side alone would put a value in the wrong field; for example, an
     * image 640 wide and 480 high could come back with 480 as its position.
     */
    protected TopicImage(Parcel in) {
        code = in.readString();
        config = (PreviewConfig) in.readValue(TopicImage.class.getClassLoader());
        height = in.readInt();
        imageObject = (ImageObject) in.readValue(TopicImage.class.getClassLoader());
        imgUrl = in.readString();
        litHeight = in.readInt();
        litWidth = in.readInt();
        litimg = in.readString();
        localPath = in.readString();
        position = in.readInt();
        width = in.readInt();
        // Any nonzero byte reads back as true, so 1 gives true and 0 gives false.
        uploadOriginal = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeValue(config);
        dest.writeInt(height);
        dest.writeValue(imageObject);
        dest.writeString(imgUrl);
        dest.writeInt(litHeight);
        dest.writeInt(litWidth);
        dest.writeString(litimg);
        dest.writeString(localPath);
        dest.writeInt(position);
        dest.writeInt(width);
        // Written last, after width, to match the final read in the Parcel constructor.
        dest.writeByte((byte) (uploadOriginal ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild TopicImage instances, including those nested in the img_data lists of
     * TopicBody and TopicReply, which parcel them through writeValue.
     */
    public static final Creator<TopicImage> CREATOR = new Creator<TopicImage>() {
        @Override
        public TopicImage createFromParcel(Parcel in) {
            return new TopicImage(in);
        }

        @Override
        public TopicImage[] newArray(int size) {
            return new TopicImage[size];
        }
    };

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        this.uploadOriginal = uploadOriginal;
    }
}
