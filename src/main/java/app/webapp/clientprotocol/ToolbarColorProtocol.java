/*
 * Applies toolbar background and title colours sent by the page as strings. Both are parsed with
 * Integer.decode, forced to full opacity and applied to the toolbar found in setContentView. The
 * bottom line is then styled according to toolbarSettings.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import app.chat.mediapick.BaseProtocol;
import app.util2.CommonUtils2;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.fanzhou.ui.WebClient;
import com.elnoren.mobile.R;

import org.json.JSONObject;

@Protocol(name = "CLIENT_TOOLBAR_COLOR")
public class ToolbarColorProtocol extends BaseProtocol {

    public WebToolbar toolbar;

    public ToolbarColorProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(final String params) {
        // Any failure inside, such as malformed JSON or a colour string Integer.decode rejects, is
        // handled by SafeRunner instead of propagating.
        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                JSONObject json = new JSONObject(params);
                String barBgColor = json.optString("barBgColor");//标题栏背景色
                String webTitleColor = json.optString("titleColor");//标题栏标题颜色

                // Both colours must be non-blank; if either is missing, neither is applied.
                if (!CommonUtils2.isNotBlank(webTitleColor) || !CommonUtils2.isNotBlank(barBgColor)) {
                    return;
                }
                // Integer.decode accepts forms such as "0x336699", "#336699" or plain decimal.
                int bgColor = Integer.decode(barBgColor);
                int titleColor = Integer.decode(webTitleColor);

                setBackgroundColor2(bgColor);
                setTitleColor(titleColor);
            }
        });
    }

    private void setTitleColor(int color) {
        // Keeps the low 24 bits and forces the alpha byte to FF; e.g. 0x336699 becomes 0xFF336699.
        int titleTextColor = (int) (0xFF000000 | (color % 0x100000000L));
        if (toolbar != null) {
            toolbar.setTitleColor(titleTextColor);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        toolbar = view.findViewById(R.id.title);
    }

    private void setBackgroundColor2(int backgroundColor) {
        int bgColor = (int) (0xFF000000 | (backgroundColor % 0x100000000L));
        if (toolbar != null) {
            toolbar.setBackgroundColor(bgColor);//设置标题栏背景色
            // With bottom line mode 1 the line is shown, grey (#FFEBEBEB) for a white background
            // and otherwise the background colour; any other mode hides it.
            if (toolbarSettings.getBottomLineMode() == 1) {
                //如果设置的颜色是：白色 WHITE 则默认设置为灰色
                if (bgColor == Color.WHITE || backgroundColor == 0xFFFFFF) {
                    toolbar.getBottomLine().setBackgroundColor(Color.parseColor("#FFEBEBEB"));
                } else {
                    toolbar.getBottomLine().setBackgroundColor(bgColor);//设置标题栏 底部划线颜色
                }
                //显示前端设置的标题栏 底部划线
                toolbar.getBottomLine().setVisibility(View.VISIBLE);
            } else {
                //隐藏前端设置的标题栏 底部划线
                toolbar.getBottomLine().setVisibility(View.GONE);
            }
        }
    }
}
