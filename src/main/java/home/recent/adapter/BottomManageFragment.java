/*
 * Supplies a plain view for a bottom management area: onCreateView inflates a fixed layout, and
 * onDestroyView only defers to the base class.
 */
package home.recent.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;

import com.elnoren.mobile.R;

public class BottomManageFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null parent means the layout root's own layout_ attributes are not applied.
        return inflater.inflate(R.layout.fragment_home_bottom_manage,null);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
