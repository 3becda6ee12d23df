/*
 * Shows a panel of rich-text formatting controls for the note editor and mirrors the editor's
 * current formatting in them. onCreateView inflates the layout, and initView looks up each icon,
 * gives it a drawable, puts the colour and font-size icons into index lists, syncs selection state
 * with refreshState and then wires click handlers. Each click only forwards a string resource id
 * to the PageChangeCallback set through setListener; the fragment applies no formatting itself.
 * The editing status held by the DraftManager singleton decides which icons show as selected,
 * while setHeight feeds containerHeight and gridSpacing, which stretch the rows to fill the given
 * height. refreshIfReady re-runs the sync on resume, when the fragment is shown again and after
 * each height change.
 */
package app.note.editor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;

import app.base.AppContext;
import app.editor.html.DraftManager;
import app.net.http2.DisplayUtils;
import app.base.BaseFragment;
import chat.message.AttachItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The view fields below are assigned in initView on each onCreateView and stay null until then;
 * refreshState reads them on every later refresh.
 */
public class NoteFontFragment extends BaseFragment {
    /**
     * Outer layout whose height is forced to containerHeight on each refresh.
     */
    public ConstraintLayout container;
    public ImageView boldIcon;
    public ImageView underlineIcon;
    public ImageView italicIcon;
    public ImageView checkboxView;
    public ImageView strikeIcon;
    public ImageView highlightIcon;
    public ImageView alignLeftIcon;
    public ImageView alignCenterIcon;
    public ImageView alignRightIcon;
    public ImageView lineRightIcon;
    public ImageView lineLeftIcon;
    public ImageView noOrderView;
    public ImageView redSwatch;
    public ImageView yellowSwatch;
    public ImageView greenSwatch;
    public ImageView purpleSwatch;
    public ImageView graySwatch;
    public ImageView blackSwatch;
    public ImageView fontSize1Icon;
    public ImageView fontSize2Icon;
    public ImageView fontSize3Icon;
    public ImageView fontSize4Icon;
    public ImageView undoIcon;
    public ImageView redoIcon;
    /**
     * Label above the colour section; its top margin grows with the spacing, so the colour section
     * moves down as the panel gets taller.
     */
    public TextView textColorLabel;

    /**
     * Receiver of every click; it may be null, in which case clicks do nothing, because each
     * handler checks it at click time.
     */
    public PageChangeCallback listener;
    /**
     * Pixel height last passed to setHeight; until that call it keeps the int default 0, and
     * refreshState writes it to the container unchanged.
     */
    public int containerHeight;
    /**
     * Extra pixels added to each row's height, derived in setHeight; it stays 0 until setHeight is
     * called.
     */
    public int gridSpacing;

    /**
     * Indexed by the editing status text colour value: black at 0, then red, yellow, green, purple
     * and gray, in the order initView fills it.
     */
    public List<ImageView> colorViews;
    /**
     * Indexed by the editing status font size value, 0 through 3 for the four size icons.
     */
    public List<ImageView> fontSizeViews;
    /**
     * Label and icon pairs from buildItems, filled in onActivityCreated.
     */
    public List<AttachItem> items;

    /**
     * The lists are created here rather than in initView, so they exist before any view does;
     * initView clears them so a recreated view does not append a second set.
     */
    public NoteFontFragment() {
        this.colorViews = new ArrayList<>();
        this.fontSizeViews = new ArrayList<>();
        this.gridSpacing = 0;
    }

