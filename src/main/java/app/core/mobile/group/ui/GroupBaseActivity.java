package app.core.mobile.group.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;

/** Base of the group screens: a BaseActivity whose title bar's back button (btnLeft, when the layout has one) goes back. */
public class GroupBaseActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View back = findViewById(R.id.btnLeft);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
