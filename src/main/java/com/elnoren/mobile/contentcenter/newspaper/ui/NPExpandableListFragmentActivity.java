/*
 * Lists newspaper areas as groups of an expandable list loaded by AreaLoadTask, and hands each
 * area's channels to NPCommonListFragmentActivity. Expanding a group does not show children
 * inline. Instead onGroupExpand starts the channel list activity with the area's id, name and
 * group position in a "bundle" extra, and the groupPosition it returns on closing is used to
 * collapse that group again. Subscribing and removing go through ResourceCloudService when it is
 * bound.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.NPAreaInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;

import app.async.DefaultTaskCallback;
import app.common.storage.PathUtils;
import app.net.http2.RssUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.BaseActivity2;
import app.mobile.module.content.adapter.ChannelAdapter;
import app.core.main.content.newspaper.AreaLoadTask;
import app.core.main.content.newspaper.adapter.ExpandableChannelAdapter;
import rss.subscription.SubscriptionDao;
import app.core.main.widget.BaseExpandableListFragment;
import app.log.Logger;
import app.util2.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts AreaListFragment, which is created here without arguments.
 */
public class NPExpandableListFragmentActivity extends BaseActivity2 {

    /**
     * These keys must match what NPCommonListFragmentActivity reads: "bundle" for the extra, and
     * groupPosition, areaId and areaName inside it.
     */
    public final static String KEY_GROUP_POSITION = "groupPosition";
    public final static String KEY_AREA_ID = "areaId";
    public final static String KEY_AREA_NAME = "areaName";
    public final static String KEY_REQUEST_URL = "requestUrl";
    public final static String KEY_BUNDLE = "bundle";

