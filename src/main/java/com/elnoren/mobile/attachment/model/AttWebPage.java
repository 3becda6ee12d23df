/*
 * Carries a web page attachment as a Parcelable. writeToParcel writes six strings, three ints and
 * then the nested SourceConfig through writeValue, and the protected constructor, reached through
 * CREATOR, reads them back in that same sequence. SourceConfig is the only nested value, so it is
 * the only read that uses a class loader.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.SourceConfig;

/**
 * A web page shared as an attachment: its address, title, logo and summary, how it is shown (toolbar type, content shown or not, resource type) and where it comes from.
 */
public class AttWebPage implements Parcelable {
    private String url;
    private String title;
    private String logo;
    private String content;
    private String chapter;
    private String extract;
    /**
     * showContent, toolbarType and resType are ints stored as given; this class checks no range
     * for them.
     */
    private int showContent;
    private int toolbarType;
    private int resType;
    private SourceConfig sourceConfig;

    public AttWebPage() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getExtract() {
        return extract;
    }

    public void setExtract(String extract) {
        this.extract = extract;
    }

    public int getShowContent() {
        return showContent;
    }

    public void setShowContent(int showContent) {
        this.showContent = showContent;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    /**
     * Reads url, title, logo, content, chapter, extract, showContent, toolbarType, resType and
     * sourceConfig, the order writeToParcel writes them; the Parcel holds no field names to catch
     * a mismatch.
     */
    protected AttWebPage(Parcel in) {
        url = in.readString();
        title = in.readString();
        logo = in.readString();
        content = in.readString();
        chapter = in.readString();
        extract = in.readString();
        showContent = in.readInt();
        toolbarType = in.readInt();
        resType = in.readInt();
        // The class loader lets readValue find SourceConfig; this cast fails at runtime if the
        // value at this position was written as another type.
        sourceConfig = (SourceConfig) in.readValue(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(logo);
        dest.writeString(content);
        dest.writeString(chapter);
        dest.writeString(extract);
        dest.writeInt(showContent);
        dest.writeInt(toolbarType);
        dest.writeInt(resType);
        // writeValue needs SourceConfig to be a type the Parcel can flatten, such as Parcelable or
        // Serializable, or this call throws.
        dest.writeValue(sourceConfig);
    }

    /**
     * Found by the platform under the name CREATOR when a page is unmarshalled.
     */
    public static final Creator<AttWebPage> CREATOR = new Creator<AttWebPage>() {
        @Override
        public AttWebPage createFromParcel(Parcel in) {
            return new AttWebPage(in);
        }

        @Override
        public AttWebPage[] newArray(int size) {
            return new AttWebPage[size];
        }
    };
}
