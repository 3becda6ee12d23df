/*
 * Carries a context together with an EditingItemStatus as one object, keeping both references
 * exactly as given; its public fields also allow later replacement.
 */
package editor.holder;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;

public class EditingStatusHolder {
    public Context context;

    public EditingStatusHolder(Context context, EditingItemStatus status) {
        this.context = context;
        this.status = status;
    }

    public EditingItemStatus status;

    public Context getContext() {
        return context;
    }

    public EditingItemStatus getStatus() {
        return status;
    }
}
