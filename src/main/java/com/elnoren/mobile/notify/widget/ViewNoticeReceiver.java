/*
 * Shows two editable recipient lists stacked vertically: a main list, and below it a second list
 * set to type 1, which `moveReceiverItem` treats as the copy list. A divider follows each list.
 * `setupReceivers` must be called after construction to set titles, edit modes, click handling and
 * item callbacks. Those callbacks are forwarded to a single `ReceiverListener`. Items can be
 * dragged within a list or between the two lists; the geometry for this mixes positions inside the
 * layout with screen positions. Both lists share `keyboardHeight`, which a keyboard observer keeps
 * current, and it is used to work out scroll offsets so the focused input stays visible.
 */
package com.elnoren.mobile.notify.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import app.contacts.ContactsSync;
import app.core.util.KeyboardUtils;
import app.speech.ScreenUtils;

import java.util.ArrayList;

/**
 * 类描述：通知收件人控件
 */
public class ViewNoticeReceiver extends LinearLayout {

    /**
     * Main recipient list, added first (top). `moveReceiverItem` and `getItemPoint` treat it as
     * type 0.
     */
    public WordWrapViewReceiver leftReceiverView;
    /**
     * Copy recipient list, added below the first divider; `initViews` sets its type to 1.
     */
    public WordWrapViewReceiver rightReceiverView;
    public View firstDivider;          //分隔条（第一条，用于分隔收件人和抄送人）
    public View secondDivider;         //分隔条（第二条，位于抄送人下方）
    /**
     * Left/right margin of each list, in pixels (15dp). It is also added to child x positions so
     * they line up with this layout's frame.
     */
    public int sideMargin;             //控件的左右边距
    public int verticalMargin;         //控件的上下边距
    /**
     * May be null; every callback site checks it before use.
     */
    public ReceiverListener listener;
    public final Context context;

    /**
     * Last keyboard height reported by the observer in `initViews`; it stays 0 until the first
     * report.
     */
    public int keyboardHeight;         //键盘高度

    /**
     * Callbacks raised from this view. Removals in either list come out as `onPersonSelected` or
     * `onClazzSelected`, and `onScrollRequested` carries a signed pixel amount.
     */
    public interface ReceiverListener {
        void onModeChanged(boolean isMultiMode);

        void onPersonSelected(ContactPersonInfo contactPersonInfo);

        void onClazzSelected(Clazz clazz);

        void onClear();

        //滑动到指定位置
        void onScrollRequested(int offset);
    }

    public ViewNoticeReceiver(Context context) {
        this(context, null);
    }

    public void setReceiverListener(ReceiverListener listener) {
        this.listener = listener;
    }

    public ViewNoticeReceiver(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an `Activity`, because `initViews` casts it for the keyboard observer;
     * any other `Context` throws `ClassCastException`. `initViews` runs before `this.context` is
     * set, so it uses its parameter instead.
     */
    public ViewNoticeReceiver(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //竖向排列
        setOrientation(VERTICAL);
        initViews(context);
        this.context = context;
    }

    private void initViews(Context context) {
        // Converts both margins from dp to pixels once here; the list layout params and the
        // divider params below reuse them.
        sideMargin = ScreenUtils.dpToPx(context, 15f);
        verticalMargin = ScreenUtils.dpToPx(context, 6f);
        leftReceiverView = new WordWrapViewReceiver(context);
        rightReceiverView = new WordWrapViewReceiver(context);

        // One params object is shared by both lists, so they get identical margins.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = layoutParams.leftMargin = sideMargin;
        layoutParams.bottomMargin = layoutParams.topMargin = verticalMargin;

        firstDivider = new View(context);
        firstDivider.setBackgroundColor(Color.parseColor("#99ccff"));
        secondDivider = new View(context);
        secondDivider.setBackgroundColor(Color.parseColor("#99ccff"));

        // The dividers get side margins only, no vertical margin.
        LayoutParams dividerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);//分隔线高度为1px
        dividerLayoutParams.leftMargin = dividerLayoutParams.rightMargin = sideMargin;

        // The add order fixes the vertical stack: main list, divider, copy list, divider.
        // `setupReceivers` relies on this when it hides the copy list together with
        // `secondDivider`.
        addView(this.leftReceiverView, layoutParams);
        addView(firstDivider, dividerLayoutParams);
        addView(this.rightReceiverView, layoutParams);
        addView(secondDivider, dividerLayoutParams);

        //设置右边的类型为抄送
        rightReceiverView.setType(1);

        //进行键盘高度监听，实时更新keyboardHeight的值
        KeyboardUtils.observeKeyboard((Activity) context, (activity, isPopKeyboard, keyboardHeight) -> {
            this.keyboardHeight = keyboardHeight;
            return false;
        });
    }

