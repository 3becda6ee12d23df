/*
 * Exposes two result streams, one for a paged list of courses and one for search results, each fed
 * by a ChannelRepository request. Each load call attaches the repository's LiveData to the
 * matching MediatorLiveData and ignores loading states. It posts the Result data on success and
 * null on error. On success the source is detached; on error it stays attached, so a later
 * emission from that source can still post.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fanzhou.loader.Result;

import app.network.Resource2;
import api.response.ChannelRepository;

public class EndCourseListViewModel extends AndroidViewModel {

    public MediatorLiveData<Result> endCourses = new MediatorLiveData<>();
    public MediatorLiveData<Result> searchResult = new MediatorLiveData<>();
    public ChannelRepository repository = ChannelRepository.getInstance();

    public EndCourseListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * page and size go straight to loadChannelList; each call adds a new source, so overlapping
     * loads post into endCourses in whatever order they finish.
     */
    public void loadEndCourses(int page, int size) {
        LiveData<Resource2<Result>> source = repository.loadChannelList(page, size);
        endCourses.addSource(source, new Observer<Resource2<Result>>() {

            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (!resource.isLoading()) {
                    if (resource.isSuccess()) {
                        endCourses.removeSource(source);
                        endCourses.postValue(resource.data);
                    } else if (resource.isError()) {
                        // Null tells observers the load failed; this branch does not remove the
                        // source.
                        endCourses.postValue(null);
                    }
                }
            }

        });
    }

    /**
     * Arguments pass unchanged to loadChannelResource; results and failures both arrive on
     * searchResult, with null meaning failure.
     */
    public void searchCourses(int type, String key, int page, long channelId) {

        LiveData<Resource2<Result>> source = repository.loadChannelResource(type, key, page, channelId);
        searchResult.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (!resource.isLoading()) {
                    if (resource.isSuccess()) {
                        searchResult.removeSource(source);
                        searchResult.postValue(resource.data);
                    } else if (resource.isError()) {
                        searchResult.postValue(null);
                    }
                }
            }
        });

    }

    public MediatorLiveData<Result> getEndCourses() {
        return endCourses;
    }

    public MediatorLiveData<Result> getSearchResult() {
        return searchResult;
    }
}
