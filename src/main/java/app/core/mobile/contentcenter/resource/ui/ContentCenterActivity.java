package app.core.mobile.contentcenter.resource.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.subscribemarket.ui.TabPagerAdapter;

/**
 * A market screen of the content centre: a title bar (title, back and a right button) over the
 * pages its subclass makes for its kind of resources.
 */
public abstract class ContentCenterActivity extends AppCompatActivity {

    public TextView titleView;
    public Button rightButton;
    public ViewPager viewPager;

    /** The pages of this market. */
    public abstract TabPagerAdapter<?> createAdapter(FragmentManager fm);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_center_market);
        injectViews();
        viewPager.setAdapter(createAdapter(getSupportFragmentManager()));
    }

    /** Finds the views; subclasses set the title and right button after calling this. */
    public void injectViews() {
        titleView = findViewById(R.id.tvMarketTitle);
        rightButton = findViewById(R.id.btnMarketRight);
        viewPager = findViewById(R.id.vpMarket);
        findViewById(R.id.btnMarketBack).setOnClickListener(v -> finish());
        rightButton.setOnClickListener(v -> finish());
    }
}
