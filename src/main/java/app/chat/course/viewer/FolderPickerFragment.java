/*
 * Hosts the folder-move flow and keeps a list of chosen folders for listeners. onCreateView builds
 * the hub view and adds, as its first page, a FolderMoveFragment made from this fragment's own
 * arguments. addFolder, addFolders and removeFolder each change folders and then notify every
 * registered FolderChangeListener, even when nothing changed. Listeners are dropped in onDestroy.
 */
package app.chat.course.viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.misavio.ClassPPT;

import app.search.ui.HubFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FolderPickerFragment extends HubFragment {

    public interface FolderChangeListener {

        void onChange();
    }

    public List<ClassPPT> folders = new ArrayList<>();
    public FolderMoveFragment moveFragment;
    /**
     * A set, so adding the same listener twice keeps one entry, and the call order is not fixed.
     */
    public Set<FolderChangeListener> listeners = new HashSet<>();

    public List<ClassPPT> getFolders() {
        return folders;
    }

    public void addFolder(ClassPPT folder) {
        // Duplicates are judged by equals; listeners are still told when folder was already
        // present.
        if (!folders.contains(folder)) {
            folders.add(folder);
        }
        notifyListeners();
    }

    public void addFolders(List<ClassPPT> folders) {
        // Matches are dropped by aid from the caller's own list, because filterNew removes through
        // its iterator. Repeats within the new list are all kept.
        folders = filterNew(folders);
        this.folders.addAll(folders);
        notifyListeners();
    }

    public void addListener(FolderChangeListener listener) {
        listeners.add(listener);
    }

    public void removeFolder(ClassPPT folder) {
        folders.remove(folder);
        notifyListeners();
    }

    /**
     * Removes in place each incoming folder whose aid equals one already held; e.g. held aids [1,
     * 2] and incoming [2, 3] leave [3].
     */
    private List<ClassPPT> filterNew(List<ClassPPT> newFolders) {
        for (Iterator<ClassPPT> iterator = newFolders.iterator(); iterator.hasNext(); ) {
            ClassPPT folder = iterator.next();
            for (ClassPPT f : folders) {
                if (f.getAid() == folder.getAid()) {
                    iterator.remove();
                    break;
                }
            }
        }
        return newFolders;
    }

    public void removeListener(FolderChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (FolderChangeListener listener : listeners) {
            listener.onChange();
        }
    }

    public static FolderPickerFragment newInstance(Bundle b) {
        FolderPickerFragment fragment = new FolderPickerFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        moveFragment = FolderMoveFragment.newInstance(getArguments());
        addFragment(moveFragment, false);
        return contentView;
    }

    @Override
    public void onDestroy() {
        listeners.clear();
        super.onDestroy();
    }
}
