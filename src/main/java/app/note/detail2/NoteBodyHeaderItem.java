/*
 * Binds the header row of a note's detail list: reply count, reply-order button, load-all view,
 * reward tag and the names of users who praised the note. Display settings are stored through the
 * setters before binding. bindView then hands the row's note to bindNote, which wires click
 * handlers and sets each view's state. The shared container rlPraiseUser is shown or hidden by
 * several steps in a fixed order, so a later step can override an earlier one. For owner types
 * other than the hidden-reply type, bindPraiseUsers runs near the end and can settle the
 * container's final state.
 */
package app.note.detail2;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.ViewNoteBody;

import com.chad.library.adapter.base.BaseViewHolder;
import app.base2.Codes;
import app.core.AppConfig;
import app.lifecycle.FragmentLauncher;
import app.net.http2.StringUtils3;
import app.adapter.BaseRecyclerAdapter;
import e.g.u.v0.topicutil.NumberFormatUtils;

import java.util.List;

public class NoteBodyHeaderItem extends BaseRecyclerAdapter<Parcelable, BaseViewHolder> {

    /**
     * Shows the reply-order button and its container, except for the hidden-reply owner type,
     * which hides the button regardless.
     */
    public boolean replyEnabled;
    public boolean buttonEnabled;
    /**
     * Applied as-is to viewLoadAll on each bind; it starts as GONE until setLoadAllVisibility
     * changes it.
     */
    public int loadAllVisibility = View.GONE;
    /**
     * A value of 2 selects the position icon for the order button; any other value, including the
     * default 0, selects the invert icon.
     */
    public int replyOrder;
    public int replyCount;
    /**
     * A View visibility constant for llPraiseUser. The default 0 equals View.VISIBLE. For
     * non-hidden owner types, bindPraiseUsers later overwrites it from the note's praise list.
     */
    public int praiseVisibility;
    /**
     * Zero hides the reward tag. Any other value is formatted into the tag text and passed back
     * through onRewardUserClick.
     */
    public int rewardCount;
    public ViewNoteBody.NoteBodyListener listener;

    public LayoutInflater inflater;

    /**
     * Leading text of the reward tag that stays outside the clickable span. It is stored together
     * with rewardCount by setRewardInfo.
     */
    public String rewardPrefix;

    public int ownerType;

    @Override
    public int getLayoutId() {
        return R.layout.view_note_body_new_header2;
    }

    /**
     * Shows up to three praiser names and a count phrase. An empty or null list hides the praise
     * row instead.
     */
    public void bindPraiseUsers(final NoteInfo noteInfo, BaseViewHolder holder) {
        TextView tvPraiseUser = holder.getView(R.id.tvPraiseUser);
        TextView tvPraiseCount = holder.getView(R.id.tvPraiseCount);
        LinearLayout llPraiseUser = holder.getView(R.id.llPraiseUser);
        Button buttonReplyOrder = holder.getView(R.id.btnReplyOrder);
        RelativeLayout replyOrderLayout = holder.getView(R.id.rlPraiseUser);
        List<PraiseUser> praiseUsers = noteInfo.getPraise_users();
        if (praiseUsers == null || praiseUsers.isEmpty()) {
            tvPraiseUser.setText("");
            tvPraiseCount.setText("");
            llPraiseUser.setVisibility(View.GONE);
            // The container also holds the reply-order button, so it is hidden only when that
            // button is already gone.
            if (buttonReplyOrder.getVisibility() == View.GONE) {
                replyOrderLayout.setVisibility(View.GONE);
            }
        } else {
            String uNames = "";
            llPraiseUser.setVisibility(View.VISIBLE);
            // At most the first three entries are read. Entries with a null name are skipped, so
            // fewer than three names can appear.
            for (int i = 0; i < praiseUsers.size() && i < 3; i++) {
                PraiseUser praiseUser = praiseUsers.get(i);
                String uname = praiseUser.getUname();
                if (uname != null) {
                    // Puts "、" between the names shown. With five users this gives "A、B、C ",
                    // then "and 5 …" below.
                    if (uNames.length() > 0) {
                        uNames += "、";
                    }
                    uNames += uname;
                }
            }
            // The trailing space separates the names from the count text set next.
            uNames += " ";
            tvPraiseUser.setText(uNames);

            // The count comes from the note, not from the list size. A count of 1 uses the
            // singular string and 2 or 3 the plural. For 5 the text is the "and" string, then 5,
            // then the plural phrase.
            if (noteInfo.getPraise_count() <= 3) {
                if (noteInfo.getPraise_count() == 1) {
                    tvPraiseCount.setText(noteInfo.getPraise_count() + " " + context.getString(R.string.pcenter_contents_peoplelikethis1));
                } else {
                    tvPraiseCount.setText(noteInfo.getPraise_count() + " " + context.getString(R.string.pcenter_contents_peoplelikethis));
                }
            } else {
                tvPraiseCount.setText(context.getString(R.string.pcenter_contents_and) + " " + noteInfo.getPraise_count() + " " + context.getString(R.string.pcenter_contents_peoplelikethis));
            }
            replyOrderLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindView(BaseViewHolder holder, Parcelable data, int position) {
        // Rows bound here must carry a NoteDetailHeader, or the cast throws ClassCastException.
        final NoteDetailHeader header = (NoteDetailHeader) data;
        final NoteInfo noteInfo = header.getmNote();
        bindNote(noteInfo, holder);

    }

    /**
     * Listeners are set again on every bind because holders are recycled. The listener field is
     * read at click time, so a later setListener still takes effect.
     */
    public void bindClickListeners(BaseViewHolder holder) {
        holder.getView(R.id.btnReplyOrder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyOrderClick();
                }
            }
        });

