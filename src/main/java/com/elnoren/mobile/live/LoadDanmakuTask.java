/*
 * Background job that collects a chat room's full message history and resolves a display name for
 * each sender before handing the messages to the service binder, which converts them into danmaku.
 * Names come first from each message's userName attribute, then from the local contact store. Any
 * still missing are fetched through ContactLoader, and its ContactLoadCallback finishes the work;
 * otherwise the task finishes it inline. The isShutdown checks let an unbind abort the job between
 * steps without delivering anything.
 */
package com.elnoren.mobile.live;

import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.ndk.cxim.CXIMException;
import com.ndk.cxim.CXIMMessage;

import app.contacts.dao.ContactPersonInfoDao;
import contact.repository.ContactLoader;
import app.video.upload.ChatConnectionManager;

import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class LoadDanmakuTask implements Runnable {
    final LiveDanmakuService service;
    final LiveDanmakuService.DanmakuBinder binder;
    final LiveParams params;
    final BaseDanmakuParser callback;

    public LoadDanmakuTask(LiveDanmakuService service, LiveDanmakuService.DanmakuBinder binder, LiveParams params, BaseDanmakuParser callback) {
        this.service = service;
        this.binder = binder;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (service.executor.isShutdown()) {
            return;
        }
        ArrayList<CXIMMessage> allMessage = Lists.newArrayList();
        // Paging cursor: "0" asks for the first page. After that it holds the id of the last
        // message received, so each request continues after it.
        String messageId = "0";
        // page through the chat room history until a page comes back short
        while (true) {
            if (service.executor.isShutdown()) {
                return;
            }
            ArrayList<CXIMMessage> messages = ChatConnectionManager
                    .getInstance(service.getApplicationContext())
                    .getChatRoomManager()
                    .LoadNumbersChatroomOfMessagesAfterMessageId(params.getChatRoomId() + "", LiveDanmakuService.PAGE_SIZE, messageId);

            if (service.executor.isShutdown()) {
                return;
            }

            int size = 0;
            if (messages != null && messages.size() > 0) {
                size = messages.size();
                messageId = messages.get(size - 1).getMessageId();
                allMessage.addAll(messages);
            }

            // Example with PAGE_SIZE 100: 250 messages arrive as 100, 100 and 50, and the short
            // page ends the loop. Exactly 200 messages need a third request, which returns
            // nothing.
            if (size == 0) {
                break;
            }

            if (service.executor.isShutdown()) {
                return;
            }
            if (size != LiveDanmakuService.PAGE_SIZE) {
                break;
            }
        }

        // With no history there is no callback at all, so the caller's parser is never loaded.
        if (allMessage.size() == 0) {
            return;
        }

        if (service.executor.isShutdown()) {
            return;
        }


        Map<String, ContactPersonInfo> personInfoMap = Maps.newHashMap();
        // The sets collapse duplicate senders, so each uid is looked up once.
        Set<String> needToLoadUids = Sets.newHashSet();

        // A CXIMException while reading an attribute ends this loop early. Senders of the
        // remaining messages get neither a name nor a lookup and are shown by uid.
        try {
            for (CXIMMessage message : allMessage) {
                String userName = message.getStringAttribute("userName");
                if (TextUtils.isEmpty(userName)) {
                    needToLoadUids.add(message.getSendUid());
                } else {
                    ContactPersonInfo info = new ContactPersonInfo();
                    info.setName(userName);
                    personInfoMap.put(message.getSendUid(), info);
                }
            }
        } catch (CXIMException e) {
            e.printStackTrace();
        }

        Set<String> willLoadUids = Sets.newHashSet();

        // Local lookups run synchronously on this thread. Uids the store cannot resolve are
        // collected for the remote load.
        ContactPersonInfoDao dao = ContactPersonInfoDao.getInstance(service.getApplicationContext());

        for (String uid : needToLoadUids) {
            ContactPersonInfo info = dao.resolveByUid(uid);
            if (info != null) {
                personInfoMap.put(uid, info);
            } else {
                willLoadUids.add(uid);
            }
        }

        ArrayList<DanmakuModel> danmakuModels = Lists.newArrayList();

        // Models are built here only when every sender is resolved. Otherwise danmakuModels and
        // the partly filled map go to ContactLoadCallback, which runs the same two steps once
        // contacts arrive.
        if (willLoadUids.isEmpty()) {
            binder.convertMessages(danmakuModels, allMessage, personInfoMap);
            binder.parseDanmakus(callback, danmakuModels);
        } else {
            ContactLoader
                    .getInstance(service.getApplicationContext())
                    .loadPersons(
                            willLoadUids,
                            new ContactLoadCallback(this, personInfoMap, danmakuModels, allMessage)
                    );
        }
    }
}
