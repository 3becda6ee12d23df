package topic.body;

import android.content.Context;

import com.elnoren.mobile.R;

/**
 * Names what the album picker chooses from, for its messages: pictures and videos (media type 0),
 * pictures (1) or videos (any other type), as the picker loads them.
 */
public class ChoosePictureVideoHelper {

    public static String getMediaTypeName(Context context, int chooseMediaType) {
        if (chooseMediaType == 0) {
            return context.getString(R.string.media_type_picture_or_video);
        } else if (chooseMediaType == 1) {
            return context.getString(R.string.media_type_picture);
        }
        return context.getString(R.string.media_type_video);
    }
}
