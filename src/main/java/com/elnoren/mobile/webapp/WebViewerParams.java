/*
 * Carries the settings for opening a web page. These cover what to load (url with a webUrl
 * fallback, html, post data and fields, a request header and method), how to open it (loadType),
 * and many int or boolean switches for buttons, back behaviour, screen, caching and casting. The
 * int switches take the STATE_ and LOAD_TYPE_ constants declared at the top. Callers set fields
 * directly or through setters and pass the object as a Parcelable, so writeToParcel and the Parcel
 * constructor must keep one identical field order. Booleans travel as single bytes and postFields
 * as a serialized HashMap.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

public class WebViewerParams implements Parcelable {
    /**
     * 可以添加多种类型
     */
    public static final int STATE_UNUSE_CLIENT_TOOL = 0;                // 0为不使用客户端工具
    /**
     * The client-tool values are 0, 1 and 3; no constant is defined for 2.
     */
    public static final int STATE_USE_CLIENT_TOOL = 1;
    public static final int STATE_USE_CLIENT_TOOL_RED_PACKET = 3;


    public static final int STATE_UNSHOW_WEB_HOME_BTN = 0;
    public static final int STATE_SHOW_WEB_HOME_BTN = 1;


    /**
     * For the two front-page flags below, 0 means show and 1 means hide, the reverse of the
     * home-button pair above, so an int field left at 0 selects the show value.
     */
    public static final int STATE_UNSHOW_WEB_HOME_BTN_ON_FRONT_PAGE = 1;
    public static final int STATE_SHOW_WEB_HOME_BTN_ON_FRONT_PAGE = 0;


    public static final int STATE_UNSHOW_BACK_BTN_ON_FRONT_PAGE = 1;
    public static final int STATE_SHOW_BACK_BTN_ON_FRONT_PAGE = 0;


    public static final int STATE_SYSTEMT_BTN_BACK_FALSE = 1;             // 系统回退按钮不可回退
    public static final int STATE_SYSTEMT_BTN_BACK_TRUE = 0;              // 不设置则默认可回退


    public static final int STATE_UNSHOW_CLOSE_BTN_ON_FORWARD_PAGE = 0;    // 进入二级页面不显示右上角关闭按钮
    public static final int STATE_SHOW_CLOSE_BTN_ON_FORWARD_PAGE = 1;     // 进入二级页面显示右上角关闭按钮


    /**
     * A new object has loadType 0, which equals LOAD_TYPE_SELF, until another value is set.
     */
    public static final int LOAD_TYPE_SELF = 0;
    public static final int LOAD_TYPE_NEW_PAGE = 1;
    public static final int LOAD_TYPE_BROWSER = 2;
    public static final int LOAD_TYPE_VISIT_ADDRESS = 3;
    public static final int LOAD_TYPE_BOOKMARK_REMARKS = 4;

    /**
     * String fields start as empty strings for the no-argument constructor, but the Parcel
     * constructor stores whatever was written, so a field that was null before parceling is null
     * afterwards.
     */
    public String title = "";
    public String url = "";
    public String webUrl = "";
    public String imgUrl = "";
    public String content = "";
    public String postData = "";
    public String extraUrl = ""; //额外的url
    public int loadType;
    public int checkLogin;
    public int accountType;
    public boolean canPull;
    public int isOffline=0;
    public int fullScreenEnable;
    public String html="";//页面源码
    public int useClientTool;
    public int showWebHomeBtn;
    public boolean scalability=false;
    public String action;

    public int favoritesType;

    public int showBackBtnOnFrontPage;
    public int showWebHomeBtnOnFrontPage;
    public String homeAction;
    public String homeBroadcastAction;
    public int systemBtnCanBack;
    /**
     * Starts at 1, the value of STATE_SHOW_CLOSE_BTN_ON_FORWARD_PAGE, unlike the other int
     * switches, which start at 0.
     */
    public int showCloseBtnOnForwardPage = 1; //进入二级页面后是否显示标题栏右侧X按钮
    /**
     * toolbarType and cacheMode start at -1, not 0, so a fresh object reports -1 for them until
     * set.
     */
    public int toolbarType = -1;
    public boolean canLandscape = false;
    public int curriculumJSInsertFlag;
    public String extras;
    public int cacheMode = -1;
    public String referer;

    public int autoRotateFlag = 0;

    public int screenCastEnable;
    public int volumeEnable;
    /**
     * Null until set; it is parceled with writeSerializable and read back with a cast to
     * HashMap<String, String>, so the stored map must keep that type.
     */
    public HashMap<String, String> postFields;
    public String reqHeader; //请求头


    /**
     * Plain string stored as given; METHOD_TYPES names GET and POST, but this field is a String,
     * not the enum.
     */
    public String requestMethod;
    /**
     * http 请求的方式 GET POST
     */
    public enum METHOD_TYPES {
       GET,
       POST
    }

    /**
     * Keeps all field initialisers: empty strings, -1 for toolbarType and cacheMode, 1 for
     * showCloseBtnOnForwardPage.
     */
    public WebViewerParams() {
    }
    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }
    public String getReqHeader() {
        return reqHeader;
    }

    public void setReqHeader(String reqHeader) {
        this.reqHeader = reqHeader;
    }

    public int getAutoRotateFlag() {
        return autoRotateFlag;
    }

    public void setAutoRotateFlag(int autoRotateFlag) {
        this.autoRotateFlag = autoRotateFlag;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCanPull() {
        return canPull;
    }

    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Falls back to webUrl when url is null or empty and stores that value into url, so the call
     * changes state. With url "" and webUrl "w", it returns "w", and url stays "w" for later reads
     * and for writeToParcel. If url is empty and webUrl is null, both the result and url become
     * null.
     */
    public String getUrl() {
        if (TextUtils.isEmpty(url)) {
            url = webUrl;
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPostData() {
        return postData;
    }
    /**
     * Returns the stored map itself, which is null when never set.
     */
    public HashMap<String, String> getPostFields() {
        return postFields;
    }

    /**
     * Keeps the caller's map rather than a copy, so later edits by the caller show up here and in
     * the next writeToParcel.
     */
    public void setPostFields(HashMap<String, String> postFieldsMap) {
        this.postFields = postFieldsMap;
    }

    /**
     * 方法已经不使用。
     */
    @Deprecated
    public void setPostData(String postData) {
        this.postData = postData;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getCheckLogin() {
        return checkLogin;
    }

    public void setCheckLogin(int checkLogin) {
        this.checkLogin = checkLogin;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getFullScreenEnable() {
        return fullScreenEnable;
    }

    public void setFullScreenEnable(int fullScreenEnable) {
        this.fullScreenEnable = fullScreenEnable;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }


    public int getShowWebHomeBtn() {
        return showWebHomeBtn;
    }

    public void setShowWebHomeBtn(int showWebHomeBtn) {
        this.showWebHomeBtn = showWebHomeBtn;
    }

    public boolean isScalability() {
        return scalability;
    }

    public void setScalability(boolean scalability) {
        this.scalability = scalability;
    }

    public int getFavoritesType() {
        return favoritesType;
    }

    public void setFavoritesType(int favoritesType) {
        this.favoritesType = favoritesType;
    }

    public int getShowBackBtnOnFrontPage() {
        return showBackBtnOnFrontPage;
    }

    public void setShowBackBtnOnFrontPage(int showBackBtnOnFrontPage) {
        this.showBackBtnOnFrontPage = showBackBtnOnFrontPage;
    }

    public int getShowWebHomeBtnOnFrontPage() {
        return showWebHomeBtnOnFrontPage;
    }

    public void setShowWebHomeBtnOnFrontPage(int showWebHomeBtnOnFrontPage) {
        this.showWebHomeBtnOnFrontPage = showWebHomeBtnOnFrontPage;
    }

    public String getHomeAction() {
        return homeAction;
    }

    public void setHomeAction(String homeAction) {
        this.homeAction = homeAction;
    }

    public String getHomeBroadcastAction() {
        return homeBroadcastAction;
    }

    public void setHomeBroadcastAction(String homeBroadcastAction) {
        this.homeBroadcastAction = homeBroadcastAction;
    }

    public int getSystemBtnCanBack() {
        return systemBtnCanBack;
    }

    public void setSystemBtnCanBack(int systemBtnCanBack) {
        this.systemBtnCanBack = systemBtnCanBack;
    }

    public int getShowCloseBtnOnForwardPage() {
        return showCloseBtnOnForwardPage;
    }

    public void setShowCloseBtnOnForwardPage(int showCloseBtnOnForwardPage) {
        this.showCloseBtnOnForwardPage = showCloseBtnOnForwardPage;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public boolean isCanLandscape() {
        return canLandscape;
    }

    public void setCanLandscape(boolean canLandscape) {
        this.canLandscape = canLandscape;
    }

    public int getCurriculumJSInsertFlag() {
        return curriculumJSInsertFlag;
    }

    public void setCurriculumJSInsertFlag(int curriculumJSInsertFlag) {
        this.curriculumJSInsertFlag = curriculumJSInsertFlag;
    }

    public int getScreenCastEnable() {
        return screenCastEnable;
    }

    /**
     * Writes screenCastEnable, the value getScreenCastEnable returns.
     */
    public void setScreenCastControl(int screenCastEnable) {
        this.screenCastEnable = screenCastEnable;
    }

    public int getVolumeEnable() {
        return volumeEnable;
    }

    public void setVolumeEnable(int volumeEnable) {
        this.volumeEnable = volumeEnable;
    }
    /**
     * Parcelable entry point; createFromParcel delegates to the Parcel constructor, and newArray
     * allocates typed arrays.
     */
    public static final Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {
        @Override
        public WebViewerParams createFromParcel(Parcel in) {
            return new WebViewerParams(in);
        }

        @Override
        public WebViewerParams[] newArray(int size) {
            return new WebViewerParams[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes url and webUrl as stored, without the getUrl fallback, so an empty url stays
        // empty after the round trip unless getUrl ran earlier. This order is the wire format
        // shared with the Parcel constructor; new fields must be appended to both with matching
        // types.
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(webUrl);
        dest.writeString(imgUrl);
        dest.writeString(content);
        dest.writeString(postData);
        dest.writeString(extraUrl);
        dest.writeInt(loadType);
        dest.writeInt(checkLogin);
        dest.writeInt(accountType);
        // A boolean goes out as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte((byte) (canPull ? 1 : 0));
        dest.writeInt(isOffline);
        dest.writeInt(fullScreenEnable);
        dest.writeString(html);
        dest.writeInt(useClientTool);
        dest.writeInt(showWebHomeBtn);
        dest.writeByte((byte) (scalability ? 1 : 0));
        dest.writeString(action);
        dest.writeInt(favoritesType);
        dest.writeInt(showBackBtnOnFrontPage);
        dest.writeInt(showWebHomeBtnOnFrontPage);
        dest.writeString(homeAction);
        dest.writeString(homeBroadcastAction);
        dest.writeInt(systemBtnCanBack);
        dest.writeInt(showCloseBtnOnForwardPage);
        dest.writeInt(toolbarType);
        dest.writeByte((byte) (canLandscape ? 1 : 0));
        dest.writeInt(curriculumJSInsertFlag);
        dest.writeString(extras);
        dest.writeInt(cacheMode);
        dest.writeString(referer);
        dest.writeInt(autoRotateFlag);
        dest.writeInt(screenCastEnable);
        dest.writeInt(volumeEnable);
        // writeSerializable also accepts a null map, which reads back as null.
        dest.writeSerializable(postFields);
        dest.writeString(reqHeader);
        dest.writeString(requestMethod);

    }

    /**
     * The field initialisers run first, but every field is then overwritten in writeToParcel's
     * exact order. Defaults such as showCloseBtnOnForwardPage = 1 or cacheMode = -1 do not survive
     * parceling; the written values replace them.
     */
    public WebViewerParams(Parcel in) {
        title = in.readString();
        url = in.readString();
        webUrl = in.readString();
        imgUrl = in.readString();
        content = in.readString();
        postData = in.readString();
        extraUrl = in.readString();
        loadType = in.readInt();
        checkLogin = in.readInt();
        accountType = in.readInt();
        canPull = in.readByte() != 0;
        isOffline = in.readInt();
        fullScreenEnable = in.readInt();
        html = in.readString();
        useClientTool = in.readInt();
        showWebHomeBtn = in.readInt();
        scalability = in.readByte() != 0;
        action = in.readString();
        favoritesType = in.readInt();
        showBackBtnOnFrontPage = in.readInt();
        showWebHomeBtnOnFrontPage = in.readInt();
        homeAction = in.readString();
        homeBroadcastAction = in.readString();
        systemBtnCanBack = in.readInt();
        showCloseBtnOnForwardPage = in.readInt();
        toolbarType = in.readInt();
        canLandscape = in.readByte() != 0;
        curriculumJSInsertFlag = in.readInt();
        extras = in.readString();
        cacheMode = in.readInt();
        referer = in.readString();
        autoRotateFlag = in.readInt();
        screenCastEnable= in.readInt();
        volumeEnable = in.readInt();
        // readSerializable returns a Serializable, and the cast to HashMap relies on writeToParcel
        // having written postFields, which is declared as HashMap<String, String>.
        postFields= (HashMap<String, String>) in.readSerializable();
        reqHeader=in.readString();
        requestMethod=in.readString();
    }
}
