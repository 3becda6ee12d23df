/*
 * Builds a header row of six tappable items, each with an icon, a label and a click handler,
 * inside this RelativeLayout. The layout is inflated once in the constructor. Each setupItemN
 * method fills one row and forwards its clicks to the matching callback on itemClickListener.
 * Clicks do nothing until a listener is set. Theme colours for the labels, dividers and background
 * are applied at construction and again whenever applyTheme is called. hideContent and showContent
 * toggle the inflated content block.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.core.mobile.theme.ThemeManager;

public class MineHeader extends RelativeLayout {
    /**
     * Holds the return value of inflate with attachToRoot true, which is this layout itself, so
     * findViewById here searches the whole inflated subtree.
     */
    public View headerView;
    /**
     * Stays null until setOnItemClickedListener is called; every click handler checks it for null
     * first.
     */
    public OnHeaderActionListener itemClickListener;

    /**
     * The one- and two-argument constructors chain into the three-argument one, so inflation and
     * item setup run exactly once whether the view is built in code or from XML.
     */
    public MineHeader(Context context) {
        this(context, null);
    }

    public MineHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing true attaches the inflated layout as children of this view instead of returning
        // a detached tree.
        headerView = LayoutInflater.from(context).inflate(R.layout.header_my_collection, this, true);
        // setupItems ends with applyTheme, so a new header already carries the current theme
        // colours.
        setupItems(headerView);
    }

    /**
     * Looks up every themed view by id on each call and resolves colours from ThemeManager again,
     * so calling it after a theme switch recolours the header in place. Each id must exist in the
     * layout, or the lookup returns null and the call throws.
     */
    public void applyTheme() {
        Context context = getContext();
        // Backgrounds take a resource id from getThemedResId because setBackgroundResource expects
        // an id, while the label text uses getThemedColor because setTextColor expects a colour
        // value.
        headerView.findViewById(R.id.content_view).setBackgroundResource(ThemeManager.getThemedResId(context, R.color.background));
        ((TextView) headerView.findViewById(R.id.tv_label)).setTextColor(ThemeManager.getThemedColor(context, R.color.mineHeaderTextColor));
        ((TextView) headerView.findViewById(R.id.tv_label_2)).setTextColor(ThemeManager.getThemedColor(context, R.color.mineHeaderTextColor));
        ((TextView) headerView.findViewById(R.id.tv_label_3)).setTextColor(ThemeManager.getThemedColor(context, R.color.mineHeaderTextColor));
        ((TextView) headerView.findViewById(R.id.tv_label_5)).setTextColor(ThemeManager.getThemedColor(context, R.color.mineHeaderTextColor));
        ((TextView) headerView.findViewById(R.id.tv_label_6)).setTextColor(ThemeManager.getThemedColor(context, R.color.mineHeaderTextColor));
        ((TextView) headerView.findViewById(R.id.tv_label_7)).setTextColor(ThemeManager.getThemedColor(context, R.color.mineHeaderTextColor));

        headerView.findViewById(R.id.view_d1).setBackgroundResource(ThemeManager.getThemedResId(context, R.color.mineHeaderDividerColor));
        headerView.findViewById(R.id.view_d2).setBackgroundResource(ThemeManager.getThemedResId(context, R.color.mineHeaderDividerColor));
        headerView.findViewById(R.id.view_d4).setBackgroundResource(ThemeManager.getThemedResId(context, R.color.mineHeaderDividerColor));
        headerView.findViewById(R.id.view_d5).setBackgroundResource(ThemeManager.getThemedResId(context, R.color.mineHeaderDividerColor));
        headerView.findViewById(R.id.view_d6).setBackgroundResource(ThemeManager.getThemedResId(context, R.color.mineHeaderDividerColor));
        headerView.findViewById(R.id.view_d8).setBackgroundResource(ThemeManager.getThemedResId(context, R.color.mineHeaderDividerColor));
    }

    public void hideContent() {
        // GONE removes the content block from layout measurement, so the header collapses instead
        // of leaving blank space; the header view itself stays attached.
        headerView.findViewById(R.id.content_view).setVisibility(GONE);
    }

    public void showContent() {
        headerView.findViewById(R.id.content_view).setVisibility(VISIBLE);
    }

    /**
     * Each item is filled before applyTheme runs, so the labels already have text when their
     * colours are set.
     */
    private void setupItems(View headerView) {
        setupItem(headerView);
        setupItem2(headerView);
        setupItem3(headerView);
        setupItem5(headerView);
        setupItem6(headerView);
        setupItem7(headerView);
        applyTheme();
    }
    /**
     * Every setupItemN follows the same pattern: it finds the row, icon and label by id suffix,
     * sets the drawable and text, then registers a click handler that calls one listener method.
     */
    private void setupItem(View rootView) {
        View root = rootView.findViewById(R.id.item);
        ImageView ivIcon = rootView.findViewById(R.id.iv_icon);
        ivIcon.setImageResource(R.drawable.ic_collection_book_shelf);
        TextView tvLabel = rootView.findViewById(R.id.tv_label);
        tvLabel.setText(getContext().getString(R.string.mine_title_collection));

        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before a listener is registered is silently ignored instead of throwing.
                if (itemClickListener != null) {
                    itemClickListener.onBookshelfClicked();
                }
            }
        });

    }

    private void setupItem2(View rootView) {
        View root = rootView.findViewById(R.id.item_2);
        ImageView ivIcon = rootView.findViewById(R.id.iv_icon_2);
        ivIcon.setImageResource(R.drawable.ic_collection);
        TextView tvLabel = rootView.findViewById(R.id.tv_label_2);
        tvLabel.setText(getContext().getString(R.string.mine_header_collection));
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onCollectionClicked();
                }
            }
        });
    }

    private void setupItem3(View rootView) {
        View root = rootView.findViewById(R.id.item_3);
        ImageView ivIcon = rootView.findViewById(R.id.iv_icon_3);
        ivIcon.setImageResource(R.drawable.ic_collection_note);
        TextView tvLabel = rootView.findViewById(R.id.tv_label_3);
        tvLabel.setText(getContext().getString(R.string.mine_title_booknote));
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onBookNoteClicked();
                }
            }
        });
    }

    private void setupItem4(View rootView) {
    }

    private void setupItem5(View rootView) {
        View root = rootView.findViewById(R.id.item_5);
        ImageView ivIcon = rootView.findViewById(R.id.iv_icon_5);
        ivIcon.setImageResource(R.drawable.ic_collection_download);
        TextView tvLabel = rootView.findViewById(R.id.tv_label_5);
        tvLabel.setText(getContext().getString(R.string.mine_header_download));
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onDownloadClicked();
                }
            }
        });
    }

    private void setupItem6(View rootView) {
        View root = rootView.findViewById(R.id.item_6);
        ImageView ivIcon = rootView.findViewById(R.id.iv_icon_6);
        ivIcon.setImageResource(R.drawable.ic_collection_creation);
        TextView tvLabel = rootView.findViewById(R.id.tv_label_6);
        // This label comes from a string literal rather than a string resource, so resource
        // qualifiers do not localise it.
        tvLabel.setText("创作");
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onCreationClicked();
                }
            }
        });
    }

    private void setupItem7(View rootView) {
        View root = rootView.findViewById(R.id.item_7);
        ImageView ivIcon = rootView.findViewById(R.id.iv_icon_7);
        ivIcon.setImageResource(R.drawable.ic_collection_cloud);
        TextView tvLabel = rootView.findViewById(R.id.tv_label_7);
        tvLabel.setText(getContext().getString(R.string.mine_header_clond));
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onCloudClicked();
                }
            }
        });
    }

    private void setupItem8(View rootView) {
    }

    /**
     * Replaces any previous listener; passing null turns click forwarding off again.
     */
    public void setOnItemClickedListener(OnHeaderActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The implementer receives one callback per tapped row, chosen by which setupItemN registered
     * the click handler.
     */
    public interface OnHeaderActionListener {
        void onBookshelfClicked();
        void onExtraItemClicked();
        void onDownloadClicked();
        void onCollectionClicked();
        void onCreationClicked();
        void onBookNoteClicked();
        void onOptionalItemClicked();
        void onReservedItemClicked();
        void onAdditionalItemClicked();
        void onSpareItemClicked();
        void onSupplementaryItemClicked();
        void onCloudClicked();
    }
}
