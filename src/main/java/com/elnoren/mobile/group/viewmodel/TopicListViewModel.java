/*
 * Topic list actions forwarding to the TopicListRequests singleton, fetched once at construction;
 * only loadTopicList adjusts its input.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.branch.TopicList;
import com.fanzhou.to.TData;

import group.api.repo.TopicListRequests;

import java.util.HashMap;
import java.util.Map;

public class TopicListViewModel extends AndroidViewModel {
    public final TopicListRequests repository;

    public TopicListViewModel(@NonNull Application application) {
        super(application);
        repository = TopicListRequests.getInstance();
    }

    public LiveData<TData<TopicList>> loadTopicList(String classId, int page, Map<String, Object> parmas) {
        // A null map is replaced with an empty HashMap, so the repository always receives a
        // non-null map.
        if (parmas == null) {
            parmas = new HashMap<>();
        }
        return repository.getTopicList(classId, page, parmas);
    }

    /**
     * submitTopicInfo issues addTopicsToFolder and getTopicInfo issues deleteTopicsInBatch, each
     * passing its arguments in the same order.
     */
    public LiveData<TData<String>> submitTopicInfo(String currentTopicId, String circleId, String topicName) {
        return repository.addTopicsToFolder(currentTopicId, circleId, topicName);
    }

    public LiveData<TData<String>> getTopicInfo(String classId, String topicId) {
        return repository.deleteTopicsInBatch(classId, topicId);
    }
}
