/*
 * Shows the recipients picked for a notice as a wrapping row. The row holds a title label, one
 * chip for each entry in the shared SelPersonInfo, a "show all" link, an autocomplete input, a
 * clear-all chip and an add button. Entries are added by picking an autocomplete suggestion and
 * removed by backspace, by a chip's delete view or by clear-all. Each such change runs
 * updateViews, which rebuilds the chips, sets which controls are visible, requests layout and
 * tells the listener. onMeasure breaks the visible children into lines and stores each line's
 * height, and onLayout reuses those heights. refreshViews can cap the row at five lines, and a
 * long press on a chip posts a drag event through EventBus. setSelPersonInfo must be called before
 * any rebuild, key press or click.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.mobile.notify.ui.ContactsCompletionAdapter;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import app.net.http2.DisplayUtils;
import notice.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Child order is an invariant that updateViews relies on: index 0 is the title label, indices 1..N
 * are the N receiver chips, and the last four are the show-all link, input, clear-all chip and add
 * button.
 */
public class WordWrapViewReceiver extends ViewGroup implements AdapterView.OnItemClickListener {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_COMPACT = 1;
    public int itemPaddingHorizontal = 0;
    public int itemPaddingVertical = 0;
    /**
     * Left edge where every line starts, both for the first line and after each wrap.
     */
    public int baseX = 0;//每一行的起始位置
    /**
     * Used both as the horizontal gap between children and as the vertical gap between lines.
     */
    public int itemSpacing = 0;
    /**
     * Only MODE_NORMAL is handled by onMeasure and onLayout.
     */
    public int layoutMode = MODE_NORMAL;
    /**
     * 是否中止显示
     */
    public boolean truncated;
    /**
     * 中止的第几个View
     */
    public int truncateIndex;

    /**
     * Backspace at caret position 0 in this input removes the last selected receiver.
     */
    public ContactsCompletionInputView inputView;
    public View overflowView;
    public View addButton;
    public View showAllView;
    public SelPersonInfo selPersonInfo;
    public boolean focused;
    //每一行的行高
    public List<Integer> lineHeights = new ArrayList<>();
    public ReceiverChangeListener listener;
    public TextView nameText;
    public boolean canChangeReceiver = true;
    public boolean allowDrag = true;
    /**
     * Copied into the ImageInfo posted when a chip is dragged, so the receiver of the event can
     * tell which row it came from.
     */
    public int receiverType = 0;

    public WordWrapViewReceiver(Context context) {
        this(context, null);
    }

