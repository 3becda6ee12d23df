/*
 * Shows one recommended open-course video. newInstance stores an OpenCourseRecommendInfo in the
 * arguments, onCreateView looks up the text views and play button, and onActivityCreated reads the
 * info back to fill them and add the cover. The cover is a RecommendPictureFragment that showCover
 * adds as a child and hands the same info. The play button and the cover's onClick each open
 * SsvideoPlayerActivity with a series built from the info and a video-list URL made from its video
 * id, so onActivityCreated must run before either can fire.
 */
package app.opencourse.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;

import app.net.http2.StringUtils2;
import app.log.Logger;
import app.api.ApiUrls3;
import app.fragment.base.ImageDownloadFragment;

/**
 * 教学视频详细信息页面
 */
public class OpenCourseRecommendDetailFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = OpenCourseRecommendDetailFragment.class.getSimpleName();

	/**
	 * Argument key under which both this fragment and its cover child keep the recommended item.
	 */
	public static final String EXTRA_RECOMMEND_INFO = "recommendInfo";

	public TextView titleView;
	public TextView collegeView;
	public TextView lecturerView;
	public TextView periodView;
	public TextView summaryView;
	public Button playButton;

	public OpenCourseRecommendInfo recommendInfo;

	/**
	 * The item travels as a Parcelable in the arguments, so it goes with the fragment's arguments
	 * rather than living only in a field.
	 */
	public static Fragment newInstance(OpenCourseRecommendInfo recommendInfo) {
		Fragment f = new OpenCourseRecommendDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_RECOMMEND_INFO, recommendInfo);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.opencourse_recommend_detail, container, false);
		titleView = (TextView) view.findViewById(R.id.tvRecommendTitle);
		collegeView = (TextView) view.findViewById(R.id.tvCollegeContent);
		lecturerView = (TextView) view.findViewById(R.id.tvLecturerContent);
		periodView = (TextView) view.findViewById(R.id.tvPeriodContent);
		summaryView = (TextView) view.findViewById(R.id.tvSummaryContent);
		playButton = (Button) view.findViewById(R.id.btnPlay);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must hold the item; if they don't, recommendInfo is null and the getters
		// below throw.
		recommendInfo =  (OpenCourseRecommendInfo)this.getArguments().getParcelable(EXTRA_RECOMMEND_INFO);
		showCover(recommendInfo.getVideobigcover());
		titleView.setText(recommendInfo.getVideoname());
        // Each label is a fixed prefix plus the raw value, so a null value shows as the text
        // "null".
        collegeView.setText("学校：" + recommendInfo.getCollege());
        lecturerView.setText("讲师：" + recommendInfo.getLecturer());
        periodView.setText("讲时：" + recommendInfo.getPeriod());
        summaryView.setText("简介：" + recommendInfo.getSummary());
		playButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * When StringUtils2.isEmpty reports the path empty, no cover is added and flPicture stays
	 * empty.
	 */
	private void showCover(String imagePath){
		if(!StringUtils2.isEmpty(imagePath)){
			FragmentManager fragmentManager = getChildFragmentManager();
			// The path doubles as the child's tag, so a second call for the same image finds the
			// existing child and adds nothing.
			if (fragmentManager.findFragmentByTag(imagePath) != null) return;
			Fragment fragment = ImageDownloadFragment.newInstance(new RecommendPictureFragment(), imagePath);
			// The cover child gets the same item, so its own click can launch the player without
			// reaching back to this fragment.
			fragment.getArguments().putParcelable(EXTRA_RECOMMEND_INFO, recommendInfo);
			fragmentManager.beginTransaction().add(R.id.flPicture, fragment, imagePath).commit();
			Logger.debug(TAG, "showPicture");
		}
	}

	private void playVideo() {
		VideoSeriesInfo si=new VideoSeriesInfo();
		// The series id is the numeric video id turned into a string by concatenation; for
		// example, id 42 gives "42".
		si.setSerid(recommendInfo.getVideoid()+"");
		si.setTitle(recommendInfo.getVideoname());
		Intent i = new Intent(getActivity(), SsvideoPlayerActivity.class);
		Bundle b=new Bundle();
		b.putSerializable("SeriesInfo", si);
		b.putInt("videoType", 1);
        b.putBoolean("canTraceAfter",true);
		b.putInt("moduleId",1);
		b.putString("from", "opencource");
		// The list URL is the template's placeholder filled with the same video id.
		String videoListUrl= String.format(ApiUrls3.OPENCOURSE_VIDEO_LIST_URL, recommendInfo.getVideoid());
		b.putString("videoListUrl",videoListUrl);
		i.putExtras(b);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		playVideo();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
	}

	/**
	 * Being static, it cannot reach the outer fragment and reads its item only from its own
	 * arguments.
	 */
	public static class RecommendPictureFragment extends ImageDownloadFragment {

		@Override
		public int getLayoutId() {
			return R.layout.fragment_image;
		}

		@Override
		public void onClick(View v) {
			// Builds a fuller series than playVideo, adding summary, instructors, lecturer and
			// position, and then sends the same extras.
			VideoSeriesInfo si=new VideoSeriesInfo();

			OpenCourseRecommendInfo recommendInfo = getArguments().getParcelable(EXTRA_RECOMMEND_INFO);
			si.setSerid(recommendInfo.getVideoid()+"");
			si.setTitle(recommendInfo.getVideoname());
			si.setAbstracts(recommendInfo.getSummary());
			si.setSpeakerIntroduction(recommendInfo.getInstructors());
			si.setKeySpeaker(recommendInfo.getLecturer());
			si.setSpeakerPosition(recommendInfo.getPosition());

			Intent i = new Intent(getActivity(), SsvideoPlayerActivity.class);
			Bundle b=new Bundle();
			b.putSerializable("SeriesInfo", si);
			b.putInt("videoType", 1);
			b.putBoolean("canTraceAfter",true);
			b.putInt("moduleId",1);
			b.putString("from", "opencource");
			String videoListUrl= String.format(ApiUrls3.OPENCOURSE_VIDEO_LIST_URL, recommendInfo.getVideoid());
			b.putString("videoListUrl",videoListUrl);
			i.putExtras(b);
			startActivity(i);
		}
	}
}
