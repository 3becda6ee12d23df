/*
 * Declares the Java side of a native page library. Its native methods take paths, page indexes,
 * type flags and sizes, while the Java fields keep output size, zoom type and identity strings
 * behind plain getters and setters.
 */
package com.elnoren.util;

public class pdzParser {
	static {

        // Runs on first use of the class. A missing library fails class initialization with
        // UnsatisfiedLinkError, and later uses of the class then get NoClassDefFoundError.
        System.loadLibrary("pdfparser10");
    }
    /**
     * Nothing in this class resets these fields; each keeps the last value its setter wrote, and
     * is 0 or null until then.
     */
    public int m_nOutputWidth;
    public int m_nOutputHeight;
    public int m_nZoomType;
    public String m_strBindingInfo;
    public String m_strDid;
    public String m_strUserName;
    

    /**
     * Sizes arrive here as int arrays, while getSSAuth and SaveAsBmp take plain ints;
     * parsePdg1Buffer below uses arrays to return a size.
     */
    public native void StartPdf(String pdfPath, String bookID, String strDeviceMac, int[] iScrW, int[] iScrH, String strParamInfo);

    public native void EndPdf();

    public native String GetSpecifiedPage(int iPage, int iTypeFlag);

    public native String getPdgFileName(String pdfPath, int iW, int iH);

    public native String getMetaData();

    public native int[] getPageInfo();

    public native int preparePage(int iPageIndex, int iTypeFlag);

    public native int[] getPdgPageInfo(String pdgPath);

    public native String getCert(String strUserID, String strDeviceMac, String strSSNum, String strUserName);

    public native String getSSAuth(String strSSNum, int iScrW, int iScrH);

    public native void SetBookAuth(String strAuthInfo);

    public native int getPdfPageNum();

    public native String getInFileName(int iTag, int iType);

    public native int getNumberInFile(int iTag, int iType);

    public native byte[] SaveAsBmp(int iW, int iH, String bmpPath);

    /**
     * Decodes one page of a pdz file with the book key into image bytes at the output size;
     * null when the key does not open it.
     */
    public native byte[] parsePdzBuffer(String pdzPath, String bookKey, int iPageIndex, int iTypeFlag, int iW, int iH);

    /**
     * Decodes one downloaded pdg page into image bytes; its width and height come back in iW and iH.
     */
    public native byte[] parsePdg1Buffer(String pdgPath, int iPageIndex, int iTypeFlag, int[] iW, int[] iH);

	public String getBindingInfo() {
        return m_strBindingInfo;
    }

    public String getDid() {
        return m_strDid;
    }

    public int getOutputHeight() {
        return m_nOutputHeight;
    }

    public int getOutputWidth() {
        return m_nOutputWidth;
    }

    public String getUserName() {
        return m_strUserName;
    }

    public int getZoomType() {
        return m_nZoomType;
    }

    public void setBindingInfo(String bindingInfo) {
        m_strBindingInfo = bindingInfo;
    }

    public void setDid(String did) {
        m_strDid = did;
    }

    public void setOutputHeight(int outputHeight) {
        m_nOutputHeight = outputHeight;
    }

    public void setOutputWidth(int outputWidth) {
        m_nOutputWidth = outputWidth;
    }

    public void setUserName(String userName) {
        m_strUserName = userName;
    }

    public void setZoomType(int zoomType) {
        m_nZoomType = zoomType;
    }

}
