package com.elnoren.imageeditlibrary.editimage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode.EditMode;

import java.util.EnumMap;
import java.util.Map;

import app.imageedit.lib.editimage.callback.EditToolHost;
import editimage.fragment.AddTextFragment;
import editimage.fragment.PaintFragment;

/**
 * The editor's tools, one fragment per edit mode, kept in one container over the image: switching shows the
 * mode's tool and hides the others. Modes without a tool of their own (crop, palette open their own screens;
 * stickers are not offered) have none.
 */
public class EditToolManager {

    private final EditImageActivity activity;
    private final int containerId;
    private final Map<EditMode, Fragment> tools = new EnumMap<>(EditMode.class);
    private Fragment current;

    public EditToolManager(EditImageActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    /** The mode's tool, created on first use; null for modes without one. */
    public Fragment getFragment(EditMode mode) {
        Fragment fragment = tools.get(mode);
        if (fragment == null) {
            switch (mode) {
                case TEXT:
                    fragment = AddTextFragment.createInstance(activity, activity.returnImageType);
                    break;
                case PAINT:
                    fragment = PaintFragment.createInstance(activity, false);
                    break;
                case MOSAIC:
                    fragment = PaintFragment.createInstance(activity, true);
                    break;
                default:
                    return null;
            }
            tools.put(mode, fragment);
        }
        return fragment;
    }

    /** Shows the given tool (adding it on first use) and hides the others; null hides them all. */
    public void showFragment(Fragment fragment) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment tool : tools.values()) {
            if (tool != fragment && tool.isAdded()) {
                ft.hide(tool);
            }
        }
        if (fragment != null) {
            if (!fragment.isAdded()) {
                ft.add(containerId, fragment);
            }
            ft.show(fragment);
        }
        ft.commitNowAllowingStateLoss();
        current = fragment;
        setFragmentVisibility(fragment, View.VISIBLE);
    }

    public void switchMode(EditMode mode) {
        showFragment(getFragment(mode));
    }

    public EditToolHost getCurrentTool() {
        return current instanceof EditToolHost ? (EditToolHost) current : null;
    }

    /** Shows (View.VISIBLE) or hides (View.GONE) a tool's view without changing the current tool. */
    public void setFragmentVisibility(Fragment fragment, int visibility) {
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setVisibility(visibility);
        }
    }

    /** Hides every tool; there is no current tool afterwards. */
    public void hideAll() {
        showFragment(null);
        for (Fragment tool : tools.values()) {
            setFragmentVisibility(tool, View.GONE);
        }
    }
}
