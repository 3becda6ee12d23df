/*
 * Wraps a WebToolbar with the page's WebViewerParams so that showing or hiding the toolbar also
 * sets the params' useClientTool to 1 or 0. setToolMode and setTitleVisible also write
 * useClientTool, while the title text, title arrow, title colour, translucency, bottom line and
 * close-button methods act on the toolbar alone.
 */
package app.web.toolbar;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;

import app.lifecycle.AppManager;
import app.util2.CommonUtils2;
import app.speech.ScreenUtils;
import app.core.mobile.theme.ThemeManager;

/**
 * 外层Toolbar的相关逻辑
 */

public class ToolbarController {

    public WebToolbar toolbar;
    public WebViewerParams params;

    public ToolbarController(WebToolbar toolbar, WebViewerParams params) {
        this.toolbar = toolbar;
        this.params = params;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            toolbar.setVisibility(View.VISIBLE);
            params.setUseClientTool(1);
        } else {
            toolbar.setVisibility(View.GONE);
            // Hiding resets the background by theme mode (0 uses titleBackground, any other mode
            // titleBackground_n), replacing any colour set by setTranslucent.
            if (ThemeManager.getMode() == 0) {
                toolbar.setBackgroundResource(R.color.titleBackground);
            } else {
                toolbar.setBackgroundResource(R.color.titleBackground_n);
            }
            params.setUseClientTool(0);
        }
    }

    public void setToolMode(int toolMode) {
        if (params != null) {
            params.setUseClientTool(toolMode);
        }
        // Any toolMode other than 1 hides the toolbar, and setVisible then overwrites
        // useClientTool: toolMode 2 is stored and then replaced by 0.
        setVisible(toolMode == 1);
    }

    public void setTitleVisible(boolean visible) {
        toolbar.getTitleView().setVisibility(visible ? View.VISIBLE : View.GONE);
        // Sets useClientTool to 1 even when the title is being hidden.
        params.setUseClientTool(1);
    }

    public void setTitle(String title) {
        // A null or empty title leaves the current title in place.
        if (CommonUtils2.isNotEmpty(title)) {
            toolbar.setTitle(title);
        }
    }

    public void setTitleIcon(int iconStyle) {
        // -1 removes the icon, 0 shows a down arrow, and any other value an up arrow, both arrows
        // with 8 dp padding.
        if (iconStyle == -1) {
            //不需要图标
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (iconStyle == 0) {
            //向下的箭头
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            toolbar.getTitleView().setCompoundDrawablePadding(ScreenUtils.dpToPx(AppManager.getInstance().getContext(), 8.0F));
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            toolbar.getTitleView().setCompoundDrawablePadding(ScreenUtils.dpToPx(AppManager.getInstance().getContext(), 8.0F));
        }

    }

    public void addToolbarView(View view, LinearLayout.LayoutParams params) {
        this.toolbar.addCustomView(view, params);
    }

    public void setTitleColor(int color) {
        toolbar.setTitleColor(color);
    }

    /** A translucent toolbar lets the page show through: no background and no bottom line. */
    public void setTranslucent(boolean translucent) {
        toolbar.setBackgroundColor(translucent ? Color.TRANSPARENT : Color.WHITE);
        toolbar.getBottomLine().setVisibility(translucent ? View.GONE : View.VISIBLE);
    }

    /** 1 while the toolbar shows its bottom line (the page's setting, see setTranslucent), else 0. */
    public int getBottomLineMode() {
        // Follows setTranslucent: translucent gives 0, opaque gives 1.
        return toolbar.getBottomLine().getVisibility() == View.VISIBLE ? 1 : 0;
    }

    /** With home-back, the toolbar offers the close button that leaves the web app at once. */
    public void setUseHomeBack(boolean useHomeBack) {
        // Hides the close button when home-back is off.
        toolbar.getLeftWebClose().setVisibility(useHomeBack ? View.VISIBLE : View.GONE);
    }
}
