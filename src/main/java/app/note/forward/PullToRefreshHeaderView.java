/*
 * Shows a pull-to-refresh header made of a tip text, an arrow image and a progress bar, and
 * switches it between the pull, release and loading states. createHeaderView inflates the layout
 * once and binds the three child views, so it must run before showLoading, showRelease, hideArrow
 * or resetHeader, which all use those views. The arrow turns with two 180-degree rotations about
 * its centre: showRelease flips it up and resetHeader flips it back. The three labels can be
 * replaced through the setters and are read again at each state change.
 */
package app.note.forward;

import android.content.Context;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class PullToRefreshHeaderView extends PullToRefreshBaseHeader {
    public TextView tipsText;
    public ImageView arrowImage;
    public ProgressBar progressBar;

    public String pullLabel;
    public String releaseLabel;
    public String loadingLabel;

    public RotateAnimation flipUpAnimation;//反转动画
    public RotateAnimation flipDownAnimation;//反转回来动画 

    public PullToRefreshHeaderView(Context context, boolean isReturnHeight) {
        super(context, isReturnHeight);

        pullLabel = "下拉刷新";
        releaseLabel = "释放更新";
        loadingLabel = "加载中...";

        initAnimations();
    }

    /**
     * Both rotations pivot at half the arrow's own width and height and fill after, so once
     * flipped up the arrow stays at -180 degrees until the down rotation brings it back to 0.
     */
    private void initAnimations() {
        //初始化动画  
        flipUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setDuration(150);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        
        flipDownAnimation.setFillAfter(true);
    }

    /**
     * A new label only appears at the next state change or header creation; text already on screen
     * is left as it is.
     */
    public void setPullLabel(String label) {
        pullLabel = label;
    }

    public void setLoadingLabel(String label) {
        loadingLabel = label;
    }

    public void setReleaseLabel(String label) {
        releaseLabel = label;
    }

    @Override
    public void showLoading() {
        tipsText.setText(loadingLabel);

        // Clearing the animation removes the kept fill-after rotation, so the arrow does not
        // reappear upside down when it is shown again.
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRelease() {
        tipsText.setText(releaseLabel);

        progressBar.setVisibility(View.GONE);
        arrowImage.setVisibility(View.VISIBLE);

        arrowImage.startAnimation(flipUpAnimation);
    }

    @Override
    public View createHeaderView() {
        // The header is inflated only once and cached in the inherited headerView field; later
        // calls return the same instance.
        if (headerView == null) {
            headerView = View.inflate(context, R.layout.pull_to_refresh_header1, null);
            headerView.setBackgroundColor(0x00000000);
            // A value of -1 means no resource; customBackgroundRes is applied second, so it wins
            // when both are set.
            if (headerBackgroundRes != -1) {
                headerView.setBackgroundResource(headerBackgroundRes);
            }
            if (customBackgroundRes != -1) {
                headerView.setBackgroundResource(customBackgroundRes);
            }

            tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
            arrowImage = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
            progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);

            tipsText.setText(pullLabel);
        }

        return headerView;
    }



    @Override
    public void hideArrow() {
        arrowImage.setVisibility(View.GONE);
    }

    @Override
    public void resetHeader() {
        tipsText.setText(pullLabel);

        progressBar.setVisibility(View.GONE);
        arrowImage.setVisibility(View.VISIBLE);
        
        // The duration of the flip-back rotation is set here, before each start, because
        // initAnimations gives it none.
        flipDownAnimation.setDuration(150);
        arrowImage.startAnimation(flipDownAnimation);
    }

	/**
	 * Scroll and completion callbacks do nothing here; the header only changes through the state
	 * methods above.
	 */
	@Override
	public void onScroll(float deltaY, int scrollY) {
	}

	@Override
	public void onRefreshComplete() {
	}
}
