/* Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer, native capture and encoding; not served): only the members
   the app calls. */
package com.ksyun.media.streamer.util.gles;

/** The streamer's GL pipeline that filters run on. */
public class GLRender {
}
