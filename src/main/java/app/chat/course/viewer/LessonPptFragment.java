/*
 * Shows one slide image from a LessonActive passed in the arguments, sized to the screen width,
 * with a one-based position indicator. Tapping the image opens it full screen when the active type
 * is "26", or opens a topic or a topic list when it is "5"; other types do nothing. The "active",
 * "offset" and "totalCount" arguments are read in onCreateView, and without arguments or a
 * container no view is created.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.ActiveTopic;
import com.elnoren.misavio.common.model.LessonActive;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;

import app.net.http2.DisplayUtils;
import app.base.BaseFragment;
import app.group.select.GroupNavigator;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import topic.body.TopicBodyFragment;

import java.util.ArrayList;
import java.util.List;


public class LessonPptFragment extends BaseFragment {

    public LessonActive lessonActive;
    public ImageView pptImage;
    public TextView indicatorText;
    public int offset;
    public int totalCount;
    /**
     * Set in onAttach and used to build and start the topic intents.
     */
    public Activity activity;

    public static LessonPptFragment newInstance(Bundle bundle) {
        LessonPptFragment fragment = new LessonPptFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container or arguments no view is returned and initView is skipped.
        if (container == null)
            return null;
        Bundle bundle = getArguments();
        if(bundle==null)
            return null;
        lessonActive = bundle.getParcelable("active");
        offset = bundle.getInt("offset");
        totalCount = bundle.getInt("totalCount");
        View root = inflater.inflate(R.layout.activity_ppt_lock, container, false);
        initView(root);
        return root;
    }

    private void initView(View root) {
        pptImage = (ImageView) root.findViewById(R.id.iv_ppt);
        indicatorText = (TextView) root.findViewById(R.id.tvIndicator);
        // Integer addition runs before the string join, so offset 2 with totalCount 5 shows "3/5".
        indicatorText.setText(offset + 1 + "/" + totalCount);
        indicatorText.setVisibility(View.VISIBLE);
        loadImage(lessonActive.getViewPicPath());
        pptImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils3.isEqual(lessonActive.getActive_type(), "26")) {

                    String imgPath = lessonActive.getViewPicPath();
                    if (!StringUtils3.isEmpty(imgPath)) {
                        List<String> list = new ArrayList<>();
                        list.add(imgPath);
                        // The single path goes in as a one-item list starting at index 0.
                        TopicImageViewerActivity.launchWithUrlsEdit(getActivity(), list, 0, false);
                    }

                } else if (StringUtils3.isEqual(lessonActive.getActive_type(), "5")) {
                    ActiveTopic topic = lessonActive.getOtherinfo();
                    if (topic != null) {
                        String cid = topic.getXzid();
                        String tid = topic.getHtid();
                        int type = topic.getType();
                        int sfbt = topic.getSfbt();
                        // sfbt 1 opens the topic itself; tid must parse as an integer, or
                        // Integer.valueOf throws NumberFormatException.
                        if (sfbt == 1) {
                            Intent intent = TopicBodyFragment.createIntent(activity, null, cid, null, Integer.valueOf(tid));
                            activity.startActivity(intent);
                        } else {
                            // This inner check always sees sfbt != 1, so it opens nothing. The
                            // topic list is started once below, with hideRight.
                            if (topic != null) {
                                if (sfbt == 1) {
                                    Intent intent = TopicBodyFragment.createIntent(getActivity(), null, cid, null, Integer.valueOf(tid));
                                    getActivity().startActivity(intent);

                                }
                            }
                            // Otherwise the topic list for cid opens, with hideRight set to true.
                            Intent intent = GroupNavigator.createTopicListIntentByIds(activity, null, cid, null);
                            intent.putExtra("hideRight", true);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

    }

    private void loadImage(String url) {
        int windowWidth = DisplayUtils.getScreenWidth(getActivity());
        // Height is three quarters of the width with integer division; a 1080-pixel-wide screen
        // gives 810.
        int height = windowWidth * 3 / 4;
        ViewGroup.LayoutParams params = pptImage.getLayoutParams();
        params.width = windowWidth;
        params.height = height;
        pptImage.setLayoutParams(params);
        // R.drawable.default_course is passed to ImageLoader2 as the placeholder image.
        ImageLoader2.loadImage(getActivity(), url, pptImage, R.drawable.default_course);
    }
}
