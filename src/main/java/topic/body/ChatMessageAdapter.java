/*
 * Feeds a ListView with chat rows, each showing a time label and the sender-prefixed text of a
 * message. getView inflates or reuses a row, shows the time only when the message is not within
 * five minutes of the previous one, and hands the message to the holder's bind. bind first writes
 * the sender uid and text at once, then asks ContactLoader for the person; the callback swaps in
 * the person's name with a clickable span, but only if the row still shows that message. The
 * messages list is shared by every method and replaced by setMessages; TimeUtils holds the day and
 * interval helpers.
 */
package topic.body;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import contact.repository.ContactLoader;
import app.core.mobile.chat.time.ChatTimeFormatter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class ChatMessageAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports 0 rows and getItem returns null.
     */
    public List<CXIMMessage> messages;
    public Context context;

    public ChatMessageAdapter(Context context, List<CXIMMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * Static accessor through which the holder, the contact callback and UserClickSpan reach the
     * context.
     */
    public static Context getContext(ChatMessageAdapter adapter) {
        return adapter.context;
    }

    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    public Object getItem(int position) {
        return messages == null ? null : messages.get(position);
    }

    public long getItemId(int position) {
        // The id is the position itself, so ids follow list order rather than message identity.
        return position;
    }


    @Override
    public int getViewTypeCount() {
        // getItemViewType returns the first body's type, which must lie in [0, 2) here; other body
        // types are reported as type 0.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The first body's type picks the view type: type 1 gives 1, while type 5 or a negative
        // type falls back to 0, as do messages with no bodies.
        if (messages.get(position).getMessageBodys() != null && messages.get(position).getMessageBodys().length > 0) {
            int type = messages.get(position).getMessageBodys()[0].GetMessageBodyType();
            return type >= 0 && type < getViewTypeCount() ? type : 0;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_group_chatroom_text, parent, false);
            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        // The time text is set even when the label is hidden next, so a reused row never keeps
        // another message's time.
        holder.timeView.setText(ChatTimeFormatter.format(messages.get(position).getMessageTimestamp(), false));
        if (position >= 1) {
            // Messages under five minutes after the previous one hide their time, so a quick run
            // of messages shows one label; the first row always shows it.
            if (TimeUtils.isWithinFiveMinutes(messages.get(position).getMessageTimestamp(), messages.get(position - 1).getMessageTimestamp())) {
                holder.timeView.setVisibility(View.GONE);
            } else {
                holder.timeView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
        }

        CXIMMessage msg = (CXIMMessage) getItem(position);
        if (msg != null) {
            holder.bind(msg);
        }
        return convertView;

    }

    public class MessageViewHolder {

        public TextView timeView;
        public TextView contentView;

        public MessageViewHolder(View view) {
            timeView = (TextView) view.findViewById(R.id.item_time);
            contentView = (TextView) view.findViewById(R.id.item_tv_content);
        }

        /**
         * bind tags contentView with the message so the asynchronous callback can tell, by
         * reference, whether the row still shows it.
         */
        public void bind(final CXIMMessage message) {
            // Only chat messages are bound; other types clear the row's text.
            contentView.setTag(message);
            if (message.getMessageType() == CXIMDefines.CXMessagetype.MT_Chat) {
                CXIMMessageBody[] messageBodys = message.getMessageBodys();
                if (messageBodys != null && messageBodys.length > 0 && messageBodys[0] instanceof CXIMTextMessageBody) {
                    // Only a first body that is text is shown; anything else clears the row.
                    final CXIMTextMessageBody textBody = (CXIMTextMessageBody) messageBodys[0];
                    Spannable smiledContent = SmileUtils.getSmiledText(getContext(ChatMessageAdapter.this), textBody.getTextContent());
                    // The colon is a fullwidth character; for uid "123" the text is "123：" and the
                    // colour span covers all 4 characters.
                    Spannable sendUidSpanned = Spannable.Factory.getInstance().newSpannable(message.getSendUid() + "：");
                    sendUidSpanned.setSpan(new ForegroundColorSpan(0xff80b2f0), 0, (message.getSendUid() + "：").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // The uid version is shown at once so the row is filled while the contact
                    // lookup runs.
                    contentView.setText(builder.append(sendUidSpanned).append(smiledContent));
                    // The lookup may answer after this holder has been reused for another
                    // position. Its result is then ignored.
                    ContactLoader.getInstance(getContext(ChatMessageAdapter.this)).getPerson(message.getSendUid(), new ContactLoader.PersonCallback() {
                        @Override
                        public void onFound(ContactPersonInfo person) {
                            // Reference comparison with the tag set in bind; a reused row carries
                            // a different message, so the late result is dropped.
                            if (contentView.getTag() != message) {
                                return;
                            }
                            String uidName = person.getName();
                            // An empty or null name falls back to the sender uid.
                            if (TextUtils.isEmpty(uidName)){
                                uidName = message.getSendUid();
                            }
                            Spannable smiledContent = SmileUtils.getSmiledText(getContext(ChatMessageAdapter.this), textBody.getTextContent());
                            Spannable sendUidSpanned = Spannable.Factory.getInstance().newSpannable(uidName + "：");
                            sendUidSpanned.setSpan(new ForegroundColorSpan(0xff80b2f0), 0, (uidName + "：").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The click span covers only the name, not the colon: for "Ann" colour
                            // spans 0..4 and the click span 0..3.
                            sendUidSpanned.setSpan(new UserClickSpan(person),0,uidName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            // A transparent highlight keeps a tap from painting a background over
                            // the name.
                            contentView.setHighlightColor(getContext(ChatMessageAdapter.this).getResources().getColor(android.R.color.transparent));
                            contentView.setText(builder.append(sendUidSpanned).append(smiledContent));
                            // LinkMovementMethod is what routes touches to the ClickableSpan;
                            // without it the name is not clickable.
                            contentView.setMovementMethod(LinkMovementMethod.getInstance());
                        }

                        @Override
                        public void onNotFound() {

                        }
                    });

                } else {
                    // Clearing is needed because a reused row would otherwise keep the previous
                    // message's text.
                    contentView.setText("");
                }
            } else {
                contentView.setText("");
            }
        }
    }

    /**
     * Only the reference is swapped; the adapter keeps no copy of the list.
     */
    public void setMessages(List<CXIMMessage> messages) {
        this.messages = messages;
    }

    /**
     * Opens the user info screen for the contact whose name was tapped.
     */
    public class UserClickSpan extends ClickableSpan {
        public ContactPersonInfo contact;

        public UserClickSpan(ContactPersonInfo contact) {
            this.contact = contact;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(ChatMessageAdapter.this), UserInfoActivity.class);
            intent.putExtra("puid", contact.getPuid());
            intent.putExtra("uid",contact.getUid());
            // Both arguments are fixed strings that differ, so showUnit is sent as 0.
            intent.putExtra("showUnit", TextUtils.equals("source", "zhuanti") ? 1 : 0);
            getContext(ChatMessageAdapter.this).startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            // super is not called, so the name gets this colour without the default underline.
            textPaint.setColor(0xff80b2f0);
        }
    }

    public static class TimeUtils {

        public static final int SECONDS_PER_DAY = 60 * 60 * 24;
        /**
         * 86,400,000 ms; the 1000L factor makes the product a long.
         */
        public static final long MILLIS_PER_DAY = SECONDS_PER_DAY * 1000L;

        public static boolean isSameDay(long timestamp1, long timestamp2) {

            long delta = timestamp1 - timestamp2;

            // The delta check rejects pairs a day or more apart before comparing local day
            // indexes.
            return delta < MILLIS_PER_DAY && delta > -MILLIS_PER_DAY && getDayIndex(timestamp1) == getDayIndex(timestamp2);
        }

        public static long getDayIndex(long timeMillis) {
            // Adds the default zone's offset before dividing: at UTC+8, 57,600,000 ms gives
            // (57,600,000 + 28,800,000) / 86,400,000 = 1, the next local day.
            return (timeMillis + TimeZone.getDefault().getOffset(timeMillis)) / MILLIS_PER_DAY;
        }

        public static String formatDate(long timestamp) {
            // Formats in the default time zone, e.g. "2020-01-31".
            return new SimpleDateFormat("yyyy-MM-dd").format(timestamp);
        }

        public static boolean isWithinFiveMinutes(long timestamp1, long timestamp2) {
            long delta = timestamp1 - timestamp2;
            // The limit is 300,000 ms; the delta is signed, so a first timestamp earlier than the
            // second also counts as within.
            return delta < 5 * 60 * 1000;
        }
    }
}
