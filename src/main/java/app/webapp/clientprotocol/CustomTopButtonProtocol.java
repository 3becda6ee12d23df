/*
 * Turns a JSON menu from the web page into a dropdown behind the native toolbar title. execute
 * parses the menu, numbers its children and picks the active one. It then pushes the menu text to
 * both the web client and the toolbar title, and, when show is 1, makes the title open a
 * SpinnerDialog. A pick in the dialog goes through spinnerListener, which updates the same two
 * places and sends the child's option back to the page. setContentView must run before execute,
 * because the click listener is attached only when titleView was found.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.chat.mediapick.BaseProtocol;
import app.chat.mediapick.MenuHelper;
import app.net.http2.StringUtils3;
import app.topic.popup.SpinnerDialog;
import json.JsonParser;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.SpinnerMenu;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.fanzhou.ui.WebClient;
import com.elnoren.mobile.R;

import java.util.List;

//title下拉框选中协议
@Protocol(name = "CLIENT_CUSTOM_TOPBTN")
public class CustomTopButtonProtocol extends BaseProtocol {

    /**
     * Handed to the dialog in showSpinner and checked again in onActivityResult, so only results
     * for this code reach the dialog.
     */
    public static final int REQUEST_CODE = 44032;

    public View titleView;
    public WebToolbar toolbar;

    public SpinnerMenu spinnerMenu;
    public MenuHelper menuHelper;
    public SpinnerDialog spinnerDialog;

    /**
     * Kept across calls to execute and passed to each new dialog as the preselected item.
     */
    public SpinnerMenu.SpinnerChild selectedChild;
    public SpinnerDialog.SelectCallback<SpinnerMenu.SpinnerChild> spinnerListener = new SpinnerDialog.SelectCallback<SpinnerMenu.SpinnerChild>() {
        @Override
        public void onSelect(SpinnerMenu.SpinnerChild child) {
            // The dialog is closed before the null check, so a null pick still dismisses it.
            if (spinnerDialog != null) {
                spinnerDialog.dismiss();
            }
            if (child == null) {
                return;
            }
            selectedChild = child;
            //设置menu，通知前端页面
            notifyMenu(selectedChild.getMenu());
            //通知前端选择监听
            triggerJs(protocolName, child.getOption());
        }
    };
    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Resets the title icon to 0 when the dialog closes, replacing the 1 set when the
            // title was clicked.
            if (callback != null) {
                getFragment().toolbarHelper.setTitleIcon(0);
            }
        }
    };

    public CustomTopButtonProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            spinnerMenu = JsonParser.getInstance().fromJson(params, SpinnerMenu.class);
            if (spinnerMenu == null || spinnerMenu.getChildren() == null ||
                    spinnerMenu.getChildren().isEmpty()) {
                return;
            }
            initChildren();
            // On a first call with an out-of-range activeIndex nothing is shown; on later calls
            // the earlier selectedChild is kept and the method carries on.
            if (selectedChild == null) {
                return;
            }
            // Uses the menu's own active menu text, which need not equal selectedChild's menu.
            notifyMenu(spinnerMenu.getActiveMenu());
            if (callback != null) {
                if (spinnerMenu.getShow() == 1) {
                    getFragment().toolbarHelper.setTitleIcon(0);
                } else {
                    getFragment().toolbarHelper.setTitleIcon(-1);
                }
            }
            if (titleView != null && spinnerMenu.getShow() == 1) {
                // The listener reads the spinnerMenu field at click time, so later calls to
                // execute change what it shows without reattaching it.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            if (spinnerMenu.getShow() == 1) {
                                getFragment().toolbarHelper.setTitleIcon(1);
                            } else {
                                getFragment().toolbarHelper.setTitleIcon(-1);
                            }
                        }
                        showSpinner();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives every non-null child its list position as bId and its menu text as bName, then selects
     * the child at activeIndex; e.g. three children with activeIndex 1 get bIds 0, 1, 2, and the
     * second becomes selectedChild.
     */
    private void initChildren() {
        List<SpinnerMenu.SpinnerChild> children = spinnerMenu.getChildren();
        for (int i = 0; i < children.size(); i++) {
            SpinnerMenu.SpinnerChild child = children.get(i);
            if (child != null) {
                child.setbId(i);
                child.setbName(child.getMenu());
            }
        }
        int index = spinnerMenu.getActiveIndex();
        if (index >= 0 && index < children.size()) {
            selectedChild = children.get(spinnerMenu.getActiveIndex());
        }
    }

    private void showSpinner() {
        // A new dialog is built on every click from the current menu's children, search flag and
        // hint, so it reflects the latest execute call.
        spinnerDialog = new SpinnerDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        spinnerDialog.setSelectCallback(spinnerListener);
        spinnerDialog.setCanceledOnTouchOutside(true);
        spinnerDialog.setOnDismissListener(dismissListener);
        spinnerDialog.setItems(spinnerMenu.getChildren());
        spinnerDialog.setRequestCode(REQUEST_CODE);
        spinnerDialog.setSelectedItem(selectedChild);
        spinnerDialog.setSearchEnabled(spinnerMenu.getEnableSearchbar() == 1);
        spinnerDialog.setSearchHint(spinnerMenu.getSearchbarTipMsg());
        spinnerDialog.show();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Looked up by R.id.title inside the given view; without it titleView stays null and no
        // dropdown is wired.
        toolbar = view.findViewById(R.id.title);
        if (toolbar != null) {
            titleView = toolbar.getTitleView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (spinnerDialog != null) {
                spinnerDialog.handleResult(data);
            }
        }
    }

    private void notifyMenu(String menu) {
        //设置menu，通知前端页面
        if (client != null) {
            client.setMenu(menu);
        }
        //通知Native页面
        if (callback != null) {
            callback.setToolbarTitle(menu);
        }
    }

}