        holder.getView(R.id.viewLoadAll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadAllClick();
                }
            }
        });

        holder.getView(R.id.btnReward).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRewardClick();
                }
            }
        });
    }

    public void bindNote(final NoteInfo noteInfo, BaseViewHolder holder) {
        // A null note returns before any view is touched, so a recycled holder keeps whatever it
        // showed before.
        if (noteInfo == null) {
            return;
        }
        bindClickListeners(holder);
        final LinearLayout llPraiseUser = holder.getView(R.id.llPraiseUser);
        llPraiseUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The praise list screen receives the note id and its praise count.
                Bundle bundle = new Bundle();
                bundle.putString("noteId", noteInfo.getCid());
                bundle.putInt("praiseCount", noteInfo.getPraise_count());
                FragmentLauncher.startFragment(context, PraiseUserFragment.class, bundle);
            }
        });
        TextView TvTopicEditTip = holder.getView(R.id.TvTopicEditTip);
        if (StringUtils3.isEmpty(noteInfo.getUpdateText())) {
            TvTopicEditTip.setVisibility(View.GONE);
        } else {
            TvTopicEditTip.setText(noteInfo.getUpdateText());
            TvTopicEditTip.setVisibility(View.VISIBLE);
        }
        // The edit tip ends up hidden in every case
        TvTopicEditTip.setVisibility(View.GONE);
        Button buttonReplyOrder = holder.getView(R.id.btnReplyOrder);
        if (replyOrder == 2) {//正序图标
            buttonReplyOrder.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_topic_reply_position), null, null, null);
        } else {//倒序图标
            buttonReplyOrder.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_topic_reply_invert), null, null, null);
        }
        // This must run before the container checks below, because they read llPraiseUser's
        // visibility.
        llPraiseUser.setVisibility(praiseVisibility);

        holder.getView(R.id.viewLoadAll).setVisibility(loadAllVisibility);
        // The label is followed by the count as formatted by NumberFormatUtils.
        holder.setText(R.id.tvReplyCount, "回复:" + NumberFormatUtils.formatInt(replyCount));

        RelativeLayout replyOrderLayout = holder.getView(R.id.rlPraiseUser);

        // This owner type always hides the button. The container is hidden again later, whatever
        // this branch decides.
        if (ownerType == Codes.HIDDEN_REPLY_TYPE) {
            buttonReplyOrder.setVisibility(View.GONE);
            if (llPraiseUser.getVisibility() == View.GONE) {
                replyOrderLayout.setVisibility(View.GONE);
            }
        } else {
            buttonReplyOrder.setVisibility(replyEnabled ? View.VISIBLE : View.GONE);
            if (replyEnabled) {
                replyOrderLayout.setVisibility(View.VISIBLE);
            } else {
                if (llPraiseUser.getVisibility() == View.GONE) {
                    replyOrderLayout.setVisibility(View.GONE);
                }
            }

        }

        TextView tvRewardTag = holder.getView(R.id.tvRewardTag);
        if (rewardCount == 0) {
            tvRewardTag.setVisibility(View.GONE);
        } else {
            String middle = rewardPrefix;
            // The how_user_reward string is a format pattern that receives rewardCount.
            String rewardText = String.format(context.getString(R.string.how_user_reward), rewardCount);
            String content = middle + rewardText;

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xFF0099FF);//设置文字颜色
                }

                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onRewardUserClick(rewardCount);
                    }
                }
            };

            SpannableString spannableString = new SpannableString(content);
            // The span covers only the formatted text after the prefix. With a 2-character prefix
            // and a 6-character count text, it spans offsets 2 to 8.
            spannableString.setSpan(clickableSpan, middle.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRewardTag.setText(spannableString);
            // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
            tvRewardTag.setMovementMethod(LinkMovementMethod.getInstance());
            tvRewardTag.setVisibility(View.VISIBLE);
        }
        buttonReplyOrder.setEnabled(buttonEnabled);

        // For the hidden-reply type, the praise users are not bound and the container stays
        // hidden.
        if (ownerType == Codes.HIDDEN_REPLY_TYPE) {
            replyOrderLayout.setVisibility(View.GONE);
        } else {
            bindPraiseUsers(noteInfo, holder);
        }

        // This only hides the button. When rewards are on, the button keeps the visibility it
        // already has.
        if (!AppConfig.rewardEnabled) {
            holder.getView(R.id.btnReward).setVisibility(View.GONE);
        }
    }


    @Override
    public int getViewType() {
        return 600;
    }


    /**
     * Each setter only stores a value; views change on the next bind.
     */
    public void setLoadAllVisibility(int loadAllVisibility) {
        this.loadAllVisibility = loadAllVisibility;
    }


    public void setReplyOrder(int replyOrder) {
        this.replyOrder = replyOrder;
    }


    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }


    public void setReplyEnabled(boolean replyEnabled) {
        this.replyEnabled = replyEnabled;
    }

    /**
     * The prefix and the count are set together because the tag text is built from both.
     */
    public void setRewardInfo(String rewardPrefix, int rewardCount) {
        this.rewardCount = rewardCount;
        this.rewardPrefix = rewardPrefix;
    }


    public void setButtonEnabled(boolean buttonEnabled) {
        this.buttonEnabled = buttonEnabled;
    }


    public void setListener(ViewNoteBody.NoteBodyListener listener) {
        this.listener = listener;
    }


    public void setPraiseVisibility(int praiseVisibility) {
        this.praiseVisibility = praiseVisibility;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

}
