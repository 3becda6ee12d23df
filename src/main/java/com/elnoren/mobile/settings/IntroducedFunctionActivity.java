/*
 * Shows a full-screen pager of introduction images. The activity keeps a single
 * IntroFunctionFragment under the tag "newHelper", reusing one the fragment manager already holds
 * after recreation. The fragment loads drawable ids from a resource array into a static field in
 * its onCreate, and the pager adapter reads that field for its page count and page images, so the
 * array has to be loaded before the view is built. A button laid over the top-right corner
 * finishes the activity, and finish plays a slide-out animation.
 */
package com.elnoren.mobile.settings;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

import app.base.BaseActivity2;
import app.fragment.base.ImageFragment;
import app.net.http2.DisplayUtils;
import app.log.Logger;

/**
 *  功能说明
 */
public class IntroducedFunctionActivity extends BaseActivity2 {

    public static final String TAG = IntroducedFunctionActivity.class.getSimpleName();

    @Override
    public void finish() {
        // The transition is set right after super.finish so the exit uses the hold and
        // slide-out-left animations instead of the default.
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newhand_navigation);
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the manager restores the fragment itself, so looking it up
        // by tag keeps a second copy from being added.
        Fragment f = fm.findFragmentByTag("newHelper");
        if (f == null) {
            // The launch extras become the fragment's arguments, which is how the "fromLast" flag
            // reaches onCreateView.
            f = IntroFunctionFragment.newInstance(getIntent().getExtras());
            fm.beginTransaction().add(R.id.fragmentContainer, f, "newHelper").commit();
            Logger.d(TAG, "add fragment");
        } else {
            // With an existing fragment, replace leaves the container holding only that instance
            // under the same tag.
            fm.beginTransaction().replace(R.id.fragmentContainer, f, "newHelper").commit();
            Logger.d(TAG, "replace fragment");
        }
    }

    public static  class IntroFunctionFragment extends Fragment {

        /**
         * Static, so one copy is shared by all instances and read by the adapter through
         * getDrawableIds; it stays null until the first onCreate runs.
         */
        public static int[] drawableIds;

        public ViewPager viewPager;

        public static int[] getDrawableIds() {
            return drawableIds;
        }

        public static IntroFunctionFragment newInstance(Bundle extras){
            IntroFunctionFragment f = new IntroFunctionFragment();
            f.setArguments(extras);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each array entry is resolved to its resource id, and an entry that is not a resource
            // gives -1; recycle then frees the TypedArray.
            TypedArray array = getResources().obtainTypedArray(R.array.introduce_function_drawables);
            drawableIds = new int[array.length()];
            for (int i = 0; i < array.length(); i++) {
                drawableIds[i] = array.getResourceId(i, -1);
            }
            array.recycle();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_new_navigation, container, false);
            viewPager = (ViewPager) rootLayout.findViewById(R.id.myContentContainer);
            // The child fragment manager ties the page fragments to this fragment instead of the
            // activity.
            FragmentManager fm = getChildFragmentManager();
            ImagePagerAdapter adapter = new ImagePagerAdapter(fm);
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new PageChangeListener());
            // With "fromLast" true the pager opens on the last page, for example index 3 when the
            // array holds 4 drawables.
            if(getArguments() != null && getArguments().getBoolean("fromLast")){
                viewPager.setCurrentItem(drawableIds.length-1);
            }
            // The exit button is built in code and added to the RelativeLayout root so it floats
            // above the pager in the top-right corner.
            ImageButton suspendButton = new ImageButton(getActivity());
            suspendButton.setBackgroundResource(android.R.color.transparent);
            suspendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            suspendButton.setImageResource(R.drawable.function_out_btn);
            int padding = DisplayUtils.dp2px(getActivity(), 22.0F);
            suspendButton.setPadding(padding,padding,padding,padding);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rootLayout.addView(suspendButton, params);
            return rootLayout;
        }

        /**
         * A non-static inner class; FragmentStatePagerAdapter keeps only the saved state of pages
         * that move out of range, not the fragments themselves.
         */
        public class ImagePagerAdapter extends FragmentStatePagerAdapter {

            public ImagePagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public int getCount() {
                return getDrawableIds().length;
            }

            @Override
            public Fragment getItem(int position) {
                // Each page is a new ImageItemFragment, passed to ImageFragment.newInstance with
                // the drawable id for that position and the position as a string.
                return ImageFragment.newInstance(new ImageItemFragment(), getDrawableIds()[position], position + "");
            }
        }

        /**
         * Supplies the single-image page layout; its click handler does nothing.
         */
        public static class ImageItemFragment extends ImageFragment{

            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
            }

            @Override
            public int getLayoutId() {
                return R.layout.newhand_navigation_fragment_image;
            }

            @Override
            public void onClick(View v) {

            }
        }

        public class PageChangeListener implements ViewPager.OnPageChangeListener{

            /**
             * Holds the latest scroll state the pager reported, where 0 is idle; nothing in this
             * class reads it.
             */
            public int pageState = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                pageState = state;
            }
        }

    }


}
