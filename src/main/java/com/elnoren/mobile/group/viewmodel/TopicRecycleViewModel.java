/*
 * Recycled topic actions, each passing its arguments unchanged to the TopicRecycleRequests
 * singleton, which is fetched once at construction, and returning that repository's LiveData.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.fanzhou.to.TData;

import group.api.repo.TopicRecycleRequests;

public class TopicRecycleViewModel extends AndroidViewModel {
    public final TopicRecycleRequests repository;

    public TopicRecycleViewModel(@NonNull Application application) {
        super(application);
        repository = TopicRecycleRequests.getInstance();
    }

    public LiveData<TData<TopicBody>> loadTopicBody(String id) {
        // Issues getTopicDetail for the given id.
        return repository.getTopicDetail(id);
    }

    public LiveData<TData<String>> restoreTopic(String summaryId, String srcText) {
        // Sends summaryId and srcText to restoreTopic in that order.
        return repository.restoreTopic(summaryId, srcText);
    }

    public LiveData<TData<String>> deleteRecycled(String summaryId) {
        // Issues removeTopic for one summaryId, whereas removeTopic below issues
        // deleteRecycledTopic with a circleId and a topicId.
        return repository.removeTopic(summaryId);
    }

    /**
     * clearRecycle calls deleteRecycleResource with the id strings.
     */
    public LiveData<TData<String>> clearRecycle(String uids, String classIds) {
        return repository.deleteRecycleResource(uids, classIds);
    }

    public LiveData<TData<TopicRecycleList>> loadRecycleList(String classId, String circleId) {
        // Issues getRecycledTopics with classId first and circleId second.
        return repository.getRecycledTopics(classId, circleId);
    }

    public LiveData<TData<String>> removeTopic(String circleId, String topicId) {
        return repository.deleteRecycledTopic(circleId, topicId);
    }
}
