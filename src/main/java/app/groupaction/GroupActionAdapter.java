/*
 * Binds a list of GroupAction records to list rows, each with an avatar, a user name, a time and
 * up to four text lines built from the record's action code. getView reuses a ViewHolder kept in
 * the row's tag and resets the optional lines. It then builds each line with ellipsize or
 * truncateWithSuffix and marks tappable ranges with appendActionLink and appendCreaterLink. Each
 * range holds a LinkSpan wrapping a LinkClickListener, which looks up the ActionListener last
 * given to setListener only when tapped, as do the reply, avatar and name handlers. The adapter
 * reads the constructor's list directly, so whoever changes it must call notifyDataSetChanged.
 */
package app.groupaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.model.Creater;
import com.elnoren.mobile.attention.model.GroupAction;
import com.fanzhou.widget.CircleImageView;

import app.common.image.loader.DisplayImageOptions2;
import app.util2.ImageLoader2;
import app.lib.image.loader.ImageSize;
import lib.app.reminder.data.ImageLoadUtils;
import app.net.http2.StringUtils3;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GroupActionAdapter extends BaseAdapter {
    public int layoutId = R.layout.groupaction_list_item;
    public Context context;
    public List<GroupAction> actions;
    public ImageLoader2 imageLoader;
    public DisplayImageOptions2 displayOptions;
    /**
     * Avatar width and height, read from integer resources in the constructor.
     */
    public ImageSize avatarLoader;
    /**
     * May stay null; every click path checks it first, so taps do nothing until setListener is
     * called.
     */
    public ActionListener listener;
    /**
     * Cap used by ellipsize: a longer text keeps its first 21 characters and gains an ellipsis and
     * a closing mark, so a line is at most 25 characters.
     */
    public static final int MAX_TITLE_LENGTH = 21;

    /**
     * Callbacks the host implements; onReplyClick and onItemClick get the row's action, and
     * onUserClick gets a uid taken from the action or from a creator.
     */
    public interface ActionListener {
        void onReplyClick(GroupAction action);

        void onItemClick(GroupAction action);

        void onUserClick(int uid);
    }

    /**
     * Bitmaps decode as RGB_565, which takes two bytes per pixel instead of four, and are cached
     * in memory but not on disk.
     */
    public GroupActionAdapter(Context context, List<GroupAction> actions) {
        this.imageLoader = ImageLoader2.getInstance();
        this.context = context;
        this.actions = actions;
        int aW = context.getResources().getInteger(com.fanzhou.R.integer.avatar_width);
        int aH = context.getResources().getInteger(com.fanzhou.R.integer.avatar_height);
        avatarLoader = new ImageSize(aW, aH);
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions2.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .decodingOptions(mOptions)
                .build();
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when rows are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout and stores its child views in a ViewHolder set as the tag;
        // a recycled row reads the holder back and skips the findViewById lookups.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivPhoto);
            holder.userName = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.time = (TextView) convertView.findViewById(com.fanzhou.R.id.tvTime);
            holder.group = (TextView) convertView.findViewById(com.fanzhou.R.id.tvGroup);
            holder.topic = (TextView) convertView.findViewById(R.id.tvTopic);
            holder.invitation = (TextView) convertView.findViewById(R.id.tvInvitation);
            holder.reply = (TextView) convertView.findViewById(R.id.tvReply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GroupAction action = actions.get(position);
        loadAvatar(holder.avatar, action.getPic());
        holder.userName.setText(action.getUname());
        holder.time.setText(formatTime(action.getInsertTime()));
        // A recycled row may keep visibility from another action type, so the optional lines start
        // hidden and each branch shows only the ones it fills.
        holder.topic.setVisibility(View.GONE);
        holder.invitation.setVisibility(View.GONE);
        holder.reply.setVisibility(View.GONE);
        // Only codes 1, 5, 8 and 9 build text lines; any other code shows just avatar, name and
        // time, with topic, invitation and reply hidden.
        if (1 == action.getAction()) {//创建了自己的圈子
            if (action.getCircle() != null) {
                // The span end is text.length() - 1 so the closing mark that ellipsize always
                // appends stays outside the link.
                String text = ellipsize("创建了小组“" + action.getCircle().getName());//6=>创建了小组“
                // Type 0 equals TYPE_ACTION, so a tap calls onItemClick. Example: a 30-character
                // group name gives a 36-character string, cut to 21 characters plus the ellipsis
                // and mark, 25 in all; the link then runs from 6 to 24, covering the visible name
                // and the ellipsis.
                SpannableString ssb = appendActionLink(null, action, 0, text, 6, text.length() - 1);
                setLinkText(ssb, holder.group);
            }
        } else if (5 == action.getAction()) {//创建话题
            holder.topic.setVisibility(View.VISIBLE);
            // Without a circle the text is only the 4-character prefix, which ellipsize makes 5
            // characters, so the span runs from 4 to 4 and covers nothing.
            String text = action.getCircle() != null ? "在小组“" + action.getCircle().getName() : "在小组“";//4=>在小组“
            text = ellipsize(text);
            SpannableString ssb = appendActionLink(null, action, LinkClickListener.TYPE_ACTION, text, 4, text.length() - 1);
            setLinkText(ssb, holder.group);
            // This prefix ends in a different quotation mark but is also 6 characters; getTopic is
            // dereferenced unchecked, so a code 5 action must carry a topic.
            text = ellipsize("发布了话题”" + action.getTopic().getTitle());//6=>发布了话题”
            ssb = appendActionLink(null, action, LinkClickListener.TYPE_REPLY, text, 6, text.length() - 1);
            setLinkText(ssb, holder.topic);
        } else if (8 == action.getAction()) {//回复别人
            // The topic and reply lines appear only when the action has a reply; the group line is
            // built either way.
            holder.topic.setVisibility(action.getReply() != null ? View.VISIBLE : View.GONE);
            holder.reply.setVisibility(action.getReply() != null ? View.VISIBLE : View.GONE);
            String text = action.getCircle() != null ? "在小组“" + action.getCircle().getName() : "在小组“";//4=>在小组“
            text = ellipsize(text);
            SpannableString ssb = appendActionLink(null, action, LinkClickListener.TYPE_ACTION, text, 4, text.length() - 1);
            setLinkText(ssb, holder.group);
            if (action.getReply() != null) {
                // prefixLen is the creator's name length, so the creator link runs from 3 to
                // 3+prefixLen after the 3-character prefix, and the reply link starts after the
                // 4-character infix at 7+prefixLen. Math.min keeps both inside the cut text: with
                // a 30-character name the text is cut to 25 characters, and both bounds clamp to
                // 24.
                int prefixLen = 0;
                if (action.getTopic().getCreater() != null) {
                    prefixLen = action.getTopic().getCreater().getUname().length();
                    text = "回复了" + action.getTopic().getCreater().getUname() + "的话题“" + action.getTopic().getTitle();
                } else {
                    text = "回复了的话题“" + action.getTopic().getTitle();
                }
                text = ellipsize(text);
                ssb = appendCreaterLink(null, action.getTopic().getCreater(), LinkClickListener.TYPE_CREATER, text, 3, Math.min(3 + prefixLen, text.length() - 1));
                ssb = appendActionLink(ssb, action, LinkClickListener.TYPE_REPLY, text, Math.min(7 + prefixLen, text.length() - 1), text.length() - 1);
                setLinkText(ssb, holder.topic);
                holder.reply.setText(action.getReply());
            }
        } else if (9 == action.getAction()) {//评论了别人的回复
            // Code 9 shows the reply, invitation and topic lines without checks, and getInvitation
            // is dereferenced unchecked, so the action must carry an invitation.
            holder.reply.setVisibility(View.VISIBLE);
            holder.invitation.setVisibility(View.VISIBLE);
            holder.topic.setVisibility(View.VISIBLE);
            String text = action.getCircle() != null ? "在小组“" + action.getCircle().getName() : "在小组“";//4=>在小组“
            text = ellipsize(text);
            SpannableString ssb = appendActionLink(null, action, LinkClickListener.TYPE_ACTION, text, 4, text.length() - 1);
            setLinkText(ssb, holder.group);
            String title = "";
            int uNameLen = 0;
            if (action.getTopic() != null && action.getTopic().getCreater() != null) {
                title = action.getTopic().getCreater().getUname();
                uNameLen = action.getTopic().getCreater().getUname().length();
            }
            String topicTitle;
            // This line uses truncateWithSuffix with a cap of 20 and a one-character suffix after
            // the closing mark, so the reply span ends at length()-2. Example: name "Li" and title
            // "Hi" give Li的话题"Hi (8 characters), then 10 with mark and suffix; the creator link
            // covers 0 to 2 and the reply link 6 to 8, the title.
            text = title + "的话题\"";
            if (action.getTopic() != null) {
                text += action.getTopic().getTitle();
            }
            text = truncateWithSuffix(text, 20, "中");
            // Passed to the reply span on the invitation line below.
            topicTitle = text;
            ssb = appendCreaterLink(null, action.getTopic() != null ? action.getTopic().getCreater() : null, LinkClickListener.TYPE_CREATER, text, 0, uNameLen);
            ssb = appendActionLink(ssb, action, LinkClickListener.TYPE_REPLY, text, 4 + uNameLen, text.length() - 2);
            setLinkText(ssb, holder.topic);
            // Laid out like the code 8 topic line: a 3-character prefix, the creator's name, a
            // 4-character infix, then the invitation content, clamped the same way after
            // ellipsize.
            int prefixLen = 0;
            if (action.getInvitation().getCreater() != null) {
                prefixLen = action.getInvitation().getCreater().getUname().length();
                text = "评论了" + action.getInvitation().getCreater().getUname() + "的回复“" + action.getInvitation().getContent();
            } else {
                text = "评论了的回复“" + action.getInvitation().getContent();
            }
            text = ellipsize(text);
            ssb = appendCreaterLink(null, action.getInvitation().getCreater(), LinkClickListener.TYPE_CREATER, text, 3, Math.min(3 + prefixLen, text.length() - 1));
            // Because ssb is already set, topicTitle is ignored and this span goes on the
            // invitation text, starting at the clamped 7+prefixLen.
            ssb = appendActionLink(ssb, action, LinkClickListener.TYPE_REPLY, topicTitle, Math.min(7 + prefixLen, text.length() - 1), text.length() - 1);
            setLinkText(ssb, holder.invitation);
            holder.reply.setText(action.getReply());
        }
        // Handlers are set on every bind, not only when the row is inflated, so a recycled row's
        // handlers capture the action now at its position.
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyClick(action);
                }
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(action.getUid());
                }
            }
        });
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(action.getUid());
                }
            }
        });
        return convertView;
    }

    /**
     * Both branches append the closing mark, which is why callers end spans at length()-1; a text
     * over MAX_TITLE_LENGTH becomes its first 21 characters, an ellipsis and the mark.
     */
    private String ellipsize(String text) {
        if (text.length() > MAX_TITLE_LENGTH) {
            return text.substring(0, MAX_TITLE_LENGTH) + "...“";
        } else {
            return text + "“";
        }
    }

    /**
     * Like ellipsize, but with its own cap and a suffix after the closing mark: a 25-character
     * text with max 20 and suffix "中" becomes its first 20 characters plus "...“中", 25 in all.
     */
    private String truncateWithSuffix(String text, int max, String suffix) {
        if (text.length() > max) {
            text = text.substring(0, max) + "...“";
            if (!StringUtils3.isEmpty(suffix)) {
                text += suffix;
            }
            return text;
        } else {
            return text + "“" + suffix;
        }
    }

    /**
     * When ssb is given, text is ignored and the span is added to the existing text, so several
     * links can share one string. s and e must lie within that text.
     */
    private SpannableString appendActionLink(SpannableString ssb, GroupAction a, int type, String text, int s, int e) {
        if (ssb == null) {
            ssb = new SpannableString(text);
        }
        // The listener is bound to this action and type, so a tap calls onItemClick for
        // TYPE_ACTION and onReplyClick for TYPE_REPLY.
        LinkClickListener listener = new LinkClickListener(type, a);
        ssb.setSpan(new LinkSpan(listener), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Works like appendActionLink, but binds the span to a creator, whose uid goes to onUserClick
     * on a tap.
     */
    private SpannableString appendCreaterLink(SpannableString ssb, Creater c, int type, String text, int s, int e) {
        if (ssb == null) {
            ssb = new SpannableString(text);
        }
        LinkClickListener listener = new LinkClickListener(type, c);
        ssb.setSpan(new LinkSpan(listener), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * LinkMovementMethod makes the TextView pass touches to its ClickableSpans; without it the
     * links are drawn but do not respond.
     */
    private void setLinkText(SpannableString ssb, TextView tv) {
        tv.setText(ssb);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Uses the device's default time zone; when the full format starts with the current year, a
     * second format drops the year, so times from this year read MM-dd HH:mm and older ones keep
     * yyyy-MM-dd HH:mm.
     */
    private String formatTime(long time) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
        if (date.startsWith(Calendar.getInstance().get(Calendar.YEAR) + "")) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        } else {
            return date;
        }
    }

    /**
     * Passes a default head-portrait drawable id along with the picture address.
     */
    private void loadAvatar(ImageView avatar, String pic) {
        ImageLoadUtils.display(context, pic, avatar, com.fanzhou.R.drawable.icon_user_head_portrait);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Child views of one row, found once when the row is inflated and stored in its tag.
     */
    public class ViewHolder {
        public ImageView avatar;
        public TextView userName;
        public TextView time;
        public TextView group;
        public TextView topic;
        public TextView invitation;
        public TextView reply;
    }

    /**
     * Clickable text range that hands taps to a plain View.OnClickListener; ClickableSpan already
     * declares onClick(View), so this one method also implements View.OnClickListener.
     */
    public class LinkSpan extends ClickableSpan implements View.OnClickListener {

        public final View.OnClickListener listener;

        public LinkSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onClick(v);
        }

        /**
         * Draws the range in a fixed colour with no underline; super is not called, so the
         * TextView's own link colour is not applied.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#ff0099ff"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Maps a tap to one ActionListener callback by type. Each constructor sets only its own field:
     * action for TYPE_ACTION and TYPE_REPLY, creater for TYPE_CREATER.
     */
    public class LinkClickListener implements View.OnClickListener {

        public static final int TYPE_ACTION = 0;
        public static final int TYPE_REPLY = 1;
        public static final int TYPE_CREATER = 2;
        public int type;
        public Creater creater;
        public GroupAction action;

        public LinkClickListener(int type, GroupAction action) {
            this.type = type;
            this.action = action;
        }

        public LinkClickListener(int type, Creater creater) {
            this.type = type;
            this.creater = creater;
        }

        @Override
        public void onClick(View v) {
            // listener is the enclosing adapter's field, read at tap time, so a listener set after
            // binding still gets taps.
            if (listener != null) {
                if (type == TYPE_ACTION) {
                    listener.onItemClick(action);
                } else if (type == TYPE_REPLY) {
                    listener.onReplyClick(action);
                } else if (type == TYPE_CREATER) {
                    listener.onUserClick(creater.getUid());
                }
            }
        }
    }
}
