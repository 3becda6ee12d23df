/* Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer, native capture and encoding; not served): only the members
   the app calls. */
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

/** The streamer's current image filter: a filter, or a built-in one by number (0 = none). */
public class ImgTexFilterMgt {
    private ImgFilterBase filter;
    private int builtInType;

    public void setFilter(ImgFilterBase filter) {
        this.filter = filter;
        this.builtInType = -1;
    }

    public void setFilter(GLRender render, int type) {
        this.filter = null;
        this.builtInType = type;
    }

    public ImgFilterBase getFilter() {
        return filter;
    }

    public int getBuiltInType() {
        return builtInType;
    }
}
