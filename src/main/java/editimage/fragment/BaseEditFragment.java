/*
 * Base for the edit-tool fragments: holds the EditImageActivity that factory methods assign
 * directly, and reads the shared SaveMode whenever hidden state changes.
 */
package editimage.fragment;

import android.support.v4.app.Fragment;

import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;

public abstract class BaseEditFragment extends Fragment {

    public EditImageActivity editActivity;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        switch (SaveMode.getInstance().getMode()) {
            case PAINT:
                break;
        }
    }

}
