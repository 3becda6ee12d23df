/*
 * Keeps the list of cloud files chosen in a picker and tells registered listeners whenever that
 * list is touched. On view creation it first preloads any files passed in the arguments under
 * "selectList". It then hosts a CloudFragment built from the same arguments, and later forwards
 * search text to it. Single adds skip a file already in the list by equals, while bulk adds skip
 * files whose resid matches a selected one. Every add or remove path notifies listeners even when
 * the list did not change, and listeners are dropped in onDestroy.
 */
package app.file.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;

import app.net.http2.StringUtils3;
import app.search.ui.HubFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CloudSelectFragment extends HubFragment {

    public CloudFragment cloudFragment;

    /**
     * getSelectedFiles returns this same list, so changes a caller makes to it reach no listener.
     */
    public List<DalneTiaFile1> selectedFiles = new ArrayList<>();

    public Set<SelectionListener> listeners = new HashSet<>();

    public List<DalneTiaFile1> getSelectedFiles() {
        return selectedFiles;
    }

    public void addSelectedFile(DalneTiaFile1 file) {
        if (!selectedFiles.contains(file)) {
            selectedFiles.add(file);
        }
        // Runs even when the file was already present and nothing was added.
        notifyListeners();
    }

    public void removeSelectedFile(DalneTiaFile1 file) {
        selectedFiles.remove(file);
        notifyListeners();
    }

    public static CloudSelectFragment newInstance(Bundle args) {
        CloudSelectFragment fragment = new CloudSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, viewGroup, savedInstanceState);
        if (getArguments() != null) {
            // Files from the launching arguments become the initial selection; excludeSelected
            // removes entries from the list it is given rather than from a copy.
            List<DalneTiaFile1> files = getArguments().getParcelableArrayList("selectList");
            if (files != null) {
                addSelectedFiles(files);
            }
        }
        // The child fragment gets the same argument bundle, including selectList.
        cloudFragment = CloudFragment.newInstance(getArguments());
        addFragment(cloudFragment, false);
        return view;
    }

    @Override
    public void onDestroy() {
        listeners.clear();
        super.onDestroy();
    }

    public void searchFiles(String content) {
        // Relies on onCreateView having run, since cloudFragment is assigned only there.
        cloudFragment.search(content);
    }

    // drops the files whose resid is already selected
    private List<DalneTiaFile1> excludeSelected(List<DalneTiaFile1> files) {
        // Example: selected resids {a, b} and incoming {b, c, c} leave {c, c}, because incoming
        // entries are compared only with the selection and not with each other.
        Iterator<DalneTiaFile1> iterator = files.iterator();
        while(iterator.hasNext()) {
            DalneTiaFile1 file = iterator.next();
            // The inner loop stops after a removal, so remove is called at most once per file.
            for (DalneTiaFile1 selectedFile : selectedFiles) {
                if (StringUtils3.isEqual(selectedFile.getResid(), file.getResid())) {
                    iterator.remove();
                    break;
                }
            }
        }
        return files;
    }
    
    public void addSelectedFiles(List<DalneTiaFile1> files) {
        List<DalneTiaFile1> selects = excludeSelected(files);
        selectedFiles.addAll(selects);
        notifyListeners();
    }

    private void notifyListeners() {
        // The HashSet gives listeners no fixed call order, and adding the same listener twice
        // registers it once.
        for (SelectionListener listener : listeners) {
            listener.onSelectionChanged();
        }
    }

    public void addListener(SelectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }
}
