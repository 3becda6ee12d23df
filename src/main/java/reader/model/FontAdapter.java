/*
 * Backs a RecyclerView list of downloadable reading fonts, one row per BookFont in the shared
 * fonts list. Each bind combines three sources to decide the row's look: the selected index, the
 * font's in-memory download state, and whether FontDatabase has a record whose file on disk is
 * large enough. Tapping the download icon either starts a FontDownloader job or cancels one. The
 * download callbacks move the font's state through DownLoading back to Normal, or on to Complete.
 * A row can be reported to OnFontSelectedListener only once its download icon is hidden, so only
 * fonts that need no download can be picked.
 */
package reader.model;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.BookFont;
import com.elnoren.reader.epub.BookFont.DownLoadState;
import com.elnoren.reader.util.FontUtil;

import reader.model.font.FontDatabase;
import reader.StorageUtils;
import reader.bitmap.CollectionUtils;
import reader.bitmap.ReaderUtils;
import reader.bitmap.FontDownloader;
import reader.bitmap.FontDownloadCallback;
import app.widget.ToastUtils2;
import com.bumptech.glide.Glide;
import com.liulishuo.okdownload.DownloadTask;

import java.io.File;
import java.util.List;

/**
 * The first row is always treated differently: it shows its name as text rather than a preview
 * image, and it never gets a download control.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    /**
     * Compared against 2.0 to choose the preview image, e.g. 2.0 picks the 2x image and 2.75 picks
     * the 3x image.
     */
    public float scale;
    public List<BookFont> fonts;
    /**
     * Position of the highlighted row; it starts at 0, so the first row is selected until this is
     * set. Changing it does not rebind any rows by itself.
     */
    public int selectedIndex;
    public OnFontSelectedListener listener;

    public FontAdapter(List<BookFont> fonts, float scale) {
        this.fonts = fonts;
        this.scale = scale;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lib_reader_item_font_download, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FontViewHolder holder, int position) {
        // An empty or absent list binds nothing; CollectionUtils decides which of these counts as
        // empty.
        if (CollectionUtils.isEmpty(fonts)) {
            return;
        }

        // A copy of the position that the click listeners and download callbacks created below can
        // capture.
        final int pos = position;
        BookFont font = fonts.get(position);

        //1. 字体名称
        holder.fontNameText.setText(font.getName());
        //2.字体大小
        holder.fontSizeText.setText(ReaderUtils.formatFileSize(font.getSize(), 2));

        // The first row shows the text name, while later rows show the preview image loaded
        // further down.
        if (position == 0) {
            holder.fontNameIcon.setVisibility(View.GONE);
            holder.fontNameText.setVisibility(View.VISIBLE);
        } else {
            holder.fontNameIcon.setVisibility(View.VISIBLE);
            holder.fontNameText.setVisibility(View.GONE);
        }

        // The selected row hides its size and download icon. For rows after the first, the
        // database check below still runs and sets those views again.
        if (pos == selectedIndex) {
            //选中状态
            holder.fontNameText.setTextColor(
                    holder.itemView.getContext().getResources().getColor(R.color.lib_reader_colorPrimary));
            holder.selectIcon.setVisibility(View.VISIBLE);

            // Image tint lists exist only from Lollipop on, so older devices keep the untinted
            // icon.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                holder.fontNameIcon.setImageTintList(ColorStateList.valueOf(ContextCompat
                        .getColor(holder.itemView.getContext(), R.color.lib_reader_colorPrimary)));
                holder.fontNameIcon.setImageTintMode(PorterDuff.Mode.SRC_IN);
            }
            holder.fontSizeText.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            if (pos != 0) {
                holder.fontSizeText.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                holder.fontSizeText.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
            }
            holder.selectIcon.setVisibility(View.GONE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                holder.fontNameIcon.setImageTintList(null);
            }
            holder.fontNameText.setTextColor(
                    holder.itemView.getContext().getResources().getColor(R.color.lib_reader_color_333333));
        }
        // For rows after the first, visibility rests on what is stored on disk rather than on
        // selection. The icon is hidden only when a database record exists and its file has at
        // least the recorded size.
        if (pos > 0) {
            Glide.with(holder.itemView.getContext())
                    .load(ReaderUtils.buildImageUrl(scale <= 2.0f ? font.getImage_2x() : font.getImage_3x()))
                    .into(holder.fontNameIcon);
            holder.downloadIcon.setTag(pos);
            // The in-memory state is read again here so that a row rebound mid-download keeps
            // showing the pause icon.
            holder.downloadIcon.setImageResource(font.getDownLoadState() == DownLoadState.DownLoading.ordinal()
                    ? R.mipmap.lib_reader_font_pause : R.mipmap.lib_reader_font_download);

            //3.下载图标
            BookFont bookFont = FontDatabase.getInstance(holder.itemView.getContext()).findFont(font.getObjectId());
            if (bookFont != null) {
                File f = FontUtil.getFontFile(holder.itemView.getContext(),
                        bookFont.getObjectId() + "." + bookFont.getSuffix());
                if (f != null && f.exists() && f.length() >= bookFont.getFileSize()) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.fontSizeText.setVisibility(View.GONE);
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.fontSizeText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.fontSizeText.setVisibility(View.VISIBLE);
            }
        }

        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network, a toast is shown and the state is left unchanged.
                if (!ReaderUtils.isNetworkConnected(holder.itemView.getContext())) {
                    ToastUtils2.showToast(holder.itemView.getContext(),
                            holder.itemView.getContext().getResources().getString(R.string.lib_reader_network_unconnected));
                    return;
                }

                // The state is read when tapped, not when bound. Normal starts a download,
                // DownLoading cancels it, and any other state, such as Complete, is ignored.
                int status = fonts.get(pos).getDownLoadState();

                if (status == DownLoadState.Normal.ordinal()) {
                    startDownload(pos, holder);
                } else if (status == DownLoadState.DownLoading.ordinal()) {
                    resetDownload(pos, holder);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the selected row, or on a row whose download icon is showing, do
                // nothing.
                if (pos != selectedIndex) {
                    if (holder.downloadIcon.getVisibility() != View.VISIBLE) {
                        if (listener != null) listener.onFontSelected(pos);
                    }
                }
            }
        });
    }

    /**
     * 开始下载
     */
    private void startDownload(final int position, final FontViewHolder holder) {
        // Guards against starting twice: only a font still in the Normal state is downloaded.
        if (fonts.get(position).getDownLoadState() == DownLoadState.Normal.ordinal()) {
            //标记为下载中
            fonts.get(position).setDownLoadState(DownLoadState.DownLoading.ordinal());
            holder.downloadIcon.setImageResource(R.mipmap.lib_reader_font_pause);
            //显示progress
            String hint = String.format(holder.itemView.getContext().getResources()
                    .getString(R.string.lib_reader_font_downloading), 0) + "%";
            holder.fontSizeText.setText(hint);
            //开始下载
            FontDownloader.getInstance().download(holder.itemView.getContext(), position,
                            fonts.get(position), new FontDownloadCallback() {

                        @Override
                        public void onProgress(DownloadTask task, int percent) {
                            // The text is updated only while the font is still downloading and
                            // this holder still shows that position. A recycled holder may be
                            // displaying another font.
                            if (fonts.get(position).getDownLoadState() == BookFont.DownLoadState.DownLoading.ordinal()
                                    && holder.getAdapterPosition() == position) {
                                String hint = String.format(holder.itemView.getContext().getResources()
                                        .getString(R.string.lib_reader_font_downloading), percent) + "%";
                                holder.fontSizeText.setText(hint);
                            }
                        }

                        /**
                         * 恢复到初始状态
                         */
                        @Override
                        public void onPaused(DownloadTask task) {
                            // Pause, error and cancel are all treated alike: the row returns to
                            // the Normal state through resetDownload.
                            resetDownload(position, holder);
                        }

                        /**
                         * 恢复到初始状态
                         */
                        @Override
                        public void onError(DownloadTask task) {
                            resetDownload(position, holder);
                        }

                        /**
                         * 恢复到初始状态
                         */
                        @Override
                        public void onCanceled(DownloadTask task) {
                            resetDownload(position, holder);
                        }

                        @Override
                        public void onCompleted(DownloadTask task) {
                            //下载成功
                            BookFont font = fonts.get((int) (Integer) task.getTag());
                            // The expected file name is the objectId plus the suffix inside the
                            // font directory, the same name pattern the bind step checks through
                            // FontUtil.
                            final String fontPath = StorageUtils.getFontDir(holder.itemView.getContext())
                                    + File.separator + font.getObjectId() + "." + font.getSuffix();

                            font.setFontPath(fontPath);

                            File downFile = new File(fontPath);
                            if (downFile.exists()) {
                                // Success requires the byte length to match the recorded file size
                                // exactly. Only then is the font marked Complete and saved to
                                // FontDatabase, which lets later binds hide its download icon.
                                if (downFile.length() == font.getFileSize()) {
                                    if (holder.getAdapterPosition() == position) {
                                        holder.fontSizeText.setVisibility(View.GONE);
                                        holder.downloadIcon.setVisibility(View.GONE);
                                    }
                                    fonts.get(position).setDownLoadState(DownLoadState.Complete.ordinal());
                                    FontDatabase.getInstance(holder.itemView.getContext()).saveFont(font);
                                } else {
                                    //下载失败
                                    fonts.get(position).setDownLoadState(DownLoadState.Normal.ordinal());
                                    if (holder.getAdapterPosition() == position) {
                                        holder.fontSizeText.setVisibility(View.VISIBLE);
                                        holder.fontSizeText.setText(ReaderUtils.formatFileSize(font.getSize(), 2));
                                        holder.downloadIcon.setVisibility(View.VISIBLE);
                                    }
                                    downFile.delete();
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Views are restored only if the holder still shows this position. The state is reset and the
     * download for that position is cancelled in every case.
     */
    private void resetDownload(int position, FontViewHolder holder) {
        if (holder.getAdapterPosition() == position) {
            holder.downloadIcon.setImageResource(R.mipmap.lib_reader_font_download);
            holder.fontSizeText.setVisibility(View.VISIBLE);
            holder.fontSizeText.setText(ReaderUtils.formatFileSize(fonts.get(position).getSize(), 2));
        }
        fonts.get(position).setDownLoadState(DownLoadState.Normal.ordinal());
        final FontDownloader downloader = FontDownloader.getInstance();
        downloader.cancel(position);
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFontSelectedListener {
        void onFontSelected(int position);
    }

    /**
     * Caches the row's child views, looked up once by id when the holder is created.
     */
    public static class FontViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView fontSizeText;
        public TextView fontNameText;
        public AppCompatImageView fontNameIcon;
        public ImageView selectIcon;
        public ImageView downloadIcon;

        public FontViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            fontSizeText = itemView.findViewById(R.id.fontSizeTv);
            fontNameText = itemView.findViewById(R.id.fontNameTv);
            downloadIcon = itemView.findViewById(R.id.downloadIv);
            selectIcon = itemView.findViewById(R.id.selectIv);
            fontNameIcon = itemView.findViewById(R.id.fontNameIv);
        }
    }
}
