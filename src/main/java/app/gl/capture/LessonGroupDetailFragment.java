/*
 * Runs the lesson group detail screen: it inflates its layout, reads the meeting identifiers
 * passed in its arguments and listens for meeting events. Two channels feed it. One is a
 * MessageBus receiver, added to the hosting activity in onActivityCreated. The other is a set of
 * EventBus subscriptions that last from onAttach to onDetach. When a meeting-end event arrives,
 * the hosting activity is finished.
 */
package app.gl.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.gl.capture.event.MeetingEndEvent;
import app.gl.capture.event.MuteStateChangedEvent;
import app.lifecycle.MessageBus;
import app.lifecycle.MessageReceiver;
import app.lifecycle.WeakHandlerFragment;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LessonGroupDetailFragment extends WeakHandlerFragment implements View.OnClickListener {

    private SwipeRecyclerView speakerList;
    private TextView groupButton;
    private String meetUuid;
    private String meetClassId;
    private ImageView backButton;
    private String activityId;
    private String meetType;

    /**
     * Reacts to a single message code and ignores every other one; it receives nothing unless the
     * activity implements MessageBus.
     */
    MessageReceiver messageReceiver=new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int what, Bundle bundle) {
            switch (what)
            {
                case 14720:
                    // A missing bundle or an empty "value" string ends handling before any
                    // parsing; JSON errors are caught and printed, so a malformed message does not
                    // propagate out of onMessage.
                    if(bundle==null)
                        break;
                    try {
                        String msgObj=bundle.getString("value");
                       if(StringUtils3.isEmpty(msgObj))
                           break;
                       JSONObject rootObj=new JSONObject(msgObj);
                       String typeFlag=rootObj.optString("typeflag");
                       if(StringUtils3.isEqual("CXWEB_DATA_AGORARTMGROUP_TALK",typeFlag ))
                       {
                           String infoString=rootObj.optString("info");
                           new JSONObject(infoString);
                       }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }

        }
    };

    public LessonGroupDetailFragment() {

    }

    /**
     * Called from onCreateView before the view is returned, so the fields set here are ready when
     * onActivityCreated runs later.
     */
    private void initView(View view) {
        speakerList = (SwipeRecyclerView) view.findViewById(R.id.rv_speeker);
        groupButton = (TextView) view.findViewById(R.id.rb_group);

        compareView = (TextView) view
                .findViewById(R.id.tv_compare);
        // The compare view starts hidden but, like the back button, has this fragment as its click
        // listener.
        compareView.setVisibility(View.GONE);
        backButton = view.findViewById(com.fanzhou.R.id.iv_back);
        backButton.setOnClickListener(this);
        compareView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
      Activity activity = getActivity();
        // If the activity does not implement MessageBus, the receiver is never added and its
        // message code is never handled.
        if (activity instanceof MessageBus) {
            ((MessageBus) activity).addMessageReceiver(messageReceiver);
        }
        // These keys must match the ones the caller put into the arguments; with no arguments, all
        // four fields stay null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            meetUuid = arguments.getString("meet_uuid");
            meetClassId = arguments.getString("meet_classId");
            activityId = arguments.getString("activityId");
            meetType = arguments.getString("type");
        }
        LinearLayoutManager linearLayoutManagerVertical =
                new LinearLayoutManager(getContext());
        linearLayoutManagerVertical.setOrientation(LinearLayoutManager.VERTICAL);
        speakerList.setHasFixedSize(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Pairs with the unregister in onDetach; EventBus throws if the same instance registers
        // twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson_group_detail, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering at detach mirrors the registration at attach, so no event is delivered to
        // a detached fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread. It returns early when
     * ImageLoader2.isActivityFinished reports the activity as finished, and otherwise finishes the
     * activity.
     */
    @Subscribe
    public void onMeetingEnd(MeetingEndEvent event)
    {
        if(ImageLoader2.isActivityFinished(getActivity()))
        {
            return;
        }
        getActivity().finish();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }


    private TextView compareView;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetQuiteButton(MuteStateChangedEvent event) {
    }
}
