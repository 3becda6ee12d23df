/*
 * Drives a RecyclerView of reply attachments, where each AlbumItem's select type becomes the view
 * type: add, gallery, take-photo, voice-input and voice tiles, and by default a tile for a
 * selected image or video. onCreateViewHolder maps the type to a layout and holder class, and
 * onBindViewHolder wires each tile's clicks to the ReplyImageActionListener. Most handlers call
 * the listener without a null check, so it must be set before any tile is tapped. Video tiles, and
 * local image tiles without a media URL, also show upload state: an error icon and cover for
 * status 2, nothing extra for status 3, and a progress ring with cover otherwise.
 */
package topic.body;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.RoundProgressView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fanzhou.common.AlbumItem;

import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class ReplyImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public Context context;
  /**
   * The list reference is fixed, but its contents are read at every count, type and bind call, so
   * changes to it show after a notify.
   */
  public final List<AlbumItem> items;
  public LayoutInflater inflater;
  public ReplyImageActionListener listener;

  public interface ReplyImageActionListener {
    public void onAddClick();

    public void onPreviewClick(SelectedImageViewHolder holder);

    public void onTakePhotoClick();

    public void onGalleryClick();
    public void onVoiceInputClick();
    public void onVoiceClick();

    public void onDeleteClick(SelectedImageViewHolder holder);

    public void onErrorClick(SelectedImageViewHolder holder);
  }

  /**
   * Routes a click by the id of the clicked view; a click on ivAdd calls onGalleryClick, not
   * onAddClick, and unknown ids are ignored.
   */
  public final class ReplyImageClickListener implements View.OnClickListener {

    public SelectedImageViewHolder holder;

    public ReplyImageClickListener(SelectedImageViewHolder holder) {
      this.holder = holder;
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.ivAdd:
          listener.onGalleryClick();
          break;
        case com.fanzhou.R.id.ivImage:
          listener.onPreviewClick(holder);
          break;
        case R.id.btnDelete:
          listener.onDeleteClick(holder);
          break;

        default:
          break;
      }
    }
  }

  /**
   * addIcon is looked up, but onBindViewHolder attaches the add click to the whole tile.
   */
  public class AddImageViewHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public final ImageView addIcon;

    public AddImageViewHolder(final View view) {
      super(view);
      this.itemView = view;
      addIcon = (ImageView) view.findViewById(R.id.ivAdd);
    }
  }

  public class GalleryViewHolder extends RecyclerView.ViewHolder {
    public View itemView;

    public GalleryViewHolder(final View view) {
      super(view);
      this.itemView = view;
    }
  }

  public class TakePhotoViewHolder extends RecyclerView.ViewHolder {
    public View itemView;

    public TakePhotoViewHolder(final View view) {
      super(view);
      this.itemView = view;
    }
  }

  public class VoiceInputViewHolder extends RecyclerView.ViewHolder {
    public View itemView;

    public VoiceInputViewHolder(final View view) {
      super(view);
      this.itemView = view;
    }
  }
  public class VoiceViewHolder extends RecyclerView.ViewHolder {
    public View itemView;

    public VoiceViewHolder(final View view) {
      super(view);
      this.itemView = view;
    }
  }

  /**
   * item is set on each bind, so listener callbacks that receive the holder can read the
   * attachment it shows.
   */
  public class SelectedImageViewHolder extends RecyclerView.ViewHolder {
    public final View itemView;
    public final RoundedImageView image;
    public final Button deleteButton;
    public final View videoContainer;
    public final TextView duration;
    public final ImageView errorIcon;
    public final RoundProgressView progressView;
    public final View coverView;

    public AlbumItem item;

    public SelectedImageViewHolder(final View view) {
      super(view);
      this.itemView = view;
      image = (RoundedImageView) view.findViewById(com.fanzhou.R.id.ivImage);
      deleteButton = (Button) view.findViewById(R.id.btnDelete);
      videoContainer = view.findViewById(R.id.rl_video);
      duration = (TextView) view.findViewById(com.fanzhou.R.id.tv_length);
      errorIcon = (ImageView) view.findViewById(R.id.iv_error);
      progressView = (RoundProgressView) view.findViewById(R.id.progressView);
      coverView = view.findViewById(R.id.viewCover);
    }
  }

  public ReplyImageAdapter(Context context, List<AlbumItem> items) {
    super();
    this.context = context;
    this.items = items;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getItemCount() {
    // A null list gives zero tiles.
    return this.items == null ? 0 : items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The select type doubles as the view type; onCreateViewHolder compares it with SELECT_TYPE
    // ordinals.
    return items.get(position).getSelectType();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Each bind installs a fresh listener, replacing the one left by the holder's previous use.
    if (holder instanceof AddImageViewHolder) {
      AddImageViewHolder hold = (AddImageViewHolder) holder;
      hold.itemView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
          listener.onAddClick();
        }
      });
    } else if (holder instanceof GalleryViewHolder) {
      GalleryViewHolder hold = (GalleryViewHolder) holder;
      hold.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          listener.onGalleryClick();
        }
      });
    } else if (holder instanceof TakePhotoViewHolder) {
      TakePhotoViewHolder hold = (TakePhotoViewHolder) holder;
      hold.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          listener.onTakePhotoClick();
        }
      });
    } else if (holder instanceof VoiceInputViewHolder) {
      VoiceInputViewHolder hold = (VoiceInputViewHolder) holder;
      hold.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          listener.onVoiceInputClick();
        }
      });
    }else if (holder instanceof VoiceViewHolder) {
      VoiceViewHolder hold = (VoiceViewHolder) holder;
      hold.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          listener.onVoiceClick();
        }
      });
    } else if (holder instanceof SelectedImageViewHolder) {
      final SelectedImageViewHolder hold = (SelectedImageViewHolder) holder;

      hold.item = items.get(position);
      // Upload indicators are hidden first because a recycled holder may still show the state of
      // another item.
      hold.errorIcon.setVisibility(View.GONE);
      hold.progressView.setVisibility(View.GONE);
      hold.coverView.setVisibility(View.GONE);
      if(hold.item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()){
        hold.progressView.setVisibility(View.GONE);
        hold.videoContainer.setVisibility(View.VISIBLE);
        // formatDuration takes milliseconds, so a duration of 75 becomes 75000 and shows as 01:15.
        hold.duration.setText(formatDuration(hold.item.getDuration() * 1000L));
        // Status 2 shows the error icon over the cover; status 3 shows neither; any other status
        // shows the progress ring with the item's progress.
        if(hold.item.getUploadStatus() == 2){
          hold.progressView.setVisibility(View.GONE);
          hold.errorIcon.setVisibility(View.VISIBLE);
          hold.coverView.setVisibility(View.VISIBLE);
        }else if(hold.item.getUploadStatus() == 3){
          hold.progressView.setVisibility(View.GONE);
          hold.errorIcon.setVisibility(View.GONE);
        } else {
          hold.progressView.setVisibility(View.VISIBLE);
          hold.coverView.setVisibility(View.VISIBLE);
          hold.progressView.setProgress(hold.item.getProgress());
          hold.errorIcon.setVisibility(View.GONE);
        }
        // Videos show their thumbnail path, not the media path, requested at 80dp square with
        // ic_default_image given for both drawable arguments.
        ImageLoader2.loadImage(context, hold.item.getThumbPath(), hold.image, R.drawable.ic_default_image, R.drawable.ic_default_image, DisplayUtils.dp2px(context, 80.0f), DisplayUtils.dp2px(context, 80.0f));
      } else {
        String mediaPath = "";
        // An item not from the server and without a media URL is shown from its local file, with
        // its upload state.
        if(!hold.item.isFromServer() && StringUtils3.isBlank(hold.item.getMediaUrl())){
          mediaPath = "file://" + hold.item.getMediaPath();
          if(StringUtils3.isBlank(hold.item.getMediaUrl())){
            if(hold.item.getUploadStatus() == 2){
              hold.progressView.setVisibility(View.GONE);
              hold.errorIcon.setVisibility(View.VISIBLE);
              hold.coverView.setVisibility(View.VISIBLE);
            } else if(hold.item.getUploadStatus() == 3){
              hold.progressView.setVisibility(View.GONE);
              hold.errorIcon.setVisibility(View.GONE);
            } else {
              hold.progressView.setVisibility(View.VISIBLE);
              hold.coverView.setVisibility(View.VISIBLE);
              hold.progressView.setProgress(hold.item.getProgress());
              hold.errorIcon.setVisibility(View.GONE);
            }
          }
        } else {
          // Otherwise a non-blank local path wins over the remote URL, and no upload state is
          // shown, so the indicators stay hidden from the reset above.
          mediaPath = !StringUtils3.isBlank(hold.item.getMediaPath()) ? "file://" + hold.item.getMediaPath() : hold.item.getMediaUrl();
        }
        hold.videoContainer.setVisibility(View.GONE);
        ImageLoader2.loadImage(context, mediaPath, hold.image, R.drawable.ic_default_image, R.drawable.ic_default_image, DisplayUtils.dp2px(context, 80.0f), DisplayUtils.dp2px(context, 80.0f));
      }
      // Unlike the other handlers, this one checks the listener for null before calling it.
      hold.errorIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if(listener != null){
            listener.onErrorClick(hold);
          }
        }
      });

      // Image and delete button share one listener class that tells them apart by view id.
      hold.image.setOnClickListener(new ReplyImageClickListener(hold));
      hold.deleteButton.setOnClickListener(new ReplyImageClickListener(hold));
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // View types are compared with SELECT_TYPE ordinals; any value that matches none of the five
    // gets the selected-image tile.
    if (viewType == AlbumItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal()) {
      View view = inflater.inflate(R.layout.item_reply_add_image, parent, false);
      return new AddImageViewHolder(view);
    } else if (viewType == AlbumItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal()) {
      View view = inflater.inflate(R.layout.item_reply_gallery, parent, false);
      return new GalleryViewHolder(view);
    } else if (viewType == AlbumItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal()) {
      View view = inflater.inflate(R.layout.item_reply_take_photo, parent, false);
      return new TakePhotoViewHolder(view);
    } else if (viewType == AlbumItem.SELECT_TYPE.SELECT_TYPE_VOICE_INPUT.ordinal()) {
      View view = inflater.inflate(R.layout.item_reply_voice_input, parent, false);
      return new VoiceInputViewHolder(view);
    } else if (viewType == AlbumItem.SELECT_TYPE.SELECT_TYPE_VOICE.ordinal()) {
      View view = inflater.inflate(R.layout.item_reply_voice, parent, false);
      return new VoiceViewHolder(view);
    }

    View view = inflater.inflate(R.layout.item_reply_selected_image, parent, false);
    return new SelectedImageViewHolder(view);
  }

  public void setListener(ReplyImageActionListener listener) {
    this.listener = listener;
  }

  /**
   * Formats a millisecond span as clock text and adds hours from one hour up: 3725000 gives
   * 01:02:05 and 59000 gives 00:59. The GMT zone keeps the local offset out of the result, and HH
   * is hour of day, so the output suits spans under 24 hours.
   */
  private String formatDuration(long t) {
    SimpleDateFormat formatter = null;
    if (t >= 1000 * 60 * 60) {
      formatter = new SimpleDateFormat("HH:mm:ss");
    } else {
      formatter = new SimpleDateFormat("mm:ss");
    }
    formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    return formatter.format(t);
  }
}
