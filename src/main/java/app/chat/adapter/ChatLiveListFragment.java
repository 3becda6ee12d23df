/*
 * Shows a list of live chat entries passed in through the host activity's intent, and returns the
 * tapped entry as that activity's result. onAttach keeps the activity, and onActivityCreated then
 * reads the "chatLiveList" parcelable and "title" extras, hides the title bar buttons and loading
 * views, and binds a ChatLiveAdapter. Each row's avatar goes through loadAvatar, which uses a
 * locally stored copy when one exists and otherwise downloads the image and saves it to that local
 * path.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatLiveInfo2;
import com.elnoren.mobile.chat.ChatLiveList;

import app.base2.SearchListViewFragment;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.common.storage.PathUtils;
import app.net.http2.BitmapUtils;
import app.net.http2.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatLiveListFragment extends SearchListViewFragment {
	/**
	 * Set in onAttach, which runs before onActivityCreated; both the intent reads and the
	 * adapter's row inflation depend on it.
	 */
	public Activity activity3;
	public ChatLiveList chatLiveList;
	public List<ChatLiveInfo2> liveInfos;
	public ImageLoader2 imageLoader = ImageLoader2.getInstance();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleBar.rightButton.setVisibility(View.GONE);
		titleBar.extraButton.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		reloadView.setVisibility(View.GONE);
		// If this extra is missing, or its list is null, no adapter is set, so the list stays
		// empty and the no-data tip keeps whatever state the base class gave it.
		chatLiveList = activity3.getIntent().getParcelableExtra("chatLiveList");
		String title = activity3.getIntent().getStringExtra("title");
		titleBar.titleView.setText(title);
		if (chatLiveList != null) {
			liveInfos = chatLiveList.getLiveList();
			if (liveInfos != null) {
				final ChatLiveAdapter adapter = new ChatLiveAdapter(liveInfos);
				listView.setAdapter(adapter);
				// The tip is hidden once any non-null list is bound, even an empty one.
				noDataTipView.setVisibility(View.GONE);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The chosen entry goes back under "chatLiveInfo" with RESULT_OK, and the
						// activity then closes, so the caller receives it in onActivityResult.
						ChatLiveInfo2 chatLiveInfo = (ChatLiveInfo2) adapter.getItem(position);
						Intent data = new Intent();
						data.putExtra("chatLiveInfo", chatLiveInfo);
						activity3.setResult(Activity.RESULT_OK, data);
						activity3.finish();
					}
				});
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity3 = activity;
	}

	private void loadAvatar(ImageView imageView, String url) {
		// The placeholder is set first so a recycled row never briefly shows the previous row's
		// avatar, and it stays in place when the url is empty.
		imageView.setImageResource(R.drawable.ic_group_head_item);
		if (!StringUtils3.isEmpty(url)) {
			boolean cached = false;
			String path = PathUtils.getLocalPath(url);
			File file = new File(path);
			// A file at the url's local path counts as cached, so the loader reads the file URI
			// instead of the network.
			if (file.exists()) {
				url = Uri.fromFile(file).toString();
				cached = true;
			}
			final boolean finalCached = cached;
			imageLoader.displayImage(url, imageView, null, new ImageLoadListener() {
				@Override
				public void onComplete(String imageUri, View view, Bitmap loadedBitmap) {
					// A failed or empty load leaves the placeholder and writes nothing to the
					// cache path.
					if (loadedBitmap == null) {
						return;
					}
					// Store a freshly downloaded avatar in the local cache
					if (!finalCached) {
						BitmapUtils.saveBitmap(loadedBitmap, path);
					}
				}
			});
		}
	}

	public class ChatLiveAdapter extends BaseAdapter {
		public List<ChatLiveInfo2> items = new ArrayList<>();

		public ChatLiveAdapter(List<ChatLiveInfo2> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so row ids carry no meaning here.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatLiveViewHolder viewHolder = null;
			// Views are inflated and looked up only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				viewHolder = new ChatLiveViewHolder();
				convertView = LayoutInflater.from(activity3).inflate(R.layout.chatlivelist_item, null);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
				viewHolder.name = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.ivPlay);
				viewHolder.title = (TextView) convertView.findViewById(R.id.tvTitle);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChatLiveViewHolder) convertView.getTag();
			}
			ChatLiveInfo2 chatLiveInfo = items.get(position);
			loadAvatar(viewHolder.avatar, chatLiveInfo.getIconUrl());
			viewHolder.name.setText(chatLiveInfo.getUserName());
			// The title line shows the entry's viewer name.
			viewHolder.title.setText(chatLiveInfo.getViewerName());
			return convertView;
		}

	}

	public class ChatLiveViewHolder {
		public ImageView avatar;
		public TextView name;
		public ImageView playIcon;
		public TextView title;
	}
}