    public WordWrapViewReceiver(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated without attaching and then added as child 0, so it stays ahead of the chips
        // that updateViews inserts from index 1.
        View tv = LayoutInflater.from(context).inflate(R.layout.item_notice_receiver, this, false);
        nameText = (TextView) tv.findViewById(R.id.tv_name);
        nameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label moves the caret to the start of the input.
                inputView.setSelection(0);
            }
        });
        addView(tv);
        showAllView = createShowAllView();
        showAllView.setVisibility(View.GONE);
        addView(showAllView);
        inputView = new ContactsCompletionInputView(getContext());
        inputView.setOnItemClickListener(this);
        inputView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Only the key-down half of DEL counts, so a single key press removes at most
                    // one receiver.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && inputView.getSelectionEnd() == 0) {
                        List<SelReceiverInfo> data = selPersonInfo.getSelDataInfo();
                        if (data.size() > 0) {
                            // The last selected entry is the one removed, as with deleting the
                            // last token in a text field.
                            Parcelable parcelable = data.get(data.size() - 1).getObj();
                            selPersonInfo.removeItem(parcelable);
                            if (listener != null) {
                                // The listener hears about ContactPersonInfo and Clazz removals
                                // only, while groups, departments and chat groups are dropped from
                                // the selection silently.
                                if (parcelable instanceof ContactPersonInfo) {
                                    listener.onPersonRemoved((ContactPersonInfo) parcelable);
                                } else if (parcelable instanceof Clazz) {
                                    listener.onClazzRemoved((Clazz) parcelable);
                                }
                            }
                            updateViews();
                            inputView.requestFocus();
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so the input still does its own
                // handling.
                return false;
            }
        });
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(inputView, lp);
        // Added after the input and before the add button so that, in layout order, clear-all sits
        // between them.
        overflowView = createClearButton();
        overflowView.setVisibility(View.GONE);
        addView(overflowView);
        addButton = LayoutInflater.from(context).inflate(R.layout.item_notice_receiver_add, this, false);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddClick();
                    // Focus is requested only when a listener exists, so with no listener the
                    // button does nothing.
                    requestFocus();
                }
            }
        });
        addButton.setVisibility(View.GONE);
        addView(addButton);
    }

    private View createClearButton() {
        final ItemReceiver v = new ItemReceiver(getContext());
        //一键清除,删除按钮不显示
        v.deleteView.setVisibility(GONE);

        v.nameView.setText("一键清除");
        v.nameView.setTextColor(getResources().getColor(R.color.blue_0099ff));
        v.nameView.setBackgroundResource(R.drawable.bg_receiver_item_clear);
        // The cast requires nameView to be laid out inside a RelativeLayout, otherwise it throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.nameView.getLayoutParams();
        params.leftMargin = DisplayUtils.dp2px(getContext(), 9);

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are told about each removed person or class while the list is still
                // intact, and only then is the selection cleared in one step.
                for (int i = 0; i < selPersonInfo.getSelDataInfo().size(); i++) {
                    Parcelable parcelable = selPersonInfo.getSelDataInfo().get(i).getObj();
                    if (parcelable instanceof ContactPersonInfo) {
                        ContactPersonInfo person = (ContactPersonInfo) parcelable;
                        if (listener != null) {
                            listener.onPersonRemoved(person);
                        }
                    } else if (parcelable instanceof Clazz) {
                        Clazz clazz = (Clazz) parcelable;
                        if (listener != null) {
                            listener.onClazzRemoved(clazz);
                        }
                    }
                }
                selPersonInfo.clear();
                updateViews();
                inputView.requestFocus();
            }
        });
        return v;
    }

    private View createShowAllView() {
        TextView textView = new TextView(getContext());
        textView.setTextColor(getContext().getResources().getColor(R.color.blue_0099ff));
        // The single-argument setTextSize takes scaled pixels, so the link follows the user's font
        // scale.
        textView.setTextSize(14);
        textView.setText(getContext().getString(R.string.string_home_record_show));
        textView.setPadding(DisplayUtils.dp2px(getContext(), 5), 0, 0, 0);
        return textView;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Line heights are rebuilt on every pass, because the set of chips and their visibility
        // change between passes.
        lineHeights.clear();

        int totalH = 0;

        int x = baseX;
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();

        if (layoutMode == MODE_NORMAL) {
            int lineHeight = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // GONE and INVISIBLE children take no space, which is how updateViews hides the
                // fixed controls.
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                // When truncated, measuring stops after the last chip that fits, so the height
                // covers at most five lines.
                if (truncated && i > truncateIndex) {
                    break;
                }
                child.setPadding(itemPaddingHorizontal, itemPaddingVertical, itemPaddingHorizontal, itemPaddingVertical);
                // A spec of 0 is UNSPECIFIED, so each child takes its natural size whatever the
                // row width.
                child.measure(0, 0);
                int cw = child.getMeasuredWidth();
                int ch = child.getMeasuredHeight();
                x += (cw + itemSpacing);
                // For example, with w 300, x 250 and a child 60 wide plus spacing 10, x becomes
                // 320, so the child starts a new line at baseX + 60 and the finished line's height
                // is saved.
                if (x > w) {
                    x = baseX + cw;
                    lineHeights.add(lineHeight);
                    //添加子View之后超过行宽，行高重置
                    lineHeight = 0;
                }
                if (ch > lineHeight) {
                    lineHeight = ch;
                }
            }
            //可能没有超过行宽情况
            lineHeights.add(lineHeight);
        }
        for (Integer height : lineHeights) {
            totalH += height + itemSpacing;
        }
        // Takes off the spacing counted after the last line. For example, two lines of 40 with
        // spacing 10 give 40+10+40+10-10 = 90.
        totalH -= itemSpacing;
        setMeasuredDimension(w, totalH);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int realWidth = r - l;
        // x tracks the right edge of the child just placed, and each child is laid out ending at
        // x.
        int x = baseX;

        if (layoutMode == MODE_NORMAL) {
            int lineNum = 1;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                // On the first child past truncateIndex, the show-all link is placed after the
                // last shown chip on the current line and the rest of the children are skipped.
                if (truncated && i > truncateIndex) {
                    // Uses the size from measureTruncation, since onMeasure stops before reaching
                    // the show-all link.
                    int cw = showAllView.getMeasuredWidth();
                    int ch = showAllView.getMeasuredHeight();
                    x += (cw + itemSpacing);
                    int y = 0;
                    for (int index = 0; index < lineNum; index++) {
                        y += lineHeights.get(index);
                        if (index < lineNum - 1)
                            y += itemSpacing;
                    }
                    int childHeight = lineHeights.get(lineNum - 1);
                    int offset = (childHeight - ch) / 2;
                    showAllView.layout(x - cw, y - ch - offset, x, y - offset);

                    break;
                }
                int cw = child.getMeasuredWidth();
                int ch = child.getMeasuredHeight();
                // The first visible child gets no leading spacing. Later children get itemSpacing
                // before them.
                if (i == 0) {
                    x += cw;
                } else {
                    x += (cw + itemSpacing);
                }
                if (x > realWidth) {
                    x = baseX + cw;
                    lineNum++;
                }
                int y = 0;
                // y becomes the bottom of line lineNum: the heights of every line so far plus the
                // spacing between them.
                for (int index = 0; index < lineNum; index++) {
                    y += lineHeights.get(index);
                    if (index < lineNum - 1)
                        y += itemSpacing;
                }
                int childHeight = lineHeights.get(lineNum - 1);
                int offset = (childHeight - ch) / 2;
                if (child == addButton) {//加号按钮靠行尾对齐
                    // Moving x to the full width pins the add button to the right edge of its
                    // line.
                    if (x < realWidth) {
                        x = realWidth;
                    }
                }
                child.layout(x - cw, y - ch - offset, x, y - offset);
            }
        }
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
    }

    public void setSelPersonInfo(SelPersonInfo selPersonInfo) {
        this.selPersonInfo = selPersonInfo;
    }

    /**
     * Decides whether the row needs more than five lines and, if so, which child is the last one
     * shown. It reads getMeasuredWidth, so the view must already have been measured once.
     */
    private void measureTruncation() {
        truncated = false;

        int x = baseX;
        int w = getMeasuredWidth();
        int childCount = getChildCount();
        int lineNum = 1;//默认一行
        showAllView.measure(0, 0);
        int showAllWidth = showAllView.getMeasuredWidth();

        // Every child is counted, whatever its visibility, and measured with the same padding
        // onMeasure applies.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setPadding(itemPaddingHorizontal, itemPaddingVertical, itemPaddingHorizontal, itemPaddingVertical);
            child.measure(0, 0);
            int cw = child.getMeasuredWidth();
            int nextX = x + cw + itemSpacing;
            if (nextX > w) {
                // Truncation is set only when a child would wrap off line five, and selection size
                // >= i limits this to a child in the chip range 1..N.
                if (lineNum == 5 && selPersonInfo.getSelDataInfo().size() >= i) {
                    // If the show-all link would not fit after the last fitting child, one more
                    // chip is dropped. For example, with x 250, a link 60 wide, spacing 10 and w
                    // 300, 320 > 300 gives truncateIndex i-2.
                    if ((x + showAllWidth + itemSpacing) > w) {
                        truncateIndex = i - 2;
                    } else {
                        truncateIndex = i - 1;
                    }
                    truncated = true;
                }
                x = baseX + cw;
                lineNum++;
            } else {
                x = nextX;
            }
            // Once the sixth line is reached, later children cannot change the result.
            if (lineNum > 5) {
                break;
            }
        }
    }

    /**
     * Pass true to show every receiver, or false to cap the row at five lines with a show-all
     * link.
     */
    public void refreshViews(boolean noTruncation) {
        if (noTruncation) {
            truncated = false;
        } else {
            measureTruncation();
        }
        updateViews();
    }

    public void updateViews() {
        // remove receivers
        int childCount = getChildCount();
        // Removes indices childCount-5 down to 1, which are exactly the N chips between the label
        // and the four fixed controls. With no chips, childCount is 5 and nothing is removed.
        for (int i = childCount - 5; i > 0; i--) {
            removeViewAt(i);
        }
        // add receivers
        inputView.getText().clear();
        for (int i = 0; i < selPersonInfo.getSelDataInfo().size(); i++) {
            View v = createItemView(selPersonInfo.getSelDataInfo().get(i).getObj());
            // Inserting at i+1 keeps the chips in selection order after the label and in front of
            // the fixed controls.
            addView(v, i + 1);
        }

        if (truncated) {
            showAllView.setVisibility(View.VISIBLE);
        } else {
            showAllView.setVisibility(View.GONE);
        }
        // Editing controls appear only while the row is focused, editable and not truncated.
        // Clear-all also needs at least 10 selected receivers.
        if (!truncated && canChangeReceiver && focused) {
            inputView.setVisibility(View.VISIBLE);
        } else {
            inputView.setVisibility(View.GONE);
        }
        //一键清除按钮显示规则
        if (!truncated && canChangeReceiver && focused && selPersonInfo.getSelDataInfo().size() >= 10) {
            overflowView.setVisibility(View.VISIBLE);
        } else {
            overflowView.setVisibility(View.GONE);
        }
        if (!truncated && canChangeReceiver && focused) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
        // Visibility and the set of children have changed, so a new measure and layout pass is
        // needed.
        requestLayout();
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Placeholder rows from the suggestion adapter are not selectable.
        if (item instanceof ContactsCompletionAdapter.EmptyItem)
            return;
        // Only onSelectionChanged reaches the listener for additions, through updateViews.
        selPersonInfo.addItem(item);
        updateViews();
        inputView.requestFocus();
    }

    private View createItemView(final Parcelable parcelable) {
        final ItemReceiver v = new ItemReceiver(getContext());
        // The delete view starts hidden, so its click handler below runs only if that view is
        // shown.
        v.deleteView.setVisibility(GONE);

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!canChangeReceiver) {
                    return;
                }
                int count = selPersonInfo.getSelDataInfo().size();
                // Chips are at indices 1..count. Tapping a chip toggles its own selection and
                // deselects every other chip, so at most one is selected.
                for (int i = 0; i < count; i++) {
                    View childView = getChildAt(i + 1);
                    if (childView instanceof ItemReceiver) {
                        ItemReceiver receiver = (ItemReceiver) childView;
                        if (receiver != v) {
                            receiver.setSelected(false);
                        } else if (!v.isSelected()) {
                            receiver.setSelected(true);
                        } else {
                            receiver.setSelected(false);
                        }
                    }
                }
            }
        });
        v.setOnLongClickListener(dragListener);
        // The label text depends on which of the five handled types the entry is. Any other type
        // leaves the chip's name unset.
        if (parcelable instanceof Group) {
            Group g = (Group) parcelable;
            v.nameView.setText(g.getName());
        } else if (parcelable instanceof ContactPersonInfo) {
            ContactPersonInfo p = (ContactPersonInfo) parcelable;
            v.nameView.setText(p.getShowName(getContext()));
        } else if (parcelable instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo p = (ContactsDepartmentInfo) parcelable;
            v.nameView.setText(p.getName());
        } else if (parcelable instanceof Clazz) {
            Clazz p = (Clazz) parcelable;
            v.nameView.setText(p.name);
        } else if (parcelable instanceof AttChatGroup) {
            AttChatGroup chatGroup = (AttChatGroup) parcelable;
            v.nameView.setText(chatGroup.getGroupName());
        }

        v.deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selPersonInfo.removeItem(parcelable);
                if (parcelable instanceof ContactPersonInfo) {
                    ContactPersonInfo person = (ContactPersonInfo) parcelable;
                    if (listener != null) {
                        listener.onPersonRemoved(person);
                    }
                } else if (parcelable instanceof Clazz) {
                    Clazz clazz = (Clazz) parcelable;
                    if (listener != null) {
                        listener.onClazzRemoved(clazz);
                    }
                }
                updateViews();
                inputView.requestFocus();
            }
        });
        return v;
    }

    /**
     * Long press clears the chip selection, snapshots the pressed chip and hides it, then posts an
     * ImageInfo carrying the snapshot, receiverType and the chip's child index. A chip for
     * selection entry k is at index k+1. Returning true consumes the long press.
     */
    public OnLongClickListener dragListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!allowDrag) {
                return false;
            }
            int count = selPersonInfo.getSelDataInfo().size();
            for (int i = 0; i < count; i++) {
                View childView = getChildAt(i + 1);
                if (childView instanceof ItemReceiver) {
                    ItemReceiver receiver = (ItemReceiver) childView;
                    receiver.setSelected(false);

                }
            }
            Bitmap bitmap = createViewBitmap(v);
            // INVISIBLE rather than GONE keeps the chip's space, so the row does not reflow while
            // it is dragged.
            v.setVisibility(View.INVISIBLE);
            int position = indexOfChild(v);
            ImageInfo info = new ImageInfo(getContext(), bitmap, receiverType, position);

            EventBus.getDefault().post(info);
            return true;
        }
    };

    public Bitmap createViewBitmap(View v) {
        if (v == null) {
            return null;
        }
        // Clears the pressed state first, so the snapshot does not show the long-press highlight.
        v.setPressed(false);
        v.setDrawingCacheEnabled(true);
        // The bitmap is made from the drawing cache before that cache is turned off.
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public void setItemListener(ReceiverChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a string resource id, which TextView resolves to the label text.
     */
    public void setTextStr(int nameStrValue) {
        nameText.setText(nameStrValue);
    }

    public void setAllowDrag(boolean allowDrag) {
        this.allowDrag = allowDrag;
    }

    public void setCanChangeReceiver(boolean canChangeReceiver) {
        this.canChangeReceiver = canChangeReceiver;
        // Turning editing off hides the input at once. Turning it back on shows nothing until the
        // next updateViews.
        if (!canChangeReceiver) {
            inputView.setVisibility(View.GONE);
            setFocusable(false);
            setClickable(false);
        }
    }

    public void setType(int type) {
        this.receiverType = type;
    }

    /**
     * onSelectionChanged fires after every rebuild. The two removal callbacks fire only for
     * ContactPersonInfo and Clazz entries.
     */
    public interface ReceiverChangeListener {
        void onSelectionChanged();

        void onAddClick();

        void onClazzRemoved(Clazz clazz);

        void onPersonRemoved(ContactPersonInfo person);
    }
}
