package topic.body;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.common.PreviewConfig;

import app.common.storage.PathUtils;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;

import java.io.File;

public class ImagePreviewFragment extends TopicImageViewerFragment {
    public static final String IMAGE_ITEM_KEY2 = "imageItem";
    public static final String OFFSET_KEY2 = "offset";
    public static final String TOTAL_COUNT_KEY2 = "totalCount";
    public static final String CAN_CHECK_ORI_IMG_KEY2 = "canCheckOriImg";


    public static ImagePreviewFragment newInstance(Bundle args) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void parseArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // With no arguments or no item, the method returns before position, totalCount or any
        // image field is set, so nothing is loaded.
        AlbumItem albumItem = arguments.getParcelable(IMAGE_ITEM_KEY2);
        if (albumItem == null) {
            return;
        }
        position = arguments.getInt(OFFSET_KEY2);
        totalCount = arguments.getInt(TOTAL_COUNT_KEY2);
        String cachePath;
        if (albumItem.isFromServer()) {
            String mediaPath = PathUtils.getCachePath(albumItem.getMediaUrl());
            if (StringUtils2.isEmpty(mediaPath)) {
                cachePath = albumItem.getMediaUrl();
            } else if (!new File(mediaPath).exists()) {
                cachePath = albumItem.getMediaUrl();
            } else {
                cachePath = "file://" + mediaPath;
            }
        } else {
            cachePath = "file://" + albumItem.getMediaPath();
        }
        //将路径添加到加载图片的路径
        if (StringUtils3.isBlank(cachePath)) {
            return;
        }
        imageUrl = buildImageUrl(cachePath);
        // cachePath is set to the built URL rather than to the raw path chosen above.
        this.cachePath = imageUrl;
        previewConfig = albumItem.getConfig();
        if (previewConfig == null) {
            previewConfig = new PreviewConfig();
        }
        loadingBar.setVisibility(View.GONE);
        loadImageWithPermission();
    }

    @Override
    public void notifyImageChanged(String imagePath, int offset) {
        // The base class handles the change first; the gallery is told only while its activity is
        // still alive.
        super.notifyImageChanged(imagePath, offset);
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof AlbumGalleryActivity) {
            ((AlbumGalleryActivity) activity).replaceImageAt(imagePath, offset);
        }
    }
}
