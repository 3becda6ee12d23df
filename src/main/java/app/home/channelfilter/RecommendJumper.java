/*
 * Static helpers that open screens from recommendation entries. A resource is wrapped as a single
 * attachment and passed to the forwarding flow, and a note opens its viewer. The channel list and
 * history screens are started with their data in intent extras. No state is held between calls.
 */
package app.home.channelfilter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageHistoryActivity;
import com.elnoren.mobile.study.home.mainpage.ui.MainpageChannelsActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.forward.AttachmentFactory;

import java.util.ArrayList;

public class RecommendJumper {

    /**
     * Builds the attachment with the signed-in account from AccountManager and copies its
     * attachment type into the source data, so the source type matches the one attachment sent.
     */
    public static void openResource(Context context, RecommendData data) {
        Account account = AccountManager.getInstance().getAccount();
        Resource resource = data.getResource();
        SourceData sourceData = new SourceData();
        Attachment attachment = AttachmentFactory.resourceAttachment(resource, account);
        sourceData.setSourceType(attachment.getAttachmentType());
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        AttachmentFactory.forward(context, 1, sourceData, attachments);
    }

    public static void openNote(Context context, RecommendData data) {
        // The cast requires the entry's resource to convert to a ResNote; any other resource type
        // throws ClassCastException here.
        ResNote resNote = (ResNote) ResourceClassBridge.toResourceInfo(data.getResource());
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("uId", resNote.getCreaterId());
        intent.putExtra("noteId", resNote.getCid());
        intent.putExtra("enterMarkType", 1);
        intent.putExtra("isShowRecommend", true);
        intent.putExtra("isScrollToReply", true);
        context.startActivity(intent);
    }

    public static void openChannels(Context context, ArrayList<ChannelItem> channels) {
        Intent intent = new Intent(context, MainpageChannelsActivity.class);
        Bundle bundle = new Bundle();
        // The list is stored as a parcelable array list under "channelList", which requires
        // ChannelItem to be Parcelable.
        bundle.putParcelableArrayList("channelList", channels);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openHistory(Context context) {
        context.startActivity(new Intent(context, MainPageHistoryActivity.class));
    }
}
