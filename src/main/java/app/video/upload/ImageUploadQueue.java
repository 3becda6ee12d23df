package app.video.upload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.group.TopicImage;
import com.fanzhou.to.TData;

import app.attachment.popup.NoteImageHolder;
import app.note.sync.NoteImageUploader;
import app.note.sync.NoteManager;
import app.util2.ImageLoader2;
import app.async.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ImageUploadQueue {
    private static ImageUploadQueue instance;
    private static ArrayList<NoteImageHolder> pendingList = new ArrayList<>();
    private Set<ImageUploadListener> listeners = new HashSet<>();

    private Context context;

    public interface ImageUploadListener {
        void onMissingFile(NoteImageHolder item);

        void onSuccess(NoteImageHolder item);

        void onFailure(NoteImageHolder item);

        void onSkipped(NoteImageHolder item);

        void onStart2(NoteImageHolder item);

        void onProgress(NoteImageHolder item, long total, long current);
    }

    public ImageUploadQueue(Context context) {
        this.context = context;
    }

    public static synchronized ImageUploadQueue getInstance(Context context) {
        if (instance == null) {
            instance = new ImageUploadQueue(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(ImageUploadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ImageUploadListener listener) {
        listeners.remove(listener);
    }

    public static void addPending(NoteImageHolder item) {
        if (item == null) {
            return;
        }
        if (item.getNoteImage() == null) {
            return;
        }
        for (NoteImageHolder holder : pendingList) {
            boolean sameLocal = TextUtils.equals(holder.getNoteImage().getLocalPath(), item.getNoteImage().getLocalPath());
            boolean sameName = TextUtils.equals(holder.name, item.name);
            if (sameLocal && sameName) {
                return;
            }
        }
        pendingList.add(item);
    }

    public static void removePending(NoteImageHolder item) {
        if (item == null) {
            return;
        }
        if (item.getNoteImage() == null) {
            return;
        }
        for (NoteImageHolder holder : pendingList) {
            boolean sameLocal = TextUtils.equals(holder.getNoteImage().getLocalPath(), item.getNoteImage().getLocalPath());
            boolean sameName = TextUtils.equals(holder.name, item.name);
            if (sameLocal && sameName) {
                pendingList.remove(item);
                break;
            }
        }
    }

    public boolean hasPending(NoteImageHolder item) {
        if (item == null) {
            return false;
        }
        if (item.getNoteImage() == null) {
            return false;
        }
        for (NoteImageHolder holder : pendingList) {
            if (TextUtils.equals(holder.name, item.name)
                    && TextUtils.equals(holder.getNoteImage().getLocalPath(), item.getNoteImage().getLocalPath())) {
                return true;
            }
        }
        return false;
    }

    public boolean isPending(NoteImageHolder item) {
        if (item == null) {
            return false;
        }
        if (item.getNoteImage() == null) {
            return false;
        }
        for (NoteImageHolder holder : pendingList) {
            boolean sameLocal = TextUtils.equals(holder.getNoteImage().getLocalPath(), item.getNoteImage().getLocalPath());
            boolean sameName = TextUtils.equals(holder.name, item.name);
            if (sameLocal && sameName) {
                return true;
            }
        }
        return false;
    }

    public void enqueue(NoteImageHolder item) {
        if (item.getNoteImage() == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.getNoteImage().getImgUrl())) {
            return;
        }
        for (NoteImageHolder holder : pendingList) {
            boolean sameLocal = TextUtils.equals(item.getNoteImage().getLocalPath(), holder.getNoteImage().getLocalPath());
            boolean sameName = TextUtils.equals(item.name, holder.name);
            if (sameLocal && sameName) {
                return;
            }
        }
        pendingList.add(item);
        ArrayList<NoteImageHolder> items = new ArrayList<>();
        items.add(item);
        uploadImages(items);
    }

    public void uploadImages(ArrayList<NoteImageHolder> items) {
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                NoteImageHolder item = items.get(i);
                if (item != null) {
                    TopicImage image = item.getNoteImage();
                    if (TextUtils.isEmpty(image.getImgUrl())) {
                        if (new File(image.getLocalPath()).exists()) {
                            for (ImageUploadListener listen : listeners) {
                                if (listen != null) {
                                    listen.onStart2(item);
                                }
                            }
                            NoteImageUploader uploader = new NoteImageUploader(item, context);
                            uploader.upload(new NoteImageUploader.UploadCallback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onResult(TData<NoteImageHolder> result) {
                                    if (ImageLoader2.isContextDestroyed(context)) {
                                        return;
                                    }
                                    pendingList.remove(item);
                                    if (result != null) {
                                        switch (result.getResult()) {
                                            case 1:
                                                NoteManager nm = NoteManager.getInstance(context);
                                                nm.uploadNotes(item.getName(), null);
                                                for (ImageUploadListener listen : listeners) {
                                                    if (listen != null) {
                                                        listen.onSuccess(item);
                                                    }
                                                }
                                                break;
                                            case 0:
                                                for (ImageUploadListener listen : listeners) {
                                                    if (listen != null) {
                                                        listen.onFailure(item);
                                                    }
                                                }
                                                break;
                                            case 2:
                                                for (ImageUploadListener listen : listeners) {
                                                    if (listen != null) {
                                                        listen.onSkipped(item);
                                                    }
                                                }
                                                break;
                                        }
                                    } else {
                                        for (ImageUploadListener listen : listeners) {
                                            if (listen != null) {
                                                listen.onFailure(item);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onProgress(long total, long current) {
                                    for (ImageUploadListener listen : listeners) {
                                        if (listen != null) {
                                            listen.onProgress(item, total, current);
                                        }
                                    }
                                }
                            });
                        } else {
                            pendingList.remove(item);
                            for (ImageUploadListener listen : listeners) {
                                if (listen != null) {
                                    listen.onMissingFile(item);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
