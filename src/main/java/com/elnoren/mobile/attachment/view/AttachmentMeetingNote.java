/*
 * Shows a meeting-note attachment as a card. The constructor inflates the layout and keeps its
 * child views in fields; bindContent then fills them from the attachment's card info and meeting
 * note, or calls reset when either the attachment or its card info is null. The source line has
 * every case-insensitive match of the card's source key colored, and tapping it opens the note
 * owner through the shared attachment services. The remove button and its listener appear only in
 * editing status, and a tap on the whole card goes to the callback.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.bean.CardInfo;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.makeramen.roundedimageview.RoundedImageView;

import app.attachment.AttachmentServices;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class AttachmentMeetingNote extends AttachmentView {

    /**
     * Looked up once in the constructor and rewritten on each bindContent call.
     */
    public View meetingNoteView;
    public RoundedImageView logoView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView groupView;
    public ImageView removeView;
    public ViewGroup contentContainer;

    /**
     * The shorter constructors pass null attributes and a zero style down to the three-argument
     * one.
     */
    public AttachmentMeetingNote(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentMeetingNote(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentMeetingNote(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this view makes the inflated children reachable through the findViewById
        // calls that follow.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_meeting_note, this, true);
        meetingNoteView = findViewById(R.id.meeting_note);
        logoView = findViewById(R.id.iv_logo);
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        groupView = findViewById(R.id.tvGroup);
        removeView = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.llContentContainer);

    }


    @Override
    public void bindContent() {
        if (attachment != null && attachment.getCardInfo() != null) {
            final CardInfo card = attachment.getCardInfo();
            final MeetingNote thisNote = attachment.getAtt_meeting_note();
            // A note type of 2 selects the note icon; any other value selects the comment icon.
            if (thisNote.getNotetype() == 2) {
                logoView.setImageResource(R.drawable.lib_attachment_icon_meeting_note);
            } else {
                logoView.setImageResource(R.drawable.lib_attachment_icon_meeting_comment);
            }

            titleView.setText(thisNote.getTitle());
            if (StringUtils3.isBlank(card.getContent())) {
                subtitleView.setVisibility(GONE);
            } else {
                subtitleView.setVisibility(VISIBLE);
                subtitleView.setText(card.getContent());
            }
            if (StringUtils3.isBlank(card.getSource())) {
                groupView.setVisibility(GONE);
            } else {
                groupView.setVisibility(VISIBLE);
                // The span wraps the same source text that is searched, so match positions line up
                // with span offsets.
                SpannableString sourceSpan = new SpannableString(card.getSource());
                SpannableString highlightStr = highlightKeyword(card.getSource(), card.getSourcekey(), sourceSpan);
                groupView.setText(highlightStr);

                groupView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openNoteOwnerChat(thisNote);
                    }
                });
            }

            if (status == STATUS_EDITING) {
                removeView.setVisibility(VISIBLE);
                removeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyListeners();
                    }
                });
            } else {
                removeView.setVisibility(GONE);
                // Clearing the listener keeps one set by an earlier bind in editing status from
                // firing on a view that is now bound read-only.
                removeView.setOnClickListener(null);
            }


            // Runs after the remove button's visibility has been set for the current status.
            applyRightMargin(removeView, contentContainer);

            // The callback is read when a tap happens, so it may be assigned after binding.
            setupClickCallback();
        } else {
            reset();
        }
    }

    private void setupClickCallback() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
    }


    private void openNoteOwnerChat(MeetingNote note) {
        AttachmentServices.getManager().onAttachmentShare(getContext(), "", note.getUserid());
    }


    /**
     * A null text is treated as empty. Each found position gets a span as long as sourcekey
     * without spaces. Example: text "Team A team" with key "team" gives positions 0 and 7, each
     * colored over 4 characters.
     */
    private SpannableString highlightKeyword(String text, String sourcekey, SpannableString spannableString) {
        if (text == null) {
            text = "";
        }
        if (StringUtils3.isEmpty(sourcekey)) {
            return spannableString;
        }
        // A key made only of spaces strips to length 0, so the text comes back without
        // highlighting.
        int keyLength = sourcekey.replaceAll(" ", "").length();
        if (keyLength == 0) {
            return spannableString;
        }
        List<Integer> positionList = new ArrayList<>();
        // The list is filled in place, starting the search at offset 0.
        findKeywordPositions(text, sourcekey, 0, positionList);
        for (Integer position : positionList) {
            // Each match gets its own span with the parsed color, covering keyLength characters
            // from its position.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
                    position, position + keyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }


    // Collects every case-insensitive match position of the keyword (spaces removed) from startPos on.
    public static List<Integer> findKeywordPositions(String content, String keyword, int startPos, List<Integer> positionList) {
        int currentPos = startPos;
        // Stripping spaces and uppercasing both sides makes the search ignore case and treat the
        // key "te am" as "TEAM".
        String text = keyword.replaceAll(" ", "").toUpperCase();
        String upperContent = content.toUpperCase();
        int index = upperContent.indexOf(text, currentPos);
        if (index >= 0) {
            positionList.add(index);
        }
        // Searching again from index + 1 also finds overlapping matches: "AAA" with key "AA" gives
        // 0 and 1, then a search from 2 returns -1 and ends the recursion.
        if (index >= 0 && index != content.length() - 1) {
            // The recursive call receives the already uppercased content and stripped key, so
            // converting them again leaves them unchanged.
            return findKeywordPositions(upperContent, text, index + 1, positionList);
        }
        return positionList;
    }
}