    /**
     * Finishes a drag. `touchType` 0 means the drag started in the main list and any other value
     * means the copy list. `childIndex` is the dragged child's index in its list view, and data
     * index = `childIndex - 1`. Hit rects use x in this layout's frame and y in screen
     * coordinates, so `startX` and `startY` must follow the same convention.
     */
    public void moveReceiverItem(int startX, int startY, int touchType, int childIndex) {
        Rect leftViewRect = new Rect(leftReceiverView.getLeft(), getScreenY(leftReceiverView), leftReceiverView.getRight(), getScreenY(leftReceiverView) + leftReceiverView.getHeight());
        Rect rightViewRect = new Rect(rightReceiverView.getLeft(), getScreenY(rightReceiverView), rightReceiverView.getRight(), getScreenY(rightReceiverView) + rightReceiverView.getHeight());
        // One rect per selected item, taken from child i+1. Child 0 is never treated as an item,
        // so each data entry must have a matching child at the next index.
        Rect[] leftChildRectArray = new Rect[leftReceiverView.selPersonInfo.getSelDataInfo().size()];
        for (int i = 0; i < leftChildRectArray.length; i++) {
            View child = leftReceiverView.getChildAt(i + 1);
            // `getLeft` is relative to the list view, and adding `sideMargin` shifts it into this
            // layout's frame, matching `leftViewRect`.
            leftChildRectArray[i] = new Rect(child.getLeft() + sideMargin, getScreenY(child), child.getRight() + sideMargin, getScreenY(child) + child.getHeight());
        }
        Rect[] rightChildRectArray = new Rect[rightReceiverView.selPersonInfo.getSelDataInfo().size()];
        for (int i = 0; i < rightChildRectArray.length; i++) {
            View child = rightReceiverView.getChildAt(i + 1);
            rightChildRectArray[i] = new Rect(child.getLeft() + sideMargin, getScreenY(child), child.getRight() + sideMargin, getScreenY(child) + child.getHeight());
        }
        boolean containsLeftView = leftViewRect.contains(startX, startY);
        boolean containsRightView = rightViewRect.contains(startX, startY);
        // Returns -1 when the point hits no item; the first matching rect wins.
        int leftIndex = indexOfRect(leftChildRectArray, startX, startY);
        int rightIndex = indexOfRect(rightChildRectArray, startX, startY);
        if (touchType == 0) {
            // The input and the dragged child are made visible again before any move, whatever the
            // drop target is.
            leftReceiverView.inputView.setVisibility(View.VISIBLE);
            leftReceiverView.getChildAt(childIndex).setVisibility(VISIBLE);
            ArrayList<SelReceiverInfo> list = leftReceiverView.selPersonInfo.getSelDataInfo();
            //拖动到收件人区域
            if (containsLeftView) {
                // If the drop lands on an item, the entry is moved there. A drop on an empty part
                // of the list changes nothing.
                if (leftIndex != -1) {
                    SelReceiverInfo removeData = list.remove(childIndex - 1);//删除object
                    // The index is checked after the removal has shortened the list. Example: 4
                    // items, item at data 0 dropped on rect 3. After removal the size is 3, so 3 <
                    // 3 is false and the item is appended, ending up last.
                    if (leftIndex < list.size())
                        list.add(leftIndex, removeData);
                    else
                        list.add(removeData);
                    leftReceiverView.updateViews();
                }
            } else if (containsRightView) {//拖动到抄送人区域
                SelReceiverInfo removeReceiverInfo = list.get(childIndex - 1);
                Parcelable selectObject = removeReceiverInfo.getObj();
                //从to的selPersonInfo中移除
                leftReceiverView.selPersonInfo.removeItem(selectObject);
                leftReceiverView.updateViews();

                if (containsReceiver(removeReceiverInfo, rightReceiverView.selPersonInfo))
                    return;

                // If dropped on a copy item, the entry is inserted at that position; otherwise it
                // is appended. Either way the raw object is also registered through `addItem`, so
                // both the display list and the typed lists are updated.
                if (rightIndex != -1) {
                    rightReceiverView.selPersonInfo.getSelDataInfo().add(rightIndex, removeReceiverInfo);
                    rightReceiverView.selPersonInfo.addItem(selectObject);
                } else {
                    rightReceiverView.selPersonInfo.getSelDataInfo().add(removeReceiverInfo);
                    rightReceiverView.selPersonInfo.addItem(selectObject);
                }
                rightReceiverView.updateViews();
            }
        } else {
            //如果是抄送人列表下拖动
            rightReceiverView.inputView.setVisibility(View.VISIBLE);
            rightReceiverView.getChildAt(childIndex).setVisibility(VISIBLE);
            ArrayList<SelReceiverInfo> list = rightReceiverView.selPersonInfo.getSelDataInfo();
            //拖动到抄送人区域
            if (containsRightView) {
                // Reordering within the copy list uses the same remove-then-insert index check as
                // the main list.
                if (rightIndex != -1) {
                    SelReceiverInfo removeData = list.remove(childIndex - 1);//删除object
                    if (rightIndex < list.size())
                        list.add(rightIndex, removeData);
                    else
                        list.add(removeData);
                    rightReceiverView.updateViews();
                }
            } else if (containsLeftView) {//拖动到收件人区域
                SelReceiverInfo removeReceiverInfo = list.get(childIndex - 1);
                Parcelable selectObject = removeReceiverInfo.getObj();
                //从抄送的selPersonInfo中移除
                rightReceiverView.selPersonInfo.removeItem(selectObject);
                rightReceiverView.updateViews();
                if (containsReceiver(removeReceiverInfo, leftReceiverView.selPersonInfo))
                    return;

                if (leftIndex != -1) {
                    leftReceiverView.selPersonInfo.getSelDataInfo().add(leftIndex, removeReceiverInfo);
                    leftReceiverView.selPersonInfo.addItem(selectObject);
                } else {
                    leftReceiverView.selPersonInfo.getSelDataInfo().add(removeReceiverInfo);
                    leftReceiverView.selPersonInfo.addItem(selectObject);
                }
                leftReceiverView.updateViews();
            }
        }
    }

