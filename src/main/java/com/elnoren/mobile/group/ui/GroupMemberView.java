/*
 * Shows up to four group members in fixed slots, each with an avatar, a role badge and a name.
 * init inflates the layout and sets up image sizing and decoding. setMembers then fills one slot
 * per array entry: a null entry becomes an add button that calls the AddClickListener, and a
 * member opens their profile on tap. Avatars load from a local cache file first and fall back to
 * the network through loadAvatar, which writes the downloaded bitmap back to that file. Each
 * avatar's tag holds the URL it expects, and a finished load sets the bitmap only while the tag
 * still matches.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.fanzhou.widget.CircleImageView;

import app.common.storage.PathUtils;
import app.common.image.loader.DisplayImageOptions2;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.lib.image.loader.ImageSize;
import app.net.http2.BitmapUtils;
import app.net.http2.StringUtils3;
import app.util2.ImageUrls;

import java.io.File;

/**
 * 小组显示成员的控件类
 */
public class GroupMemberView extends RelativeLayout {

	public View rootView;
	public Context context;

	/**
	 * Parallel arrays of length four filled by bindViews; slot i uses the i-th element of each.
	 */
	public RelativeLayout[] itemLayouts;
	public CircleImageView[] avatarViews = null;
	public CircleImageView[] tagViews = null;
	public TextView[] nameViews = null;
	public AddClickListener listener;


	public ImageSize imageSize;
	public DisplayImageOptions2 displayOptions;
	public ImageLoader2 imageLoader = ImageLoader2.getInstance();


	public GroupMemberView(Context context) {
		super(context);
		init(context);
	}

	public GroupMemberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GroupMemberView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setOnViewdClickListener(AddClickListener listener) {
		this.listener = listener;
	}

