/*
 * Forwards a long click to the adapter's OnTopicActionListener, passing the folder bound at
 * construction, and returns whether that listener consumed the click.
 */
package app.group.select;

import android.view.View;

import com.elnoren.mobile.group.TopicFolder;

public class FolderLongClickListener implements View.OnLongClickListener {

    public final TopicFolder  folder;
    public final TopicAdapter adapter;

    public FolderLongClickListener(TopicAdapter adapter, TopicFolder folder) {
        super();
        this.adapter = adapter;
        this.folder  = folder;
    }

    @Override
    public boolean onLongClick(View v) {
        return adapter.listener.onFolderLongClick(v, folder);
    }

}