    /**
     * 如果receiverInfo属于selPersonInfo中的一项  则返回true
     */
    private boolean containsReceiver(SelReceiverInfo receiverInfo, SelPersonInfo selPersonInfo) {
        Parcelable personInfo = receiverInfo.getObj();
        if (personInfo instanceof ContactPersonInfo) {
            for (ContactPersonInfo info : selPersonInfo.list_person) {
                if (info.equals(personInfo))
                    return true;
            }
        } else if (personInfo instanceof Clazz) {
            for (Clazz clazz : selPersonInfo.list_clazz) {
                if (clazz.equals(personInfo))
                    return true;
            }
        } else if (personInfo instanceof AttChatGroup) {
            for (AttChatGroup info : selPersonInfo.list_chat_group) {
                if (info.equals(personInfo))
                    return true;
            }
        } else if (personInfo instanceof Group) {
            for (Group info : selPersonInfo.list_group) {
                if (info.equals(personInfo))
                    return true;
            }
        } else if (personInfo instanceof ContactsDepartmentInfo) {
            for (ContactsDepartmentInfo info : selPersonInfo.list_dept) {
                if (info.equals(personInfo))
                    return true;
            }
        }
        return false;
    }

    /**
     * Float coordinates are truncated to int before the test. A null array gives -1.
     */
    private int indexOfRect(Rect[] rectArray, float x, float y) {
        if (rectArray == null)
            return -1;
        for (int i = 0; i < rectArray.length; i++) {
            if (rectArray[i].contains((int) x, (int) y))
                return i;
        }
        return -1;
    }