    /**
     * Applies sizing and selection state. It needs initView to have assigned every view field
     * first, and the container, the label and each row parent must carry margin layout params, or
     * the casts throw.
     */
    private void refreshState() {
        // The container height is set even before setHeight has run, using whatever
        // containerHeight holds.
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        containerParams.height = containerHeight;
        container.setLayoutParams(containerParams);

        // A third of the row spacing is added to each margin around the colour section; for
        // example, gridSpacing 40 gives adjustedGap 13 through integer division.
        int adjustedGap = gridSpacing / 3;
        ViewGroup.MarginLayoutParams textColorParams = (ViewGroup.MarginLayoutParams) textColorLabel.getLayoutParams();
        textColorParams.topMargin = DisplayUtils.dp2px(getContext(), 18.0f) + adjustedGap;
        textColorLabel.setLayoutParams(textColorParams);

        // Without an editing status, selection states and row heights are left as they were.
        if (DraftManager.getInstance(getContext()).getEditingStatus() != null) {
            EditingItemStatus status = DraftManager.getInstance(getContext()).getEditingStatus();
            int colorIndex = status.getTextcolor();
            // A negative colour index is clamped to 0, so the black swatch at index 0 shows as
            // selected; an index of 6 or more selects no swatch.
            if (colorIndex < 0) {
                colorIndex = 0;
            }

            // A swatch is selected only when its position equals the index, so the same pass also
            // clears any earlier selection.
            for (int i = 0; i < colorViews.size(); i++) {
                ImageView iv = colorViews.get(i);
                if (i == colorIndex) {
                    iv.setSelected(true);
                } else {
                    iv.setSelected(false);
                }
                // The swatch's parent gets 10dp plus the gap above and below; a swatch with no
                // parent is skipped.
                ViewGroup parent = (ViewGroup) iv.getParent();
                if (parent != null) {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
                    p.topMargin = DisplayUtils.dp2px(getContext(), 10.0f) + adjustedGap;
                    p.bottomMargin = DisplayUtils.dp2px(getContext(), 10.0f) + adjustedGap;
                    parent.setLayoutParams(p);
                }
            }

            // Not clamped: a negative value, or one of 4 or more, leaves every size icon
            // unselected.
            int currentFontSize = status.getFontsize();
            for (int i = 0; i < fontSizeViews.size(); i++) {
                ImageView iv = fontSizeViews.get(i);
                if (i == currentFontSize) {
                    iv.setSelected(true);
                } else {
                    iv.setSelected(false);
                }
                // Font-size, undo and redo rows use a 51dp base height and the formatting rows
                // below use 40dp; all of them grow by gridSpacing.
                setParentHeight(iv, 51);
            }

            // Undo and redo show as selected when the status reports history in that direction.
            redoIcon.setSelected(status.isHasRedo());
            setParentHeight(redoIcon, 51);

            undoIcon.setSelected(status.isHasUndo());
            setParentHeight(undoIcon, 51);

            boldIcon.setSelected(status.isBold());
            setParentHeight(boldIcon, 40);

            underlineIcon.setSelected(status.isUnderline());
            setParentHeight(underlineIcon, 40);

            italicIcon.setSelected(status.isItalic());
            setParentHeight(italicIcon, 40);

            strikeIcon.setSelected(status.isStrikeThrough());
            setParentHeight(strikeIcon, 40);

            highlightIcon.setSelected(status.isHighlight());
            setParentHeight(highlightIcon, 40);

            // The checkbox, the two line-indent controls and the no-order control get only the row
            // height; their selection state is not touched here.
            setParentHeight(checkboxView, 40);

            // Justify type 0, 1 and 2 select left, centre and right; any other value leaves all
            // three unselected.
            alignLeftIcon.setSelected(status.getJustifyType() == 0);
            setParentHeight(alignLeftIcon, 40);

            alignCenterIcon.setSelected(status.getJustifyType() == 1);
            setParentHeight(alignCenterIcon, 40);

            alignRightIcon.setSelected(status.getJustifyType() == 2);
            setParentHeight(alignRightIcon, 40);

            setParentHeight(lineLeftIcon, 40);
            setParentHeight(lineRightIcon, 40);
            setParentHeight(noOrderView, 40);
        }
    }

    /**
     * Static accessor the anonymous click handlers use to reach the listener; it reads the field
     * on each call, so the latest setListener value is always used.
     */
    public static PageChangeCallback getListener(NoteFontFragment fragment) {
        return fragment.listener;
    }