	private void init(Context context) {
		this.context = context;

		// Inflated without a parent, then added with full-width, wrap-content params.
		rootView = LayoutInflater.from(this.context).inflate(R.layout.item_group_user, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(rootView, params);

		bindViews(rootView);

		int cacheW = context.getResources().getInteger(R.integer.avatar_width);
		int cacheH = context.getResources().getInteger(R.integer.avatar_height);
		imageSize = new ImageSize(cacheW, cacheH);

		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, and keeps no alpha.
		decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		// Memory caching only; the on-disk copy is kept by this view through PathUtils and
		// BitmapUtils.
		displayOptions = new DisplayImageOptions2.Builder().
				setCacheInMemory(true).setCacheOnDisk(false).
				setDecodingOptions(decodingOptions).build();
	}

	/**
	 * The array may hold at most four entries, one per slot, and slots past members.length stay
	 * hidden. A null array leaves the display unchanged. Each call rebinds every shown slot,
	 * including its click listener.
	 */
	public void setMembers(final GroupMember[] members){
        if (members == null) {
            return;
        }
        // INVISIBLE rather than GONE, so unused slots keep their space and the row does not shift.
        hideAllItems();
        for (int i = 0; i < members.length; i++) {
            final GroupMember member = members[i];
            itemLayouts[i].setVisibility(VISIBLE);
            if (member == null) {
                nameViews[i].setVisibility(GONE);
                tagViews[i].setVisibility(GONE);
                avatarViews[i].setTag(null);
                avatarViews[i].setImageResource(R.drawable.topic_img_add);
            } else {
                final CircleImageView avatarView = avatarViews[i];
                String name = member.getName();
                if (StringUtils3.isEmpty(name)) {
                    // Falls back to the nickname when the name is empty.
                    name = member.getNick();
                }
				nameViews[i].setText(name);
                // The square URL at size 120 becomes the view's tag before loading, so a slower
                // load for an earlier member cannot overwrite a newer avatar.
                final String avatarUrl = ImageUrls.toSquareUrl(member.getPic(), 120);
                avatarView.setTag(avatarUrl);
                if (!StringUtils3.isEmpty(avatarUrl)) {
                    final String cachePath = PathUtils.getCachePath(avatarUrl);
                    // A cached file is tried first; if it fails to decode, the network load runs
                    // and refreshes the file.
                    if (new File(cachePath).exists()) {
                        imageLoader.loadImage(Uri.fromFile(new File(cachePath)).toString(), imageSize, displayOptions, new ImageLoadListener() {
                            @Override
                            public void onComplete(String imageUri, View arg1, Bitmap bitmap) {
                                if (null != bitmap) {
                                    if (("" + avatarUrl).equals(avatarView.getTag())) {
                                        avatarView.setImageBitmap(bitmap);
                                    }
                                } else {
                                    loadAvatar(avatarView, avatarUrl, cachePath);
                                }
                            }
                        });
                    } else {
                        loadAvatar(avatarView, avatarUrl, cachePath);
                    }
                }

                // Manager value 5 shows the ic_creater badge, 1 shows ic_manager, and any other
                // value hides the badge.
                if (member.getManager() == 5) {
                    tagViews[i].setImageResource(R.drawable.ic_creater);
                    tagViews[i].setVisibility(VISIBLE);
                } else if (member.getManager() == 1) {
                    tagViews[i].setImageResource(R.drawable.ic_manager);
                    tagViews[i].setVisibility(VISIBLE);
                } else {
                    tagViews[i].setVisibility(GONE);
                }
                avatarViews[i].setVisibility(VISIBLE);
                nameViews[i].setVisibility(VISIBLE);
            }
            // Captures this entry: null calls onAddClick when a listener is set; otherwise the
            // member's uid opens UserInfoActivity. Exceptions are printed and swallowed.
            avatarViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (member == null) {
                            if (null != listener) {
                                listener.onAddClick();
                            }
                        } else {
                            openUserInfo(member.getUid());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

	private void hideAllItems() {
        for (int i = 0; i < itemLayouts.length; i++) {
            itemLayouts[i].setVisibility(INVISIBLE);
        }
    }

	public void openUserInfo(String uid) {
		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}

	private void bindViews(View v){
		avatarViews = new CircleImageView[4];
		tagViews = new CircleImageView[4];
		nameViews = new TextView[4];
		itemLayouts = new RelativeLayout[4];

		itemLayouts[0] = (RelativeLayout)v.findViewById(R.id.rlUser0);
		avatarViews[0] = (CircleImageView)v.findViewById(R.id.ivAvatar0);
		tagViews[0] = (CircleImageView)v.findViewById(R.id.ivTag0);
		nameViews[0] = (TextView)v.findViewById(R.id.tvUserName0);

		itemLayouts[1] = (RelativeLayout)v.findViewById(R.id.rlUser1);
		avatarViews[1] = (CircleImageView)v.findViewById(R.id.ivAvatar1);
		tagViews[1] = (CircleImageView)v.findViewById(R.id.ivTag1);
		nameViews[1] = (TextView)v.findViewById(R.id.tvUserName1);

		itemLayouts[2] = (RelativeLayout)v.findViewById(R.id.rlUser2);
		avatarViews[2] = (CircleImageView)v.findViewById(R.id.ivAvatar2);
		tagViews[2] = (CircleImageView)v.findViewById(R.id.ivTag2);
		nameViews[2] = (TextView)v.findViewById(R.id.tvUserName2);

		itemLayouts[3] = (RelativeLayout)v.findViewById(R.id.rlUser3);
		avatarViews[3] = (CircleImageView)v.findViewById(R.id.ivAvatar3);
		tagViews[3] = (CircleImageView)v.findViewById(R.id.ivTag3);
		nameViews[3] = (TextView)v.findViewById(R.id.tvUserName3);
	}

	/**
	 * Sets the bitmap only if the view's tag still equals avatarUrl, but saves any non-null bitmap
	 * to file either way, so later calls can read it from the cache path.
	 */
	private void loadAvatar(final ImageView iv, final String avatarUrl, final String file) {
		imageLoader.loadImage(avatarUrl, imageSize, displayOptions,new ImageLoadListener() {
			@Override
			public void onComplete(String imageUri, View arg1, Bitmap bitmap) {
				if (null != bitmap) {
					if ((avatarUrl + "").equals(iv.getTag())) {
						iv.setImageBitmap(bitmap);
					}
					BitmapUtils.saveBitmap(bitmap, file);
				}
			}
		});
	}

	public interface AddClickListener {
		void onAddClick();
	}
}