    /**
     * Returns the centre of the child at `index` in the main list (type 0) or the copy list (any
     * other type). x is in this layout's frame. y is the screen y minus the status bar and a
     * further 48dp. Example at 3x density: view top 500, height 40, status bar 60 gives 500 - 60 -
     * 144 + 20 = 316.
     */
    public Point getItemPoint(int recipientViewType, int index) {
        Point point = new Point();
        if (recipientViewType == 0) {
            View view = leftReceiverView.getChildAt(index);
            point.x = view.getLeft() + sideMargin + view.getWidth() / 2;
            point.y = getScreenY(view) - ScreenUtils.getStatusBarHeight(getContext()) - ScreenUtils.dpToPx(getContext(), 48f) + view.getHeight() / 2;
        } else {
            View view = rightReceiverView.getChildAt(index);
            point.x = view.getLeft() + sideMargin + view.getWidth() / 2;
            point.y = getScreenY(view) - ScreenUtils.getStatusBarHeight(getContext()) - ScreenUtils.dpToPx(getContext(), 48f) + view.getHeight() / 2;
        }
        return point;
    }

    //获取控件在屏幕上的Y坐标
    private int getScreenY(View view) {
        // `getLocationOnScreen` fills [x, y], and only y is used.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * `readOnly` only turns off dragging. `isAllowDrag` set to true hides both add buttons and
     * turns off clicks, receiver changes and dragging on both lists, and with `hideCCView` it also
     * hides the copy list and its divider. Otherwise only the copy list's add button is hidden.
     * `isAllowDrag` also decides, in the click handlers, whether the input gets focus.
     */
    public void setupReceivers(boolean readOnly, boolean isAllowDrag, boolean hideCCView) {
        leftReceiverView.setTextStr(R.string.pcenter_message_Tosomeone_d);
        rightReceiverView.setTextStr(R.string.pcenter_message_Duplicate);
        if (readOnly) {
            leftReceiverView.setAllowDrag(false);
            rightReceiverView.setAllowDrag(false);

        }
        if (isAllowDrag) {
            leftReceiverView.addButton.setVisibility(GONE);
            leftReceiverView.setClickable(false);
            leftReceiverView.setCanChangeReceiver(false);
            leftReceiverView.setAllowDrag(false);

            rightReceiverView.addButton.setVisibility(GONE);
            rightReceiverView.setClickable(false);
            rightReceiverView.setCanChangeReceiver(false);
            rightReceiverView.setAllowDrag(false);
            if (hideCCView) {
                rightReceiverView.setVisibility(GONE);
                secondDivider.setVisibility(GONE);
            }
        } else {
            rightReceiverView.addButton.setVisibility(GONE);
        }
        // A tap moves focus to this list. Both lists are refreshed so only one shows as selected,
        // and then the input is focused and scrolled into view after a delay.
        leftReceiverView.setOnClickListener(v -> {
            rightReceiverView.setFocus(false);
            leftReceiverView.setFocus(true);
            rightReceiverView.refreshViews(false);
            leftReceiverView.refreshViews(true);
            //适当的延时可以让界面更流畅一些
            postDelayed(() -> {
                if (!isAllowDrag)
                    focusLeftInput();
            }, 100);

            //适当的延时可以让界面更流畅一些
            postDelayed(() -> {
                int[] location = new int[2];
                leftReceiverView.inputView.getLocationOnScreen(location);
                // `min` is the lowest input top still above the keyboard and a 48dp band. `max` is
                // the highest top still below the status bar, a 48dp band and the input's height.
                // Example: screen 2000, keyboard 800, 48dp = 144 gives min 1056, so an input at
                // 1200 asks to scroll by +144. A top above `max` gives a negative request.
                int min = ScreenUtils.getScreenHeightPixels(context) - keyboardHeight - ScreenUtils.dpToPx(context, 48f);
                int max = ScreenUtils.getStatusBarHeight(context) + ScreenUtils.dpToPx(context, 48f) + leftReceiverView.inputView.getMeasuredHeight();
                if (location[1] > min) {
                    if (listener != null)
                        listener.onScrollRequested(location[1] - min);
                } else if (location[1] < max) {
                    if (listener != null)
                        listener.onScrollRequested(location[1] - max);
                }
            }, 200);
        });
        // Same focus and scroll logic as the main list, applied to the copy list.
        rightReceiverView.setOnClickListener(v -> {
            leftReceiverView.setFocus(false);
            rightReceiverView.setFocus(true);
            leftReceiverView.refreshViews(false);
            rightReceiverView.refreshViews(true);
            //适当的延时可以让界面更流畅一些
            postDelayed(() -> {
                if (!isAllowDrag)
                    focusRightInput();
            }, 100);

            //适当的延时可以让界面更流畅一些
            postDelayed(() -> {
                int[] location = new int[2];
                rightReceiverView.inputView.getLocationOnScreen(location);
                int min = ScreenUtils.getScreenHeightPixels(context) - keyboardHeight - ScreenUtils.dpToPx(context, 48f);
                int max = ScreenUtils.getStatusBarHeight(context) + ScreenUtils.dpToPx(context, 48f) + rightReceiverView.inputView.getMeasuredHeight();
                if (location[1] > min) {
                    if (listener != null)
                        listener.onScrollRequested(location[1] - min);
                } else if (location[1] < max) {
                    if (listener != null)
                        listener.onScrollRequested(location[1] - max);
                }
            }, 200);
        });

        // When the input enters pop mode, requests a scroll equal to the input's screen top minus
        // the status bar and 73dp, plus half its height. The input's centre then sits near that
        // distance below the status bar.
        leftReceiverView.inputView.setOnPopStateChangeListener(isPopMode -> {
            if (isPopMode) {
                int[] location = new int[2];
                leftReceiverView.inputView.getLocationOnScreen(location);
                int measuredHeight = leftReceiverView.inputView.getMeasuredHeight();
                int requested = location[1] - ScreenUtils.getStatusBarHeight(context) - ScreenUtils.dpToPx(context, 73f) + measuredHeight / 2;
                if (listener != null)
                    listener.onScrollRequested(requested);
            }
        });
        rightReceiverView.inputView.setOnPopStateChangeListener(isPopMode -> {
            if (isPopMode) {
                int[] location = new int[2];
                rightReceiverView.inputView.getLocationOnScreen(location);
                int measuredHeight = rightReceiverView.inputView.getMeasuredHeight();
                int requested = location[1] - ScreenUtils.getStatusBarHeight(context) - ScreenUtils.dpToPx(context, 73f) + measuredHeight / 2;
                if (listener != null)
                    listener.onScrollRequested(requested);
            }
        });
        // Maps list events to listener calls. Removals are reported as `onPersonSelected` or
        // `onClazzSelected`. Add in the main list reports `onModeChanged(true)`, and any selection
        // change reports `onClear`.
        leftReceiverView.setItemListener(new WordWrapViewReceiver.ReceiverChangeListener() {

            @Override
            public void onPersonRemoved(ContactPersonInfo contactPersonInfo) {
                if (getReceiverListener(ViewNoticeReceiver.this) != null) {
                    getReceiverListener(ViewNoticeReceiver.this).onPersonSelected(contactPersonInfo);
                }

            }

            @Override
            public void onAddClick() {
                if (getReceiverListener(ViewNoticeReceiver.this) != null) {
                    getReceiverListener(ViewNoticeReceiver.this).onModeChanged(true);
                }
            }

            @Override
            public void onClazzRemoved(Clazz clazz) {
                if (getReceiverListener(ViewNoticeReceiver.this) != null) {
                    getReceiverListener(ViewNoticeReceiver.this).onClazzSelected(clazz);
                }
            }

            @Override
            public void onSelectionChanged() {
                if (getReceiverListener(ViewNoticeReceiver.this) != null) {
                    getReceiverListener(ViewNoticeReceiver.this).onClear();
                }
            }

        });

        // Same mapping for the copy list, except that its add click reports
        // `onModeChanged(false)`, which lets the listener tell which list asked to add.
        rightReceiverView.setItemListener(new WordWrapViewReceiver.ReceiverChangeListener() {
            @Override
            public void onClazzRemoved(Clazz clazz) {
                if (getReceiverListener(ViewNoticeReceiver.this) != null) {
                    getReceiverListener(ViewNoticeReceiver.this).onClazzSelected(clazz);
                }
            }

            @Override
            public void onAddClick() {
                if (getReceiverListener(ViewNoticeReceiver.this) != null) {
                    getReceiverListener(ViewNoticeReceiver.this).onModeChanged(false);
                }
            }

            @Override
            public void onPersonRemoved(ContactPersonInfo contactPersonInfo) {
                if (getReceiverListener(ViewNoticeReceiver.this) != null) {
                    getReceiverListener(ViewNoticeReceiver.this).onPersonSelected(contactPersonInfo);
                }
            }

            @Override
            public void onSelectionChanged() {
                if (getReceiverListener(ViewNoticeReceiver.this) != null) {
                    getReceiverListener(ViewNoticeReceiver.this).onClear();
                }
            }
        });
    }

    /**
     * Puts the cursor after the last character, shows the keyboard, then starts a contacts sync
     * with no callback.
     */
    private void focusRightInput() {
        rightReceiverView.inputView.requestFocus();
        rightReceiverView.inputView.setSelection(rightReceiverView.inputView.getText().length());
        KeyboardUtils.showKeyboard(rightReceiverView.inputView);
        ContactsSync.getInstance(context).syncWithCallback(null);
    }

    private void focusLeftInput() {
        leftReceiverView.inputView.requestFocus();
        leftReceiverView.inputView.setSelection(leftReceiverView.inputView.getText().length());
        KeyboardUtils.showKeyboard(leftReceiverView.inputView);
        ContactsSync.getInstance(context).syncWithCallback(null);
    }

    /**
     * Clears the selected look on both lists without changing their data.
     */
    public void resetSelection() {
        leftReceiverView.refreshViews(false);
        rightReceiverView.refreshViews(false);
    }

    /**
     * 设置left或right的中的列表数据
     */
    public void setPersonInfo(boolean left, SelPersonInfo selInfo) {
        // Replaces the chosen list's data and redraws it at once. Later drags edit this same
        // `SelPersonInfo` through `getSelDataInfo`, `addItem` and `removeItem`.
        if (left) {
            leftReceiverView.setSelPersonInfo(selInfo);
            leftReceiverView.updateViews();
        } else {
            rightReceiverView.setSelPersonInfo(selInfo);
            rightReceiverView.updateViews();
        }
    }

    /**
     * Returns the listener field as it stands, which may be null; the callers check for null
     * before use.
     */
    public static ReceiverListener getReceiverListener(ViewNoticeReceiver receiver) {
        return receiver.listener;
    }
}
