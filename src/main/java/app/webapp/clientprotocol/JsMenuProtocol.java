/*
 * Takes a menu description string from web content and shows it as one of two right-hand toolbar
 * buttons, optionally with a drop-down list. execute passes the string to updateMenu, which parses
 * it into a MenuItem2 and sends position 0 to the second action slot and position 1 to the first.
 * bindMenuItem then fills that slot with a title or a loaded icon and wires its click. A click
 * either loads the item's action in the web client or builds a popup listing its sub-items, each
 * of which loads its own action. The toolbar views must be looked up, by the four-argument
 * constructor or by setContentView, before any menu is applied.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.toolbar.WebActionView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.fanzhou.ui.WebClient;
import com.elnoren.mobile.R;

import app.base.popup.PopupManager;
import app.net.http2.StringUtils2;
import app.capture.task.MenuItem2;
import app.chat.mediapick.BaseProtocol;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.protocol.webapp.ZhuantiTurnPageProtocol;
import app.resources.DownloadPaths;

import java.io.File;
import java.util.List;

@Protocol(name = "CLIENT_CUSTOM_MENU")
public class JsMenuProtocol extends BaseProtocol {
    /**
     * Rebuilt on every popup open, so the list click handler always dismisses the most recently
     * shown popup.
     */
    public PopupWindow menuPopup;

    /**
     * Placeholder inside an icon URL that loadMenuIcon replaces with the computed pixel size, e.g.
     * "origin" becomes "60_64".
     */
    public final String originToken = "origin";
    /**
     * Marks an icon path as relative to downloaded content, so it is rewritten to a local file
     * URL.
     */
    public final String chaptersToken = "chapters";

    /**
     * Bound to the main looper so the delayed re-enable of an icon view runs on the UI thread.
     */
    public Handler mainHandler;

    /**
     * Views of the two toolbar action slots, cached once so each menu update only changes
     * visibility, text and images.
     */
    public WebActionView rightWebAction;
    public TextView rightTitle;
    public ImageView rightIcon;

    public WebActionView rightWebAction2;
    public TextView rightTitle2;
    public ImageView rightIcon2;

    /**
     * Leaves the toolbar views unset; setContentView must run before updateMenu is called.
     */
    public JsMenuProtocol(Activity activity, WebClient client) {
        super(activity, client);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(String param) {
        updateMenu(param);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        WebToolbar toolbar = view.findViewById(R.id.title);
        rightWebAction2 = toolbar.getRightWebAction2();
        rightIcon2 = rightWebAction2.getIconView();
        rightTitle2 = rightWebAction2.getTitleView();

        rightWebAction = toolbar.getRightWebAction();
        rightIcon = rightWebAction.getIconView();
        rightTitle = rightWebAction.getTitleView();
    }

    /**
     * Looks up the same toolbar views as setContentView, so this form is ready for updateMenu at
     * once.
     */
    public JsMenuProtocol(Activity activity, View view, WebClient client, WebAppViewerFragment fragment) {
        super(activity, client);
        mainHandler = new Handler(Looper.getMainLooper());
        WebToolbar toolbar = view.findViewById(R.id.title);
        rightWebAction2 = toolbar.getRightWebAction2();
        rightIcon2 = rightWebAction2.getIconView();
        rightTitle2 = rightWebAction2.getTitleView();

        rightWebAction = toolbar.getRightWebAction();
        rightIcon = rightWebAction.getIconView();
        rightTitle = rightWebAction.getTitleView();

        this.activity = activity;
    }

    /**
     * Invalid input (parse returns null) changes nothing, and any position other than 0 or 1 is
     * ignored.
     */
    public void updateMenu(String result) {
        MenuItem2 item = MenuItem2.parse(result);
        if (item == null) return;
        // Position 0 drives the second action slot, not the first.
        if (item.getPosition() == 0) {
            // A visible value of 0 only hides the slot and leaves its old title, icon and listener
            // in place.
            if (item.getVisible() == 0) {
                rightWebAction2.setVisibility(View.GONE);
            } else {
                bindMenuItem(item, rightWebAction2, rightTitle2, rightIcon2);
            }
        } else if (item.getPosition() == 1) {
            if (item.getVisible() == 0) {
                rightWebAction.setVisibility(View.GONE);
            } else {
                bindMenuItem(item, rightWebAction, rightTitle, rightIcon);
            }
        }
    }

    private void bindMenuItem(MenuItem2 item, View itemView, TextView titleView, ImageView iconView) {
        // Shown first so a re-bound slot hidden by an earlier update comes back; the no-title,
        // no-icon branch hides it again.
        itemView.setVisibility(View.VISIBLE);
        // A title wins over an icon when both are given.
        if (!StringUtils2.isEmpty(item.getTitle())) {
            titleView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            titleView.setText(item.getTitle());
            // Removes any drawable left on the title view by earlier use, so only the text shows.
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); //清空图标
        } else if (!StringUtils3.isEmpty(item.getIcon())) {
            iconView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            loadMenuIcon(item, iconView);
        } else {
            //如果没有title和icon，则这个按钮不显示
            itemView.setVisibility(View.GONE);
            iconView.setImageResource(com.elnoren.mobile.R.drawable.icon_default_webapp);
        }
        // Clears the previous listener so a slot rebound without an action or sub-menu no longer
        // runs the old action.
        itemView.setOnClickListener(null);
        if (!StringUtils2.isEmpty(item.getAction()) || item.getMenus() != null && !item.getMenus().isEmpty()) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //防止快速点击
                    if (CommonUtils.isFastClick(v.hashCode() + "", 500L)) {
                        // Taps on the same view within 500 ms are dropped, keyed on the view's
                        // hash code.
                        return;
                    }

                    // Checked again at click time because the listener is attached when there is
                    // either an action or sub-items.
                    if (item.getMenus() == null || item.getMenus().isEmpty()) { // 若为空，直接跳转
                        client.loadUrl(item.getAction());
                    } else {
                        showMenuAt(item, itemView);
                    }
                }
            });
        }
    }

    private void showMenuAt(MenuItem2 item, View anchorView) {
        buildPopup(item);
        // Places the popup 5 dp from the right edge and 64 dp from the top of the anchor's window,
        // whichever slot was tapped.
        menuPopup.showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP, DisplayUtils.dp2px(activity, 5), DisplayUtils.dp2px(activity, 64));
        PopupManager.getInstance().add(menuPopup);
    }

    private void buildPopup(MenuItem2 item) {
        // Inflated without a parent because the view becomes the popup's own content.
        View settingsPW = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout.pw_custom_menu_js_protocal, null);
        // Fixed 108 dp width; height follows the number of sub-items.
        menuPopup = new PopupWindow(settingsPW,
                DisplayUtils.dp2px(activity, 108), LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) settingsPW.findViewById(com.elnoren.mobile.R.id.listView);
        MenuAdapter adapter = new MenuAdapter(item.getMenus());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //防止快速点击
                if (CommonUtils.isFastClick(view.hashCode() + "", 500L)) {
                    return;
                }

                // Looks up the tapped entry by position in the same list the adapter shows.
                MenuItem2 subItem = item.getMenus().get(position);
                menuPopup.dismiss();
                client.loadUrl(subItem.getAction());
            }
        });
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        // Position 0 (the second slot) gets a different popup background from position 1.
        if (item.getPosition() == 0) {
            menuPopup.setBackgroundDrawable(getActivity().getResources().getDrawable(com.fanzhou.R.drawable.bg_pw_menu2));
        } else {
            menuPopup.setBackgroundDrawable(getActivity().getResources().getDrawable(com.fanzhou.R.drawable.bg_popup_mid));
        }
        // Together with the background set above, lets a tap outside the popup close it; focusable
        // lets it take back-key presses.
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
    }

    /**
     * Lists the sub-menu items by title only; each row reuses a recycled view when the list offers
     * one.
     */
    public class MenuAdapter extends BaseAdapter {
        public List<MenuItem2> items;

        public MenuAdapter(List<MenuItem2> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so clicks are resolved by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout.group_popupwindow_item, null);
            }

            ((TextView) convertView.findViewById(com.elnoren.mobile.R.id.home_tv)).setText(items.get(position).getTitle());
            return convertView;
        }
    }

    /**
     * Sizes the icon view from the item's icon size and loads its image. The item's icon fields
     * are overwritten, so later reads see pixels and a rewritten path.
     */
    private void loadMenuIcon(MenuItem2 menu,ImageView icon)
    {
        try {
            // A disabled view means a load began less than 200 ms ago, so this call is skipped.
            if (!icon.isEnabled())
                return;

            int w = menu.getIconWidth(),h = menu.getIconHeight();

            //宽高为0时，默认24dp*24dp
            if (w == 0) w = 24;
            // A zero width or height means not given, and becomes 24 dp.
            if (h == 0) h = 24;

            // Adds padding to the dp size: width is w + 12 dp, height h + 16 dp capped at 48 dp.
            // For example, w = 0 and h = 40 give 36 dp by 48 dp, since 56 dp is over the cap.
            int width = DisplayUtils.dp2px(activity, w + 12);
            //最大高度48dp
            int height = Math.min(DisplayUtils.dp2px(activity, 48), DisplayUtils.dp2px(activity, h + 16));

            menu.setIconWidth(width);
            menu.setIconHeight(height);

            // Remote URLs with the size placeholder get the pixel size put in; other non-http
            // paths that contain "chapters" become file URLs; anything else is left as given.
            if (menu.getIcon().contains(originToken)) {
                menu.setIcon(menu.getIcon().replace(originToken, width + "_" + height));
            } else if (!menu.getIcon().startsWith("http://")){
                if (menu.getIcon().contains(chaptersToken)) {
                    // Without the local cache the whole path is appended to the download base.
                    // With it, only the text after "chapters" is kept and placed under the cache
                    // directory.
                    if (!ZhuantiTurnPageProtocol.useLocalCache) {
                        menu.setIcon("file://" + DownloadPaths.basePath + menu.getIcon());
                    } else {
                        int idx = menu.getIcon().indexOf(chaptersToken);
                        // If "chapters" were not found, idx would be -1 and the whole path would
                        // be kept.
                        String relative = menu.getIcon().substring(idx >= 0 ? idx + chaptersToken.length() : 0);
                        menu.setIcon( "file://" + DownloadPaths.cachePath + File.separator + relative);
                    }
                }
            }

            // The view is resized before loading so the image fits the computed box.
            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            // 重新设置
            layoutParams.width = width;
            layoutParams.height = height;
            icon.setLayoutParams(layoutParams);

            if (!ImageLoader2.isDestroyed(activity)) {
                // Disabled while loading so calls within the next 200 ms return early at the
                // isEnabled check.
                icon.setEnabled(false);
                ImageLoader2.loadImage(activity, menu.getIcon(), icon,0);
                // Re-enables the view after 200 ms unless the activity is already destroyed by
                // then.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ImageLoader2.isDestroyed(activity)) {
                            icon.setEnabled(true);
                        }
                    }
                }, 200);
            }
        } catch (Exception e) {
            // Any failure here, for example a missing icon value, is only logged and the slot
            // keeps its current image.
            e.printStackTrace();
        }
    }
}