    /**
     * The request codes tell onActivityResult whether a result came from a channel's content
     * screen or from an area's channel list.
     */
    public final static int REQUEST_CHANNEL_CONTENT = 0;
    public final static int REQUEST_GROUP_LIST = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // Added only on a fresh start, since the fragment manager restores the fragment after
        // recreation.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = new AreaListFragment();
            fm.beginTransaction().add(R.id.fl_container, fragment)
                    .commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static class AreaListFragment extends BaseExpandableListFragment
            implements ChannelAdapter.FlowerCallback, ServiceConnection {

        public static final int EMPTY_VIEW_ID = 0x00ff0001;
        public static final int PROGRESS_ID = 0x00ff0002;
        public static final int LIST_CONTAINER_ID = 0x00ff0003;
        public static final String TAG = AreaListFragment.class.getSimpleName();

        public ExpandableChannelAdapter adapter;
        public SubscriptionDao imageCache;
        public ArrayList<NPAreaInfo> areaInfos;
        public ResourceCloudService.CloudBinder cloudService;
        public HashMap<Integer, List<RssChannelInfo>> channelsByArea;
        public int selectedGroup;
        public String requestUrl;

        /**
         * The same list and map objects are reused across view recreations, because the adapter
         * was built around them; they are cleared, not replaced.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setEmptyText(getActivity().getString(R.string.no_data));
            if (areaInfos == null) {
                areaInfos = new ArrayList<NPAreaInfo>();
                channelsByArea = new HashMap<Integer, List<RssChannelInfo>>();
            } else {
                areaInfos.clear();
                channelsByArea.clear();
            }
            imageCache = SubscriptionDao.getInstance(getActivity().getApplicationContext());
            if (adapter == null) {
                adapter = new ExpandableChannelAdapter(getActivity(), areaInfos, channelsByArea);
                adapter.setDao(imageCache);
                adapter.setListener(this);
                setListAdapter(adapter);
            }
            // The progress view shows until dataCallback reveals the list.
            setListShownNoAnimation(false);
            loadAreas();
            // Bound with flags 0, so this call does not create the service, and cloudService stays
            // null until the service is running.
            getActivity().bindService(new Intent(getActivity(), ResourceCloudService.class), this,
                    0);
        }

        /**
         * Appends each loaded batch of areas. A null result leaves the list unchanged but the list
         * is still revealed, so the empty view can show.
         */
        public DefaultTaskCallback dataCallback = new DefaultTaskCallback() {

            @Override
            public void onPostExecute(Object result) {
                if (result != null) {
                    areaInfos.addAll((List<NPAreaInfo>) result);
                    adapter.notifyDataSetChanged();
                }
                if (isVisible()) {
                    setListShownNoAnimation(true);
                }
            }
        };

        private void loadAreas() {
            // Without arguments the task is given an empty string in place of a URL.
            String requestUrl = getArguments() == null ? "" :
                    getArguments().getString(KEY_REQUEST_URL);
            new AreaLoadTask(dataCallback).execute(requestUrl);
        }

        /**
         * Passes the area at groupPosition to the channel list screen; groupPosition must be a
         * valid index into areaInfos.
         */
        private void openChannelList(int groupPosition) {
            Intent intent = new Intent(getActivity(),
                    NPCommonListFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_GROUP_POSITION, groupPosition);
            bundle.putInt(KEY_AREA_ID, areaInfos.get(groupPosition).getAreaId());
            bundle.putString(KEY_AREA_NAME, areaInfos.get(groupPosition).getAreaName());
            intent.putExtra(KEY_BUNDLE, bundle);
            startActivityForResult(intent, REQUEST_GROUP_LIST);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A channel added on the content screen only marks the adapter data as changed and
            // redraws. For a group's channel list, the returned position is collapsed so that
            // tapping the group again expands it and reopens the list; a missing extra collapses
            // group 0.
            if (requestCode == REQUEST_CHANNEL_CONTENT && data != null) {
                boolean isAdded = data.getBooleanExtra("isAdded", false);
                if (isAdded) {
                    adapter.setDataChanged(true);
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == REQUEST_GROUP_LIST && data != null) {
                int position = data.getIntExtra(KEY_GROUP_POSITION, 0);
                getListView().collapseGroup(position);
            }
        }

        /**
         * Returns true to mark the click as handled. Unlike the channel list, no position is sent,
         * so only isAdded is read back.
         */
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            RssChannelInfo channelInfo = adapter.getChild(groupPosition, childPosition);
            Intent intent = new Intent(getActivity(),
                    RssChannelContentActivity.class);
            intent.putExtra("channelInfo", channelInfo);
            intent.putExtra("from", "contentCenter");
            intent.putExtra("cataId", "-2");
            startActivityForResult(intent, REQUEST_CHANNEL_CONTENT);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
            return true;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout rootView = (FrameLayout) inflater.inflate(
                    R.layout.fragment_list_np_expandable, null);
            View pContainer = rootView.findViewById(R.id.progressContainer);
            pContainer.setId(PROGRESS_ID);

            View lContainer = rootView.findViewById(R.id.listContainer);
            lContainer.setId(LIST_CONTAINER_ID);

            TextView tvLoading = (TextView) rootView.findViewById(R.id.tvLoading);
            tvLoading.setText(R.string.loading_newspaper_please_wait);
            View empty = rootView.findViewById(R.id.empty);
            // Tapping the empty view reloads the areas when the network is up; otherwise only a
            // toast is shown.
            empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean netAvalidable = CommonUtils2.isNetworkConnected(
                            getActivity());
                    if (netAvalidable) {
                        loadAreas();
                    } else {
                        ToastUtils2.showNetworkError(getActivity());
                        return;
                    }
                }
            });
            empty.setId(EMPTY_VIEW_ID);

            return rootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Undoes the bind made in onActivityCreated.
            getActivity().unbindService(this);
        }

        @Override
        public void onGroupCollapse(int groupPosition) {
            super.onGroupCollapse(groupPosition);
        }

        @Override
        public void onGroupExpand(int groupPosition) {
            // The channel list is opened first. Then an empty channel list is stored under the
            // area id, replacing any earlier one, before the base class handles the expansion.
            int groupId = areaInfos.get(groupPosition).getAreaId();
            openChannelList(groupPosition);
            channelsByArea.put(groupId, new ArrayList<RssChannelInfo>());
            if (channelsByArea.get(groupId) == null) {
                Logger.info(TAG, "load from web for child group:" + groupId);
            } else {
                Logger.info(TAG, "load from local for child group:" + groupId);
            }

            super.onGroupExpand(groupPosition);
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // Kept for subscribe and remove; it stays null while the service is not running.
            cloudService = (ResourceCloudService.CloudBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }

        /**
         * Subscribes through the service only when it is bound; the change notice is sent in every
         * case.
         */
        @Override
        public void onChannelSubscribed(RssChannelInfo channelInfo, long cataId) {
            if (cloudService != null) {
                cloudService.subscribe(channelInfo, cataId);
            }
            RssUtils.notifyChannelChanged(getActivity());
        }

        /**
         * Requires a bound service and a non-null channel. It then removes the channel and deletes
         * any cached image file at the PathUtils path.
         */
        @Override
        public void onChannelRemoved(RssChannelInfo info) {
            if (cloudService != null && info != null) {
                cloudService.remove(info);
                final String filePath = PathUtils.getImagePath(info.getImgUrl());
                if (!StringUtils3.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }
}
