package lib.app.chat.message.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * A smiley in chat text: its picture drawn in place of its text, aligned with the baseline.
 */
public class SmileImageSpan extends ImageSpan {

    public SmileImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap, ALIGN_BASELINE);
    }

    public SmileImageSpan(Context context, int resourceId) {
        super(context, resourceId, ALIGN_BASELINE);
    }
}
