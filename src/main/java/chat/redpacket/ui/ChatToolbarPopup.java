/*
 * Shows a horizontal toolbar of text buttons above an anchor view, with a pointer arrow, and pages
 * through the buttons five at a time with left and right arrows. Callers add buttons with addItem,
 * build the current page with refreshPage, then place the window with showAtAnchor, which measures
 * the content as laid out at that point. Arrow clicks change the page and rebuild the row. Each
 * button closes the popup before running its own click handler.
 */
package chat.redpacket.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

import app.net.http2.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatToolbarPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Buttons shown per page; refreshPage derives the page count and the slice bounds from this
     * value.
     */
    public static final int PAGE_SIZE = 5;

    /**
     * Every added button, in order; the same Button instances are moved into itemsLayout for
     * whichever page is showing.
     */
    private List<View> items = new ArrayList<>();
    private int page = 0;
    private View toolbarView;
    private ViewGroup contentLayout;
    private View arrowView;
    private ViewGroup itemsLayout;
    private ImageView leftArrow;
    private ImageView rightArrow;

    public ChatToolbarPopup(Context context) {
        // Created with no content and with focusable set to true; the inflated toolbar becomes the
        // content right after.
        super(null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        toolbarView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_for_chat, null);
        setContentView(toolbarView);
        contentLayout = toolbarView.findViewById(com.fanzhou.R.id.rlContent);
        arrowView = toolbarView.findViewById(R.id.vArrow);
        itemsLayout = toolbarView.findViewById(R.id.llItems);
        leftArrow = toolbarView.findViewById(R.id.ivLeftArrow);
        rightArrow = toolbarView.findViewById(R.id.ivRightArrow);
        buttonParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dividerParams = new ViewGroup.MarginLayoutParams(1, -1);
        itemPadding = DisplayUtils.dpToPx(context, 11.0F);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
    }

    /**
     * Layout params shared by every button and every one-pixel divider, plus the base 11dp
     * horizontal padding given to each button.
     */
    private ViewGroup.MarginLayoutParams buttonParams;
    private ViewGroup.MarginLayoutParams dividerParams;
    private int itemPadding;

    private void addDivider() {
        View divider = new View(getContentView().getContext());
        divider.setBackgroundColor(0xFFFFFFFF);
        itemsLayout.addView(divider, dividerParams);
    }

    /**
     * 在一个View上方显示
     */
    public void showAtAnchor(View anchor, boolean alignRight) {
        // Measures with unspecified specs to get the toolbar's natural size before it is shown, so
        // the buttons placed by refreshPage count toward that size.
        toolbarView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int layoutWidth = toolbarView.getMeasuredWidth();
        int layoutHeight = toolbarView.getMeasuredHeight();

        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        int screenWidth = DisplayUtils.getScreenWidth(anchor.getContext());
        int x = location[0];
        int arrowTrim = DisplayUtils.dpToPx(anchor.getContext(), 5.0F);

        // Centres the popup over the anchor, shifted by half of 5dp to the right or to the left.
        // At density 2, an anchor 100px wide, arrowTrim 10px and a layout 200px wide give
        // (100+10-200)/2 = -45 when aligned right and (100-10-200)/2 = -55 otherwise.
        int xOff = 0;
        if (alignRight) {
            xOff = (anchor.getWidth() + arrowTrim - layoutWidth) / 2;
        } else {
            xOff = (anchor.getWidth() - arrowTrim - layoutWidth) / 2;
        }

        // 调整箭头位置，置于空间的中上比较美观
        int popupLeft = (anchor.getWidth() - arrowTrim) / 2 - layoutWidth / 2 + x;
        // popupLeft is the popup's x in the window, the same offset added to the anchor's x: with
        // the numbers above and the anchor at x = 20 it is 20-55 = -35, or -25 when aligned right.
        if (alignRight) {
            popupLeft += arrowTrim;
        }

        // 测试箭头尺寸
        arrowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The arrow starts centred in the toolbar; a negative popupLeft is added to it, so -35
        // moves it 35px left, and a right-edge overflow of n px moves it n px right.
        int arrowoff = layoutWidth / 2 - arrowView.getMeasuredWidth() / 2;

        // 弹窗超出屏幕时，箭头随之偏移
        if (popupLeft < 0) {
            arrowoff += popupLeft;
        } else if (popupLeft + layoutWidth > screenWidth) {
            int overflow = popupLeft + layoutWidth - screenWidth;
            arrowoff += overflow;
        }
        // The layout params of vArrow are cast to margin params, so the arrow's parent layout must
        // supply that type.
        ViewGroup.LayoutParams arrowLayoutParams = arrowView.getLayoutParams();
        ((ViewGroup.MarginLayoutParams) arrowLayoutParams).leftMargin = arrowoff;

        int statusBarHeight = DisplayUtils.getStatusBarHeight(anchor.getContext());
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);

        // Space above the anchor and below the status bar; any shortfall against the toolbar
        // height plus 6dp becomes a negative yOffset, for example 250 - 280 - 12 = -42.
        int screenHeight = anchorLocation[1] - statusBarHeight;
        int yOffset = screenHeight - layoutHeight - DisplayUtils.dpToPx(anchor.getContext(), 6.0F);
        if (yOffset > 0) { // 上方空间足够时不偏移，否则向下偏移
            yOffset = 0;
        }

        // showAsDropDown places the window below the anchor, so subtracting the toolbar height,
        // the anchor height and 6dp lifts it above the anchor; subtracting a negative yOffset then
        // pushes it back down by the shortfall, 42px in the example.
        showAsDropDown(anchor, xOff, -layoutHeight - anchor.getHeight() - DisplayUtils.dpToPx(anchor.getContext(), 6.0F) - yOffset);
    }

    @Override
    public void onClick(View v) {
        // The arrows are visible only when a neighbouring page exists, which keeps page between 0
        // and the last page.
        if (v == leftArrow) {
            page--;
            refreshPage();
        } else if (v == rightArrow) {
            page++;
            refreshPage();
        }
    }

    /**
     * 添加item
     */
    public Button addItem(int strRes, final View.OnClickListener clickListener) {
        Button btn = new Button(getContentView().getContext());
        btn.setBackgroundColor(0x00000000);
        btn.setText(strRes);
        btn.setTextColor(0xFFFFFFFF);
        btn.setGravity(Gravity.CENTER);
        btn.setTextSize(14);
        btn.setMaxLines(1);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler runs after the popup closes; the isShowing check skips dismissing a
                // window that is already closed.
                if (isShowing()) {
                    dismiss();
                }
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        // The button is only stored here; it appears once refreshPage runs.
        items.add(btn);
        return btn;
    }

    /**
     * 刷新当前页面内容
     */
    public void refreshPage() {
        // The width measured on the first laid-out page is pinned as the content width so that
        // later pages keep the same popup width; before layout the width reads 0 and nothing is
        // pinned.
        int contentWidth = contentLayout.getWidth();
        if (contentWidth > 0) {
            ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            contentParams.width = contentWidth;
            contentLayout.setLayoutParams(contentParams);
        }

        // The old views are cleared first because each button can have only one parent and is
        // re-added below. For 12 items the page count is 11/5+1 = 3, and page 2 shows indexes 10
        // and 11.
        itemsLayout.removeAllViews();
        int totalPageCount = (items.size() - 1) / PAGE_SIZE + 1;

        int index = page * PAGE_SIZE;
        int end = Math.min(index + PAGE_SIZE, items.size());

        // Dividers go between buttons and beside a visible arrow, so none follows the last button
        // on the last page.
        if (page > 0) {
            leftArrow.setVisibility(View.VISIBLE);
            addDivider();
        } else {
            leftArrow.setVisibility(View.GONE);
        }

        for (int i = index; i < end; i++) {
            View vv = items.get(i);
            vv.setPadding(itemPadding, 0, itemPadding, 0);
            itemsLayout.addView(vv, buttonParams);
            if (i < end - 1) {
                addDivider();
            }
        }

        if (page < totalPageCount - 1) {
            addDivider();
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.GONE);
        }

        //翻页后保持宽度不变，动态改变item的padding
        if (page > 0 && contentWidth > 0) {
            // When a later page's natural width differs from the pinned width, the gap is spread
            // over the page's buttons and both sides of each: 300px pinned, 240px measured and 3
            // buttons give 60/3/2 = 10px of extra padding per side. A wider page gets a negative
            // addition.
            contentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int realSize = contentLayout.getMeasuredWidth();
            if (realSize != contentWidth) {
                int addSize = (contentWidth - realSize) / (end - index) / 2;
                for (int i = index; i < end; i++) {
                    View vv = items.get(i);
                    vv.setPadding(itemPadding + addSize, 0, itemPadding + addSize, 0);
                }
            }
        }
    }
}
