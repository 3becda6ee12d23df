/*
 * Topic detail actions that forward to the TopicRequests singleton captured at construction and
 * return its LiveData as is. Only loadTopicReplies does work of its own: it adds the topic's
 * identifier to the caller's query map before requesting replies. The other methods pass their
 * arguments through unchanged, so the repository call each one makes decides the request, whatever
 * the method's name.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.branch.TopicVideoTagList;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import app.contacts.ContactManager;
import app.net.http2.QueryStrings;
import group.api.repo.TopicRequests;

import java.util.List;
import java.util.Map;

public class TopicDetailViewModel extends AndroidViewModel {
    /**
     * Fetched once in the constructor and final, so every call in this ViewModel uses the same
     * TopicRequests reference.
     */
    public final TopicRequests repository;

    public TopicDetailViewModel(@NonNull Application application) {
        super(application);
        repository = TopicRequests.getInstance();
    }

    public LiveData<TData<TopicBody>> getTopicBody(String topicId, String object, int page, Map<String, Object> parmas) {
        return repository.getTopicBody(topicId, object, page, parmas);
    }

    public LiveData<TData<TopicEditResult>> editTopic(Map<String, Object> parmas) {
        return repository.submitTopicEdit(parmas);
    }

    public LiveData<TData<PraiseResult>> likeTopic(String praiseUserIds) {
        return repository.praiseTopic(praiseUserIds);
    }

    public LiveData<TData<PraiseResult>> cancelLike(String praiseUserIds) {
        return repository.cancelPraise(praiseUserIds);
    }

    public LiveData<TData<String>> deleteReply(String topicId, String topicUuid) {
        return repository.deleteReply(topicId, topicUuid);
    }

    /**
     * Issues deleteTopic, passing topicUuid before topicId.
     */
    public LiveData<TData<String>> restTopicStatus(String topicUuid, String topicId) {
        return repository.deleteTopic(topicUuid, topicId);
    }

    public LiveData<TData<TopicEditResult>> modifyTopic(String topicUuid, Map<String, Object> parmas) {
        return repository.updateTopic(topicUuid, parmas);
    }

    /**
     * removeTopic calls addComment with the given params.
     */
    public LiveData<TData<String>> removeTopic(Map<String, Object> params) {
        return repository.addComment(params);
    }

    public LiveData<TData<String>> submitReply(Map<String, Object> params) {
        // submitReply and removeTopic issue the same addComment request with their map.
        return repository.addComment(params);
    }

    public LiveData<TDataList<TopicReply>> loadTopicReplies(Topic topic, int page, Map<String, String> params) {
        // The caller's params map is changed in place, so both it and topic must be non-null, and
        // the map must accept puts.
        String topicId = topic.getUuid();
        // With no uuid, the numeric id is sent under "topicId", so id 42 gives topicId=42;
        // otherwise the uuid goes under "uuid". The first argument to getTopicReplies is the uuid
        // in both cases, even when empty.
        if (QueryStrings.isEmpty(topicId)) {
            params.put("topicId", String.valueOf(topic.getId()));
        } else {
            params.put("uuid", topicId);
        }
        return repository.getTopicReplies(topicId, page, params);
    }

    public LiveData<TData<TopicVideoTagList>> loadVideoTags(String id) {
        return repository.getTopicVideoTags(id);
    }

    public LiveData<TData<String>> postTopic(Map<String, Object> params) {
        // Issues updateLcydInfo with params unchanged.
        return repository.updateLcydInfo(params);
    }

    public LiveData<TDataList<TopicReply>> loadReplies(Long topicIdLong, String topicId, int page, Map<String, Object> params) {
        // Passes both the numeric and the string topic id to getReplyPage.
        return repository.getReplyPage(topicIdLong, topicId, page, params);
    }

    public LiveData<String> submitPraise(ContactManager contactManager, List<PraiseUser> praiseUsers) {
        // Returns the LiveData of the text that buildPraiseText builds from the users and
        // contactManager.
        return repository.buildPraiseText(contactManager, praiseUsers);
    }
}
