/*
 * Turns the notice-creation screen it extends into a topic-discussion poster. onCreate stores a
 * string resource in a static title field before calling super, then applies it as hint text and
 * hides the reply and receiver controls. buildSubmitBody appends three fixed form fields to the
 * parent's multipart body. clearDraftAndFinish takes the posted notice's id and content, fetches
 * that notice and converts it into attachments tagged "topicDiscuss". It hands them back through
 * the activity result before finishing.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.notify.NoticeInfo;
import com.fanzhou.to.TMsg;

import app.network.Resource2;
import app.base2.Codes;
import app.group.AttachmentConverter;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

/**
 * 话题讨论发布
 */
public class TopicDiscussionActivity extends CreateNoticeActivity2 {

    /**
     * Public and static, so every instance shares it; each onCreate overwrites it with the
     * resource string.
     */
    public static String createTopicTitle = "";



    @Override
    public void clearDraftAndFinish(int mId, String content) {
        loadingView.setVisibility(View.GONE);
        // The observer is bound to this activity's lifecycle, so its callback stops arriving once
        // the activity is destroyed.
        viewModel.getNoticeMsgDefault(mId + "", content, null, "1").observe(this, new Observer<Resource2<TMsg<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<NoticeInfo>> result) {
                if (result.isSuccess()) {
                    TMsg<NoticeInfo> tMsg = result.data;
                    if (tMsg == null) {
                        return;
                    }
                    // Only a result code of 1 with a non-null message sets RESULT_OK data; any
                    // other success still toasts and finishes, leaving the caller with the default
                    // result.
                    if (tMsg.getResult() == 1) {
                        NoticeInfo noticeInfo = tMsg.getMsg();
                        if (noticeInfo != null) {
                            List<Attachment> attachmentList = AttachmentConverter.attachmentsFromNotice(TopicDiscussionActivity.this, noticeInfo);
                            if (attachmentList != null) {
                                for (Attachment attachment : attachmentList) {
                                    // Uses the same tag value that buildSubmitBody sends in its
                                    // "tag" field, so the returned attachments carry the marker
                                    // the submission used.
                                    attachment.getAtt_notice().setTag("topicDiscuss");
                                }
                            }
                            Intent data = new Intent();
                            // If the converter returned null, an empty list is passed instead.
                            data.putParcelableArrayListExtra("attachmentList", attachmentList != null ? new ArrayList<Attachment>(attachmentList) : new ArrayList<Attachment>());
                            // The attachment list goes back to whichever activity started this one
                            // for a result.
                            setResult(Activity.RESULT_OK, data);
                        }
                    }
                    ToastUtils2.showToast(TopicDiscussionActivity.this, "发布成功");
                    finish();
                } else if (result.isError()) {
                    // The error branch shows the same toast text and also finishes, so the screen
                    // closes whatever the fetch outcome.
                    ToastUtils2.showToast(TopicDiscussionActivity.this, "发布成功");
                    finish();

                }

            }
        });
    }

    @Override
    public MultipartBody.Builder buildSubmitBody() {
        // Starting from the parent's builder keeps all of its fields; the three parts below are
        // added after them.
        MultipartBody.Builder body = super.buildSubmitBody();
        body.addFormDataPart("msg_show", "0");
        body.addFormDataPart("push", "0");
        body.addFormDataPart("tag", "topicDiscuss");
        return body;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, while hintView is only used after it returns.
        createTopicTitle = getResources().getString(R.string.topiclist_createTopic);
        super.onCreate(savedInstanceState);
        hintView.setText(createTopicTitle);
        replyModeLayout.setVisibility(View.GONE);
        // Only in mode Codes.CODE_36 are the receiver and title views hidden and the cursor placed
        // at the start of the content field.
        if (mode == Codes.CODE_36){
            noticeReceiver.setVisibility(View.GONE);
            tvNoticeTitle.setVisibility(View.GONE);
            contentEdit.requestFocus();
            contentEdit.setSelection(0);
        }
    }
}
