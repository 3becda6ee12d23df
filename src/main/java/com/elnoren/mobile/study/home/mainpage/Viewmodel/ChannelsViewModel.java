/*
 * Holds the channel types for the current account and a flat list of their channel items.
 * loadChannelTypes only returns the repository request. The caller passes the result it receives
 * to setChannelTypes, which fills the list that getChannelItems exposes.
 */
package com.elnoren.mobile.study.home.mainpage.Viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.study.account.AccountManager;

import app.network.Resource2;
import app.home.recommend.RecommendRepository;

import java.util.ArrayList;
import java.util.List;

public class ChannelsViewModel extends AndroidViewModel {
    public ArrayList<ChannelItem> channelItems = new ArrayList<ChannelItem>();
    public ChannelTypes channelTypes;

    public ChannelsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Reads the puid of the signed-in account at call time, so the request follows whichever
     * account is active when it is made.
     */
    public LiveData<Resource2<ResponseData<ChannelTypes>>> loadChannelTypes() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return RecommendRepository.getInstance().fetchChannelTypes(puid);
    }

    public List<ChannelItem> getChannelItems() {
        return channelItems;
    }

    public ChannelTypes getChannelTypes() {
        return channelTypes;
    }

    /**
     * Appends items to whatever channelItems already holds, without clearing it first. A null
     * value or a null channel list leaves the list unchanged.
     */
    public void setChannelTypes(ChannelTypes channelTypes) {
        this.channelTypes = channelTypes;
        if (this.channelTypes != null && this.channelTypes.getChannels() != null) {
            channelItems.addAll(this.channelTypes.getChannels());
        }
    }
}
