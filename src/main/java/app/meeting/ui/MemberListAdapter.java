/*
 * Adapter for a meeting member list, filled through setMembers. Each bind sets role-based
 * visibility, clears the row, then starts a background thread that downloads the member's profile
 * JSON. The reply goes to a UserInfoHandler made for that bind, which fills in name, unit and
 * avatar on the thread that created it. A recycled row gets a new handler, so a reply for the
 * member it showed before is dropped. adjustLayout and measureWidth decide whether the flower view
 * sits beside or below the name.
 */
package app.meeting.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.CircleImageView;
import com.calvodor.multiVoice.RKCloudMeetingUserBean;

import app.net.util.HttpHelper;
import app.api.ApiUrls2;
import app.flower.petal.FlowerManager;
import app.media.ListUtils;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberListAdapter extends BaseAdapter {

    public static int itemLayoutId = R.layout.item_meeting_member_manger;
    public List<RKCloudMeetingUserBean> members;
    public int lastPosition = 0;
    public Context context;
    public MeetingUserFragment listener;
    public LayoutInflater inflater;
    public FlowerManager contactCache;

    /**
     * Context is kept for inflating rows, reading screen width and loading avatars.
     */
    public MemberListAdapter(Context context, MeetingUserFragment listener, List<RKCloudMeetingUserBean> members) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        this.contactCache = FlowerManager.getInstance();
    }

    @Override
    public int getCount() {
        return ListUtils.isEmpty(members) ? 0 : members.size();
    }

    @Override
    public RKCloudMeetingUserBean getItem(int position) {
        // Returns null for an empty list; getView dereferences the result, so it relies on
        // positions staying below getCount.
        return ListUtils.isEmpty(members) ? null : members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating with a null parent means the row root's layout_* attributes are not applied.
        if (null == convertView) {
            convertView = inflater.inflate(itemLayoutId, null);
            holder = new ViewHolder();
            holder.memberRow = convertView.findViewById(R.id.rlMember);
            holder.avatar = convertView.findViewById(R.id.meeting_ivAvatar);
            holder.nameView = convertView.findViewById(R.id.meeting_tvMemberName);
            holder.categoryView = convertView.findViewById(R.id.tv_meeting_member_category);
            holder.unitView = convertView.findViewById(R.id.meeting_tvUnit);
            holder.optionsLayout = convertView.findViewById(R.id.user_options);
            holder.flowerView = convertView.findViewById(R.id.meeting_statisDataView);
            holder.divider = convertView.findViewById(R.id.divler);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RKCloudMeetingUserBean member = getItem(position);

        // 根据角色显示主讲老师标签或者操作按钮
        holder.categoryView.setVisibility(member.role == 1 ? View.VISIBLE : View.GONE);
        holder.optionsLayout.setVisibility(member.role == 1 ? View.GONE : View.VISIBLE);

        // Cleared because a recycled convertView still shows the previous member's name, unit and
        // avatar until the new fetch lands.
        holder.nameView.setText("");
        holder.unitView.setText("");
        holder.avatar.setImageResource(com.fanzhou.R.drawable.icon_user_head_portrait);
        // Built on the thread running getView, so the handler uses that thread's Looper and
        // handleMessage runs there.
        final UserInfoHandler handler = new UserInfoHandler();
        handler.setHolder(holder);
        // Replacing the holder's handler is what makes an older handler fail its identity check in
        // handleMessage.
        holder.handler = handler;
        // Starts a new thread for every getView call, including each rebind while scrolling; a
        // late reply meant for an earlier member is ignored by the recycled row.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonMsg = null;
                // The member's account is passed as both the second and third argument, with null
                // first.
                String url = ApiUrls2.getUser(null, member.account, member.account);
                try {
                    // Any exception leaves jsonMsg null, which the check below treats like an
                    // empty reply.
                    jsonMsg = HttpHelper.fetchString(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Failed or empty responses leave the row's cleared text and default avatar.
                if (StringUtils3.isEmpty(jsonMsg)) {
                    return;
                }
                Message message = Message.obtain();
                message.what = UserInfoHandler.WHAT_USER_INFO;
                message.obj = jsonMsg;
                // Hands the raw string from the worker thread to the handler's thread, where the
                // views may be touched.
                handler.sendMessage(message);
            }
        }).start();

        return convertView;
    }

    /**
     * The list is kept by reference and notifyDataSetChanged rebinds the visible rows, each
     * starting a new fetch.
     */
    public void setMembers(List<RKCloudMeetingUserBean> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    private void updateFlowers(ViewHolder holder, UserFlowerData data) {
        if (null == data) {
            holder.flowerView.setVisibility(View.GONE);
        } else {
            // The returned count picks a visibility, but the line after the if/else always sets
            // the view to GONE.
            int contribution = holder.flowerView.setData(data, AccountManager.getInstance().getAccount());
            if (contribution == 0) {
                holder.flowerView.setVisibility(View.GONE);
            } else {
                holder.flowerView.setVisibility(View.VISIBLE);
            }
            // 始终隐藏花瓣模块
            holder.flowerView.setVisibility(View.GONE);
        }
    }

    private void adjustLayout(ViewHolder holder) {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int nameWidth = measureWidth(holder.nameView);
        int flowerWidth = measureWidth(holder.flowerView);
        // Example: with a 720px screen and dp2px giving 104, 84 and 30, the space left is 720 −
        // 104 − 84 − 60 = 472px.
        int elementWidth = screenWidth - DisplayUtils.dp2px(context, 52.0f) - DisplayUtils.dp2px(context, 42.0f) - DisplayUtils.dp2px(context, 15.0f) * 2;

        // Continuing the example, a 300px name plus a 200px flower view needs 500px > 472, so the
        // flower moves below the name.
        if (elementWidth < nameWidth + flowerWidth) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            holder.nameView.setLayoutParams(params);

            RelativeLayout.LayoutParams paramsFlower = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsFlower.addRule(RelativeLayout.BELOW, holder.nameView.getId());
            // A raw pixel value, pulling the flower view up slightly so it sits close under the
            // name.
            paramsFlower.topMargin = -5;
            holder.flowerView.setLayoutParams(paramsFlower);
        } else {
            RelativeLayout.LayoutParams paramsFlower = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsFlower.addRule(RelativeLayout.RIGHT_OF, holder.nameView.getId());
            paramsFlower.addRule(RelativeLayout.CENTER_VERTICAL, holder.nameView.getId());
            paramsFlower.topMargin = 0;
            holder.flowerView.setLayoutParams(paramsFlower);
        }
    }

    /**
     * @return 控件测量后的宽度
     */
    private int measureWidth(View view) {
        // UNSPECIFIED in both directions makes the view report its natural size, ignoring how much
        // room its parent has.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    private void bindAccount(final ViewHolder holder, final String uid) {
    }

    /**
     * Stored as the row's tag so recycled rows skip findViewById. handler marks which fetch may
     * still write to the row.
     */
    public static class ViewHolder {
        public RelativeLayout memberRow;
        public CircleImageView avatar;
        public TextView nameView;
        public TextView categoryView;
        public TextView unitView;
        public LinearLayout optionsLayout;
        public StatisUserDataView flowerView;
        public View divider;
        public UserInfoHandler handler;
    }

    /**
     * Inner class, so it can use the adapter's context and bindAccount.
     */
    public class UserInfoHandler extends Handler {

        public static final int WHAT_USER_INFO = 0;

        public ViewHolder holder;

        public void setHolder(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_USER_INFO) {
                String jsonMsg = (String) msg.obj;
                // holder.handler != this means the row has been rebound since this fetch started,
                // so the reply belongs to another member.
                if (jsonMsg == null || jsonMsg.length() == 0 || holder.handler != this) {
                    return;
                }

                try {
                    JSONObject msgJ = new JSONObject(jsonMsg);
                    // The "msg" field is itself a JSON string. getString throws if any of the four
                    // keys is missing, and the catch below then leaves the row cleared. A missing
                    // "uid" therefore also hides the name.
                    JSONObject jsonObject = new JSONObject(msgJ.getString("msg"));
                    String name = jsonObject.getString("name");
                    String schoolName = jsonObject.getString("schoolname");
                    String pic = jsonObject.getString("pic");
                    String uuid = jsonObject.getString("uid");
                    // An empty name leaves the name view blank.
                    if (!TextUtils.isEmpty(name)) {
                        holder.nameView.setText(name);
                    }
                    if (!TextUtils.isEmpty(schoolName)) {
                        holder.unitView.setText(schoolName);
                    } else {
                        // An empty school name shows a fixed placeholder label instead.
                        holder.unitView.setText("未知单位");
                    }
                    if (!TextUtils.isEmpty(pic)) {
                        // Without a picture the default portrait set in getView stays; the same
                        // image is also used as the placeholder while loading.
                        ImageLoader2.load(context, pic, holder.avatar, com.fanzhou.R.drawable.icon_user_head_portrait);
                    }

                    bindAccount(holder, uuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }
}
