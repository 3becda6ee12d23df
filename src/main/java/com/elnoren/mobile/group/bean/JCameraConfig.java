/*
 * Holds the settings for a camera capture screen and carries them between Android components as a
 * Parcelable. Nested classes hold int constants for the record, result, capture and camera types,
 * and CutImageConfig holds a crop ratio and size that travels inside the parent's parcel. Two
 * builders fill an instance. Builder writes straight into one instance it holds.
 * JCameraConfigBuilder keeps its own copies of the values and copies them into a new instance when
 * build is called. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, or every later field is read from the wrong bytes.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class JCameraConfig implements Parcelable {
    public static final String TAG_CONFIG = "JCameraConfig";

    /**
     * Values meant for recordType; that field is a plain int, so nothing here checks that it holds
     * one of these.
     */
    public static class RecordType {
        //仅支持拍图片或视频(RecordType)
        public static final int first = 1;
        //仅支持拍图片或视频(RecordType)
        public static final int second = 2;
    }

    /**
     * Three consecutive codes, 257 to 259; no field of this class stores them.
     */
    public static class ResultType {
        //返回图片
        public static final int first = 257;

        //返回CamraConfig 定制化
        public static final int second = 258;

        //返回本地视频路径
        public static final int third = 259;
    }

    /**
     * Values for captureType, the field that Builder.setMode and JCameraConfigBuilder.captureType
     * write.
     */
    public static class CaptureType {
        //拍照和录制
        public static final int first = 0;
        //第二，录制
        public static final int second = 1;
    }

    /**
     * Values 0 and 1 meant for cameraId; a fresh config has cameraId 0, which equals first.
     */
    public static class CameraType {
        /*拍第一 设置后置摄像头***/
        public static final int first = 0;
        public static final int second = 1;
    }

    /**
     * Android finds this static field by name when unparceling. It delegates to the Parcel
     * constructor, so a new field must be added to both writeToParcel and that constructor.
     */
    public static final Creator<JCameraConfig> CREATOR = new Creator<JCameraConfig>() {
        @Override
        public JCameraConfig createFromParcel(Parcel source) {
            return new JCameraConfig(source);
        }

        @Override
        public JCameraConfig[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Parcel fills when it reads
            // typed arrays.
            return new JCameraConfig[size];
        }
    };

    //图片存储位置
    public String imageHome;
    //录象存储位置
    public String videoHome;
    //最大的图片张数（可以传home从不同位置读取）
    public int maxImage;
    //录象最大时间长度（秒）
    public int duration;
    //状态返回行为规则（部分返回）
    public int status;
    //是否压缩视频
    public boolean videoNeedCompress;
    //单条自定义信息
    public String singleOptMessage;
    //拍摄留存模式
    public int captureType;
    //裁减图片配置
    public CutImageConfig cutImageConfig;
    //拍摄视频时是否对图像处理
    public int recordType;
    //相机默认id
    public int cameraId;
    //是否可以编辑
    public boolean showEditButton = true;
    //拍照后压缩的比例
    public int captureQuality;
    //拍照后最大的预览图的宽度
    public int maxPreviewWith;
    // Whether captures are also saved to the album, whether several may be picked, and the caller's kind.
    public boolean saveToAlbum;
    public boolean multiSelect;
    public int fromType;


    public int getMaxPreviewWith() {
        return maxPreviewWith;
    }

    public void setMaxPreviewWith(int maxPreviewWith) {
        this.maxPreviewWith = maxPreviewWith;
    }


    public int getCaptureQuality() {
        return captureQuality;
    }

    public void setCaptureQuality(int captureQuality) {
        this.captureQuality = captureQuality;
    }

    public boolean isShowEditButton() {
        return showEditButton;
    }

    public void setShowEditButton(boolean showEditButton) {
        this.showEditButton = showEditButton;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Leaves every field at its declared default: strings and cutImageConfig null, ints 0,
     * booleans false except showEditButton, which is true.
     */
    public JCameraConfig() {


    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getSingleOptMessage() {
        return singleOptMessage;
    }

    public void setSingleOptMessage(String singleOptMessage) {
        this.singleOptMessage = singleOptMessage;
    }

    public int getCaptureType() {
        return captureType;
    }

    public void setCaptureType(int captureType) {
        this.captureType = captureType;
    }

    public boolean isVideoNeedCompress() {
        return videoNeedCompress;
    }

    public void setVideoNeedCompress(boolean videoNeedCompress) {
        this.videoNeedCompress = videoNeedCompress;
    }

    public int getMaxImage() {
        return maxImage;
    }

    public void setMaxImage(int maxImage) {
        this.maxImage = maxImage;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public CutImageConfig getCutImageConfig() {
        return cutImageConfig;
    }

    public void setCutImageConfig(CutImageConfig cutImageConfig) {
        this.cutImageConfig = cutImageConfig;
    }

    /**
     * 裁减
     */
    public static class CutImageConfig implements Parcelable {
        //放大比例X
        public int aspectX = 5;
        //放大比例Y
        public int aspectY = 3;
        //放大后最大尺寸(X,Y)
        public int maxPx = 1024;

        /**
         * Keeps the field defaults: a 5 by 3 ratio and a 1024 maximum size.
         */
        public CutImageConfig() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is aspectX, aspectY, maxPx, and the Parcel constructor below reads them in the
            // same order.
            dest.writeInt(this.aspectX);
            dest.writeInt(this.aspectY);
            dest.writeInt(this.maxPx);
        }

        public CutImageConfig(Parcel in) {
            // The values read replace the field defaults, so a parceled copy carries the sender's
            // numbers, not 5, 3 and 1024.
            this.aspectX = in.readInt();
            this.aspectY = in.readInt();
            this.maxPx = in.readInt();
        }

        /**
         * Used when JCameraConfig's Parcel constructor reads cutImageConfig through
         * readParcelable, which looks up this field on the class named in the parcel.
         */
        public static final Creator<CutImageConfig> CREATOR = new Creator<CutImageConfig>() {
            @Override
            public CutImageConfig createFromParcel(Parcel source) {
                return new CutImageConfig(source);
            }

            @Override
            public CutImageConfig[] newArray(int size) {
                return new CutImageConfig[size];
            }
        };
    }


    /**
     * Builds a config for the camera screen: features and button state set the capture/record
     * choice (status), the tip is shown when a disabled action is tried, mode and output mode pick
     * the capture and record types.
     */
    public static class Builder {
        /**
         * This single instance is created along with the builder, and every setter writes straight
         * into it. build returns this same object, so setter calls made after build still change a
         * config already handed out, and two build calls return the same instance. Fields without
         * a setter keep their defaults: captureQuality 0, showEditButton true, and both home paths
         * null.
         */
        private final JCameraConfig config = new JCameraConfig();

        public Builder setMode(int mode) {
            config.captureType = mode;
            return this;
        }

        public Builder setMediaMode(int mode) {
            // Alias of setMode. Both write captureType, so whichever is called last wins.
            return setMode(mode);
        }

        public Builder setFeatures(int features) {
            // The whole int is stored as given, with no check against the constants above.
            config.status = features;
            return this;
        }

        public Builder setButtonState(int state) {
            // Alias of setFeatures; both write status.
            return setFeatures(state);
        }

        public Builder setBusyTip(String tip) {
            config.singleOptMessage = tip;
            return this;
        }

        public Builder setButtonTip(String tip) {
            // Alias of setBusyTip; both write singleOptMessage.
            return setBusyTip(tip);
        }

        public Builder setOutputMode(int outputMode) {
            config.recordType = outputMode;
            return this;
        }

        /**
         * Writes maxImage; no bound is applied, so zero or negative counts are stored as they are.
         */
        public Builder setMaxCount(int maxCount) {
            config.maxImage = maxCount;
            return this;
        }

        public Builder setSaveToAlbum(boolean saveToAlbum) {
            config.saveToAlbum = saveToAlbum;
            return this;
        }

        public Builder setMultiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        public Builder setFromType(int fromType) {
            config.fromType = fromType;
            return this;
        }

        /**
         * Performs no validation and returns the held instance, not a copy.
         */
        public JCameraConfig build() {
            return config;
        }
    }

    /**
     * Keeps its own copy of twelve settings and creates the config only in build, so each build
     * returns a fresh instance. imageHome, videoHome, saveToAlbum, multiSelect and fromType are
     * not among the twelve, so a config built here has them at null, null, false, false and 0.
     */
    public static class JCameraConfigBuilder {
        public int maxImage;
        public int duration;
        public int status;
        public String singleOptMessage;
        public boolean videoNeedCompress;
        public int captureType;
        public CutImageConfig cutImageConfig;
        public int recordType;
        public int cameraId;
        public boolean showEditButton = true;
        /**
         * Starts at 100 here, while a config made by the plain constructor or by Builder starts at
         * 0.
         */
        public int captureQuality = 100;
        public int maxPreviewWith;

        public JCameraConfigBuilder singleOptMessage(String singleOptMessage) {
            this.singleOptMessage = singleOptMessage;
            return this;
        }


        public JCameraConfigBuilder captureQuality(int captureQuality) {
            this.captureQuality = captureQuality;
            return this;
        }


        public JCameraConfigBuilder captureType(int captureType) {
            this.captureType = captureType;
            return this;
        }

        public JCameraConfigBuilder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public JCameraConfigBuilder maxImage(int maxImage) {
            this.maxImage = maxImage;
            return this;
        }

        public JCameraConfigBuilder maxPreviewWith(int maxPreviewWith) {
            this.maxPreviewWith = maxPreviewWith;
            return this;
        }

        public JCameraConfigBuilder recordType(int recordType) {
            this.recordType = recordType;
            return this;
        }

        public JCameraConfigBuilder cameraId(int cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        public JCameraConfigBuilder cutImageConfig(CutImageConfig cutImageConfig) {
            this.cutImageConfig = cutImageConfig;
            return this;
        }

        public JCameraConfigBuilder videoNeedCompress(boolean videoNeedCompress) {
            this.videoNeedCompress = videoNeedCompress;
            return this;
        }

        public JCameraConfigBuilder status(int status) {
            this.status = status;
            return this;
        }

        public void showEditButton(boolean showEditButton) {
            this.showEditButton = showEditButton;
        }

        /**
         * Copies the twelve values through the setters into a new config. cutImageConfig is copied
         * as a reference, so the builder and every config it builds share one CutImageConfig
         * object, and changing it changes all of them.
         */
        public JCameraConfig build() {
            JCameraConfig jCameraConfig = new JCameraConfig();
            jCameraConfig.setMaxImage(maxImage);
            jCameraConfig.setDuration(duration);
            jCameraConfig.setStatus(status);
            jCameraConfig.setSingleOptMessage(singleOptMessage);
            jCameraConfig.setVideoNeedCompress(videoNeedCompress);
            jCameraConfig.setCaptureType(captureType);
            jCameraConfig.setCutImageConfig(cutImageConfig);
            jCameraConfig.setRecordType(recordType);
            jCameraConfig.setCameraId(cameraId);
            jCameraConfig.setShowEditButton(showEditButton);
            jCameraConfig.setCaptureQuality(captureQuality);
            jCameraConfig.setMaxPreviewWith(maxPreviewWith);
            return jCameraConfig;
        }

    }

    public String getImageHome() {
        return imageHome;
    }

    public void setImageHome(String imageHome) {
        this.imageHome = imageHome;
    }

    public String getVideoHome() {
        return videoHome;
    }

    public void setVideoHome(String videoHome) {
        this.videoHome = videoHome;
    }


    @Override
    public int describeContents() {
        // Returning 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: two strings, three ints, a byte, a string, an int, the nested parcelable,
        // two ints, a byte, two ints, two bytes and an int.
        dest.writeString(this.imageHome);
        dest.writeString(this.videoHome);
        dest.writeInt(this.maxImage);
        dest.writeInt(this.duration);
        dest.writeInt(this.status);
        // A boolean goes out as one byte, 1 or 0, and the constructor turns any nonzero byte back
        // into true.
        dest.writeByte(this.videoNeedCompress ? (byte) 1 : (byte) 0);
        dest.writeString(this.singleOptMessage);
        dest.writeInt(this.captureType);
        // writeParcelable writes the class name and then the content. When cutImageConfig is null
        // it writes a null marker instead, and readParcelable returns null for it.
        dest.writeParcelable(this.cutImageConfig, flags);
        dest.writeInt(this.recordType);
        dest.writeInt(this.cameraId);
        dest.writeByte(this.showEditButton ? (byte) 1 : (byte) 0);
        dest.writeInt(this.captureQuality);
        dest.writeInt(this.maxPreviewWith);
        // These three fields are written last, so the constructor must also read them last.
        dest.writeByte(this.saveToAlbum ? (byte) 1 : (byte) 0);
        dest.writeByte(this.multiSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.fromType);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two strings, three ints, a
     * byte, a string, an int, a nested parcelable, two ints, a byte, two ints, two bytes, an int.
     */
    public JCameraConfig(Parcel in) {
        this.showEditButton = true;
        this.imageHome = in.readString();
        this.videoHome = in.readString();
        this.maxImage = in.readInt();
        this.duration = in.readInt();
        this.status = in.readInt();
        this.videoNeedCompress = in.readByte() != 0;
        this.singleOptMessage = in.readString();
        this.captureType = in.readInt();
        // The class loader of CutImageConfig is used to load the class whose name writeParcelable
        // stored.
        this.cutImageConfig = in.readParcelable(CutImageConfig.class.getClassLoader());
        this.recordType = in.readInt();
        this.cameraId = in.readInt();
        this.showEditButton = in.readByte() != 0;
        this.captureQuality = in.readInt();
        this.maxPreviewWith = in.readInt();
        this.saveToAlbum = in.readByte() != 0;
        this.multiSelect = in.readByte() != 0;
        this.fromType = in.readInt();
    }


}