    /**
     * Binds each tappable view to a fixed string resource id; the listener tells actions apart by
     * that id alone, so every view here has to send a different one.
     */
    private void bindClickListeners(View root) {
        // Handlers go on the views with rl ids, not on the icon views looked up in initView.
        root.findViewById(R.id.rl_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_bold);
                }
            }
        });

        root.findViewById(R.id.rl_underline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_underline);
                }
            }
        });

        root.findViewById(R.id.rl_italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_italic);
                }
            }
        });

        root.findViewById(R.id.rl_line_middleline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_line_middleline);
                }
            }
        });

        root.findViewById(R.id.rl_highlighte).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_highlight);
                }
            }
        });

        root.findViewById(R.id.rl_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_checkbox);
                }
            }
        });

        root.findViewById(R.id.rl_toleft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_toleft);
                }
            }
        });

        root.findViewById(R.id.rl_middle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_middle);
                }
            }
        });

        root.findViewById(R.id.rl_toright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_toright);
                }
            }
        });

        root.findViewById(R.id.rl_line_toright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_line_toright);
                }
            }
        });

        root.findViewById(R.id.rl_line_toleft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_line_toleft);
                }
            }
        });

        // Views rl1 to rl6 send the red, yellow, green, purple, gray and black ids in that order,
        // which differs from colorViews, where black comes first.
        root.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_red);
                }
            }
        });

        root.findViewById(R.id.rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_yellow);
                }
            }
        });

        root.findViewById(R.id.rl3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_green);
                }
            }
        });

        root.findViewById(R.id.rl4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_purple);
                }
            }
        });

        root.findViewById(R.id.rl5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_gray);
                }
            }
        });

        root.findViewById(R.id.rl6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_black);
                }
            }
        });

        // The four font views send the a1 to a4 ids, in the same order as fontSizeViews.
        root.findViewById(R.id.rl_font1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_font_a1);
                }
            }
        });

        root.findViewById(R.id.rl_font2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_font_a2);
                }
            }
        });

        root.findViewById(R.id.rl_font3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_font_a3);
                }
            }
        });

        root.findViewById(R.id.rl_font4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_font_a4);
                }
            }
        });

        // Undo and redo are forwarded like any other action; their selected look comes only from
        // refreshState.
        root.findViewById(R.id.rl_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_undo);
                }
            }
        });

        root.findViewById(R.id.rl_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_redo);
                }
            }
        });

        root.findViewById(R.id.rl_no_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteFontFragment.getListener(NoteFontFragment.this) != null) {
                    NoteFontFragment.getListener(NoteFontFragment.this).onPageChanged(R.string.note_richtext_no_order);
                }
            }
        });
    }

    /**
     * Sets the parent's height to the base size in pixels plus gridSpacing; for example, a 40dp
     * base at 3x density with gridSpacing 40 gives 120 + 40 = 160 pixels. A negative gridSpacing
     * makes the row shorter than its base. The context comes from getActivity, so the call expects
     * the fragment to be attached.
     */
    private void setParentHeight(View child, int baseHeightDp) {
        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent != null) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
            p.height = DisplayUtils.dp2px((Context) getActivity(), (float) baseHeightDp) + gridSpacing;
            parent.setLayoutParams(p);
        }
    }

    /**
     * Must run before refreshState and bindClickListeners, which is the order used at its end.
     */
    private void initView(View root) {
        textColorLabel = root.findViewById(R.id.tv_label_text_color);
        container = root.findViewById(R.id.ll_container);

        boldIcon = root.findViewById(R.id.bold);
        boldIcon.setImageResource(R.drawable.note_richtext_bold);

        underlineIcon = root.findViewById(R.id.underline);
        underlineIcon.setImageResource(R.drawable.note_richtext_underline);

        italicIcon = root.findViewById(R.id.italic);
        italicIcon.setImageResource(R.drawable.note_richtext_italic);

        checkboxView = root.findViewById(R.id.checkbox);
        checkboxView.setImageResource(R.drawable.note_checkbox_select);

        strikeIcon = root.findViewById(R.id.line_middleline);
        strikeIcon.setImageResource(R.drawable.note_richtext_line_middleline);

        highlightIcon = root.findViewById(R.id.highlighte);
        highlightIcon.setImageResource(R.drawable.note_richtext_highlighte);

        alignLeftIcon = root.findViewById(R.id.toleft);
        alignLeftIcon.setImageResource(R.drawable.note_richtext_toleft);

        alignCenterIcon = root.findViewById(R.id.middle);
        alignCenterIcon.setImageResource(R.drawable.note_richtext_middle);

        alignRightIcon = root.findViewById(R.id.toright);
        alignRightIcon.setImageResource(R.drawable.note_richtext_toright);

        lineRightIcon = root.findViewById(R.id.line_toright);
        lineRightIcon.setImageResource(R.drawable.note_richtext_line_toright);

        lineLeftIcon = root.findViewById(R.id.line_toleft);
        lineLeftIcon.setImageResource(R.drawable.note_richtext_line_toleft);

        noOrderView = root.findViewById(R.id.no_order);

        redSwatch = root.findViewById(R.id.iv1);
        redSwatch.setImageResource(R.drawable.note_richtext_red);

        yellowSwatch = root.findViewById(R.id.iv2);
        yellowSwatch.setImageResource(R.drawable.note_richtext_yellow);

        greenSwatch = root.findViewById(R.id.iv3);
        greenSwatch.setImageResource(R.drawable.note_richtext_green);

        purpleSwatch = root.findViewById(R.id.iv4);
        purpleSwatch.setImageResource(R.drawable.note_richtext_purple);

        graySwatch = root.findViewById(R.id.iv5);
        graySwatch.setImageResource(R.drawable.note_richtext_gray);

        blackSwatch = root.findViewById(R.id.iv6);
        blackSwatch.setImageResource(R.drawable.note_richtext_black);

        fontSize1Icon = root.findViewById(R.id.font1);
        fontSize1Icon.setImageResource(R.drawable.note_richtext_font_a1);

        fontSize2Icon = root.findViewById(R.id.font2);
        fontSize2Icon.setImageResource(R.drawable.note_richtext_font_a2);

        fontSize3Icon = root.findViewById(R.id.font3);
        fontSize3Icon.setImageResource(R.drawable.note_richtext_font_a3);

        fontSize4Icon = root.findViewById(R.id.font4);
        fontSize4Icon.setImageResource(R.drawable.note_richtext_font_a4);

        undoIcon = root.findViewById(R.id.undo);
        undoIcon.setImageResource(R.drawable.note_richtext_undo);

        redoIcon = root.findViewById(R.id.redo);
        redoIcon.setImageResource(R.drawable.note_richtext_redo);

        // Clearing first keeps the lists at exactly six and four entries when the same fragment
        // instance builds its view again.
        colorViews.clear();
        // Black goes first so that colour 0, and any negative value clamped to 0, maps to the
        // black swatch.
        colorViews.add(blackSwatch);
        colorViews.add(redSwatch);
        colorViews.add(yellowSwatch);
        colorViews.add(greenSwatch);
        colorViews.add(purpleSwatch);
        colorViews.add(graySwatch);

        fontSizeViews.clear();
        fontSizeViews.add(fontSize1Icon);
        fontSizeViews.add(fontSize2Icon);
        fontSizeViews.add(fontSize3Icon);
        fontSizeViews.add(fontSize4Icon);

        // Uses whatever height setHeight stored, even if that call came before the view existed.
        refreshState();
        bindClickListeners(root);
    }

    /**
     * Returns a new list on each call with twelve label and icon pairs for the formatting actions;
     * colours, font sizes, undo and redo are not included. Each label id equals the id that the
     * matching view sends in bindClickListeners.
     */
    public List<AttachItem> buildItems() {
        List<AttachItem> items = new ArrayList<>();
        items.add(new AttachItem(R.string.note_richtext_bold, R.drawable.note_richtext_bold));
        items.add(new AttachItem(R.string.note_richtext_underline, R.drawable.note_richtext_underline));
        items.add(new AttachItem(R.string.note_richtext_italic, R.drawable.note_richtext_italic));
        items.add(new AttachItem(R.string.note_richtext_line_middleline, R.drawable.note_richtext_line_middleline));
        items.add(new AttachItem(R.string.note_richtext_highlight, R.drawable.note_richtext_highlighte));
        items.add(new AttachItem(R.string.note_richtext_checkbox, R.drawable.note_checkbox_select));
        items.add(new AttachItem(R.string.note_richtext_toleft, R.drawable.note_richtext_toleft));
        items.add(new AttachItem(R.string.note_richtext_middle, R.drawable.note_richtext_middle));
        items.add(new AttachItem(R.string.note_richtext_toright, R.drawable.note_richtext_toright));
        items.add(new AttachItem(R.string.note_richtext_line_toright, R.drawable.note_richtext_line_toright));
        items.add(new AttachItem(R.string.note_richtext_line_toleft, R.drawable.note_richtext_line_toleft));
        items.add(new AttachItem(R.string.note_richtext_no_order, R.drawable.note_richtext_no_order));
        return items;
    }

    /**
     * Skips the sync while the fragment is not added, and also when there is no editing status, in
     * which case even the container height and margins are not updated.
     */
    public void refreshIfReady() {
        if (!isAdded()) {
            return;
        }

        if (DraftManager.getInstance(getContext()).getEditingStatus() == null) {
            return;
        }

        refreshState();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // items is rebuilt each time the activity is created.
        items = buildItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own XML layout params are not applied;
        // initView runs before the view is returned.
        View view = inflater.inflate(R.layout.fra_operation_font, null);
        initView(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Resyncs each time the fragment is shown again, because showing a hidden fragment does
        // not trigger onResume.
        if (!hidden) {
            refreshIfReady();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfReady();
    }

    public void setHeight(int height) {
        containerHeight = height;
        // For example, if 213dp is 639 pixels at 3x density, a height of 800 gives (800 - 639) / 4
        // = 40, so the leftover 161 pixels are split in four and 1 pixel is lost to integer
        // division. Heights below 213dp give a negative spacing. AppContext is used here instead
        // of the fragment's context, so the call also works before the fragment is attached.
        gridSpacing = (height - DisplayUtils.dp2px(AppContext.getContext(), 213.0f)) / 4;
        refreshIfReady();
    }

    public void setListener(PageChangeCallback listener) {
        // Can be called before or after the view is built, because the handlers look the listener
        // up at click time.
        this.listener = listener;
    }
}
