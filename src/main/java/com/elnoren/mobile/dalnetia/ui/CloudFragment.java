/*
 * Runs a name search over the user's cloud disk and shows the matches as a plain list of names
 * inside a hub. search builds the URL from the account's puid, the trimmed keyword, page 1 of
 * PAGE_SIZE entries and the optional folder id in the arguments, fetches it through an API client
 * that adds the token, and passes the parsed entries to show. show refills files and names
 * together, so each list position maps to one entry. A tap then either hands a file to a
 * CloudSelectFragment hub or opens a FolderPickerFragment for a folder.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.study.account.AccountManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.cloud.upload.url.CloudUrls;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import app.file.picker.CloudSelectFragment;
import app.file.picker.FolderPickerFragment;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.search.ui.HubChildFragment;
import json.JsonParser;
import okhttp3.Interceptor;
import okhttp3.ResponseBody;

/**
 * The files of the cloud disk found by name (search): a tap on a file picks it for the hub it
 * lives in (CloudSelectFragment), a tap on a folder opens the folder's picker in the same hub.
 */
public class CloudFragment extends HubChildFragment {

    /** The user's own disk, or the unit's shared disk. */
    public enum CLOUD_TYPE {
        TYPE_PERSONAL_CLOUD, TYPE_UNIT_CLOUD
    }

    /** The categories the disk sorts files into (server names). */
    public enum Category {
        image, video, audio, doc, word, excel, ppt, pdf, epub, rar, installpackage, note, topic, subject,
        mag, newspaper, ti, other
    }

    /**
     * search always asks for page 1, so a search lists at most 100 matches.
     */
    public static final int PAGE_SIZE = 100;

    /**
     * files and names are parallel: names.get(i) is the name of files.get(i). The adapter shows
     * names, so a click at position i reads files.get(i). In this class, only show changes either
     * list.
     */
    public final List<DalneTiaFile1> files = new ArrayList<>();
    public final List<String> names = new ArrayList<>();
    /**
     * The adapter wraps the names list itself, so show updates it in place and calls
     * notifyDataSetChanged rather than building a new adapter.
     */
    public ArrayAdapter<String> adapter;
    public View emptyView;
    /**
     * The last keyword passed to search; it stays null until the first search, which keeps the
     * empty view hidden before any search.
     */
    public String keyword;

    public static CloudFragment newInstance(Bundle args) {
        CloudFragment fragment = new CloudFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud_search_list, container, false);
        emptyView = view.findViewById(R.id.tv_cloud_empty);
        ListView listView = view.findViewById(R.id.lv_cloud_files);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onFileClick(files.get(position));
            }
        });
        return view;
    }

    private void onFileClick(DalneTiaFile1 file) {
        // A file goes to the hub only when the hub is a CloudSelectFragment; in any other hub a
        // file tap does nothing.
        if (file.isIsfile()) {
            if (getHub() instanceof CloudSelectFragment) {
                ((CloudSelectFragment) getHub()).addSelectedFile(file);
            }
        } else if (getHub() != null) {
            // Copies the arguments so the folder picker inherits this fragment's settings without
            // changing this fragment's own Bundle, then points folder and fid at the tapped
            // folder.
            Bundle args = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
            args.putParcelable("folder", file);
            args.putString("fid", file.getResid());
            getHub().addFragment(FolderPickerFragment.newInstance(args));
        }
    }

    /**
     * Finds the disk's files whose names contain keyword (in the folder "fid" of the arguments,
     * when given) and lists them.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        // A null or blank keyword clears the list without a request. Because the field is set
        // first, a blank keyword such as "  " shows the empty view, while null hides it.
        if (keyword == null || keyword.trim().length() == 0) {
            show(new ArrayList<DalneTiaFile1>());
            return;
        }
        // Without arguments, or without a fid in them, an empty string is passed to searchUrl.
        String fid = getArguments() != null && getArguments().getString("fid") != null ? getArguments().getString("fid") : "";
        // getAccount() is dereferenced with no null check, so a signed-in account is assumed here.
        String url = CloudUrls.searchUrl(AccountManager.getInstance().getAccount().getPuid(), keyword.trim(), PAGE_SIZE, 1, fid);
        ApiClients.builder()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .responseConverter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody responseBody) throws IOException {
                        // string() reads the whole body into memory at once, and an OkHttp body
                        // can be read only once.
                        return JsonParser.getInstance().fromJson(responseBody.string(), CloudListResponse.class);
                    }
                })
                .baseUrl("https://cloud.example/")
                .create(DalneTiaApi.class)
                .getListFromUrl(url)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                        // Loading states are skipped so that the list changes once per answer,
                        // whether the request succeeded or failed.
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        List<DalneTiaFile1> found = new ArrayList<>();
                        // Any failure, whether a failed request, a false result or null data, ends
                        // in an empty list (and so in the empty view when keyword is set), with no
                        // error message.
                        if (resource.isSuccess() && resource.data != null && resource.data.getResult()
                                && resource.data.getData() != null) {
                            found.addAll(resource.data.getData());
                        }
                        show(found);
                    }
                });
    }

    /**
     * Rebuilds both parallel lists in one pass so they never get out of step. The null checks let
     * it run before onCreateView has made the views.
     */
    private void show(List<DalneTiaFile1> found) {
        files.clear();
        names.clear();
        for (DalneTiaFile1 file : found) {
            files.add(file);
            names.add(file.getName());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (emptyView != null) {
            // The empty view shows only when a search has run (keyword is not null) and nothing
            // matched.
            emptyView.setVisibility(files.isEmpty() && keyword != null ? View.VISIBLE : View.GONE);
        }
    }
}
