/*
 * Shows a fixed placeholder card page by inflating the frag_blank_card layout, with no data,
 * arguments or loading of its own.
 */
package app.chapter.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

import app.base.BaseFragment;

public class BlankCardFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_blank_card, null);
    }
}
