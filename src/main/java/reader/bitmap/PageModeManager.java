/*
 * Builds the static list of page modes for the UI when the class first loads, looking up resource
 * ids by name through the app context. Two entries are added, mode 1 then mode 0, sharing the same
 * selected icons, which are also copied into the static selected-icon fields. If no context exists
 * at load time, pageModes stays null and the icon fields stay 0 until initPageModes is called
 * again.
 */
package reader.bitmap;

import android.content.Context;

import app.base.AppContext;
import app.base.ResourceUtils;
import app.core.reader.PageModeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面模式管理
 */
public final class PageModeManager {
	// UI中需要绘制的
	public static List<PageModeItem> pageModes = null;

	public static int selectedIconRes;

	public static int selectedNightIconRes;

	static {
		initPageModes();
	}

	public static List<PageModeItem> getPageModes() {
		return pageModes;
	}

	public static int getSelectedIconRes() {
		return selectedIconRes;
	}

	public static int getSelectedNightIconRes() {
		return selectedNightIconRes;
	}

	/**
	 * 初始化
	 */
	public static void initPageModes() {
		Context ctx = AppContext.getContext();
		if (ctx == null) {
			return;
		}
		pageModes = new ArrayList<>();
		PageModeItem item;
		item = new PageModeItem();
		int titRes = ResourceUtils.getResourceId(ctx, "string", "page_mode_txt_book");
		item.setTitleRes(titRes);
		item.setIconRes(ResourceUtils.getResourceId(ctx, "drawable", "pm_page"));
		item.setNightIconRes(ResourceUtils.getResourceId(ctx, "drawable", "pm_page"));
		item.setSelectedIconRes(ResourceUtils.getResourceId(ctx, "drawable", "pm_sel"));
		item.setSelectedNightIconRes(ResourceUtils.getResourceId(ctx, "drawable", "pm_sel_night"));
		item.setPageMode(1);
		pageModes.add(item);

		item = new PageModeItem();
		titRes = ResourceUtils.getResourceId(ctx, "string", "page_mode_txt_hor");
		item.setTitleRes(titRes);
		item.setIconRes(ResourceUtils.getResourceId(ctx, "drawable", "pm_hor"));
		item.setNightIconRes(ResourceUtils.getResourceId(ctx, "drawable", "pm_hor"));
		item.setSelectedIconRes(ResourceUtils.getResourceId(ctx, "drawable", "pm_sel"));
		item.setSelectedNightIconRes(ResourceUtils.getResourceId(ctx, "drawable", "pm_sel_night"));
		item.setPageMode(0);
		pageModes.add(item);

		selectedIconRes = ResourceUtils.getResourceId(ctx, "drawable", "pm_sel");
		selectedNightIconRes = ResourceUtils.getResourceId(ctx, "drawable", "pm_sel_night");
	}

	public static int indexOfPageMode(int value) {
		// A value not in the list falls back to index 0, so mode 1 maps to 0, mode 0 to 1, and
		// mode 5 to 0; pageModes must already be built.
		for (int i = 0; i < pageModes.size(); i++) {
			if (value == pageModes.get(i).getPageMode()) {
				return i;
			}
		}
		return 0;
	}
}
