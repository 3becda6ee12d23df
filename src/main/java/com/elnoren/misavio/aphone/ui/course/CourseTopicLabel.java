/*
 * A compound view that inflates student_topic_label into itself and shows a topic summary: a
 * label, a "[N条新话题]" badge for new topics, and a one-line preview of topic content. The preview is
 * filled either by bindRecentData, from the Parcelable GroupRecentData with its counts and latest
 * topic, or by bindTopicList, from the first topic of a TopicList. Both write the same
 * contentText, so the last call wins. Taps on the inflated view are forwarded to an
 * OnLabelClickListener set through the overloaded setOnClickListener, and show and hide toggle the
 * inner rootView.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.branch.TopicList;
import com.makeramen.roundedimageview.RoundedImageView;

import app.net.http2.StringUtils3;

public class CourseTopicLabel extends LinearLayout {

    public View labelView;
    public View rootView;
    public TextView labelText;
    public TextView newTopicText;
    public TextView countText;
    public TextView contentText;
    public RoundedImageView logoImage;

    /**
     * Read when the tap happens, so it can be set after construction; while it is null, taps do
     * nothing.
     */
    public OnLabelClickListener clickListener;


    /**
     * 最新话题
     */
    public static class GroupRecentData implements Parcelable {
        public int count;       //话题总数
        public int newcount;    //最新话题数
        public LastTopic lastTopic; //最新话题

        /**
         * Fields are read in the same order writeToParcel writes them (count, newcount,
         * lastTopic); changing one side without the other corrupts unparcelling.
         */
        public GroupRecentData(Parcel in) {
            count = in.readInt();
            newcount = in.readInt();
            lastTopic = in.readParcelable(LastTopic.class.getClassLoader());
        }

        public static final Creator<GroupRecentData> CREATOR = new Creator<GroupRecentData>() {
            @Override
            public GroupRecentData createFromParcel(Parcel in) {
                return new GroupRecentData(in);
            }

            @Override
            public GroupRecentData[] newArray(int size) {
                return new GroupRecentData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(count);
            dest.writeInt(newcount);
            // A null lastTopic is written as a null Parcelable and read back as null, which
            // bindRecentData handles.
            dest.writeParcelable(lastTopic, flags);
        }

        public static class LastTopic implements Parcelable {
            public String createrPuid;  //最新话题创建人puid
            public String topicContent; //最新话题内容
            public String topicTitle;   //最新话题标题
            public String createrName; //最新话题创建人名称

            /**
             * The four strings must be read in exactly the order writeToParcel writes them.
             */
            public LastTopic(Parcel in) {
                createrPuid = in.readString();
                topicContent = in.readString();
                topicTitle = in.readString();
                createrName = in.readString();
            }

            public static final Creator<LastTopic> CREATOR = new Creator<LastTopic>() {
                @Override
                public LastTopic createFromParcel(Parcel in) {
                    return new LastTopic(in);
                }

                @Override
                public LastTopic[] newArray(int size) {
                    return new LastTopic[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(createrPuid);
                dest.writeString(topicContent);
                dest.writeString(topicTitle);
                dest.writeString(createrName);
            }
        }

    }

    public interface OnLabelClickListener {
        void onClick();
    }

    public CourseTopicLabel(Context context) {
        this(context, null);
    }

    public CourseTopicLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor chains here, so the views are inflated once per instance whichever
     * constructor is used.
     */
    public CourseTopicLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();

    }

    /**
     * 视图初始化
     */
    private void initViews() {
        // Because this layout is passed as the root, inflate attaches the layout to it and returns
        // this layout itself, so the click handler below covers the whole label.
        labelView = LinearLayout.inflate(getContext(), R.layout.student_topic_label, this);
        rootView = findViewById(R.id.rootView);
        labelText = findViewById(R.id.tv_label);
        newTopicText = findViewById(R.id.tv_class_new_topic);
        contentText = findViewById(R.id.tv_content);
        // Hidden until a bind method finds text to show.
        contentText.setVisibility(View.GONE);
        countText = findViewById(R.id.tv_count);
        labelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });

        logoImage = findViewById(R.id.iv_left);

    }

    /**
     * 绑定数据
     *
     * @param data GroupRecentData
     */
    public void bindRecentData(GroupRecentData data) {

        //新话题
        String newTopicStr = "";
        // A newcount of 3 gives "[3条新话题]"; zero or a negative count hides the badge and clears its
        // text.
        if (data.newcount > 0) {
            newTopicStr = "[" + data.newcount + "条新话题]";
        }

        if (!StringUtils3.isBlank(newTopicStr)) {
            newTopicText.setVisibility(View.VISIBLE);
            newTopicText.setText(newTopicStr);
        } else {
            newTopicText.setVisibility(View.GONE);
            newTopicText.setText("");
        }


        //隐藏话题数
        if (data.count > 0) {
            // Both branches clear the count text and hide the content, so the content shows again
            // only if lastTopic below has a non-blank title.
            countText.setText("");
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.GONE);
            countText.setText("");
        }


        GroupRecentData.LastTopic topic = data.lastTopic;
        // A null lastTopic leaves the content hidden as set above.
        if (topic != null) {
            if (StringUtils3.isBlank(topic.topicTitle)) {     //话题无内容
                contentText.setVisibility(View.GONE);
                contentText.setText("");
            } else {
                String creatorName = topic.createrName;
                // With a creator name "x" and title "y" the preview reads "x:y"; without a creator
                // name it shows just the title.
                if (!StringUtils3.isEmpty(creatorName)) {
                    contentText.setText(creatorName + ":" + topic.topicTitle);
                } else {
                    contentText.setText(topic.topicTitle);
                }
                contentText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 绑定讨论话题列表话题结果
     */
    public void bindTopicList(TopicList topicList) {
        // A null list hides the content. Otherwise the first topic's title is used, falling back
        // to its content when the title is blank, and the preview is hidden when both are blank.
        if (topicList != null) {
            contentText.setVisibility(View.VISIBLE);
            if (topicList.getList() != null && !topicList.getList().isEmpty()) {
                Topic topic = topicList.getList().get(0);
                if (topic != null) {
                    String topicTitle = topicList.getList().get(0).getTitle();
                    if (StringUtils3.isBlank(topicTitle)) {
                        topicTitle = topicList.getList().get(0).getContent();
                    }
                    if (StringUtils3.isBlank(topicTitle)) {
                        contentText.setVisibility(View.GONE);
                    } else {
                        contentText.setText(topicTitle);
                        contentText.setVisibility(View.VISIBLE);
                    }
                }

            }
        } else {
            contentText.setVisibility(View.GONE);

        }
    }

    /**
     * 展示话题视图
     */
    public void show() {
        // Shows or hides the inner rootView, not this LinearLayout, so the view itself keeps its
        // own visibility.
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置模块图片
     *
     * @param logoResId logoResId
     */
    public void setLogo(int logoResId) {
        logoImage.setImageResource(logoResId);
    }

    /**
     * 隐藏话题视图
     */
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * This overload takes OnLabelClickListener, so Java keeps it apart from
     * View.setOnClickListener by the argument type; the listener is called from the handler
     * installed in initViews.
     */
    public void setOnClickListener(OnLabelClickListener listener) {
        clickListener = listener;
    }

    /**
     * 设置模块名称
     *
     * @param labelString 标签字符串
     */
    public void setTvLabel(String labelString) {
        labelText.setText(labelString);
    }

}
