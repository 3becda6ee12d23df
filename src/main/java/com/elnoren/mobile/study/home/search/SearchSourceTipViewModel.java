/*
 * ViewModel that URL-encodes the given string, asks the suggestion repository for tips and copies
 * only successful responses into tipsLiveData, which the UI reads through getTipsLiveData. The
 * repository observation is bound to the owner passed in.
 */
package com.elnoren.mobile.study.home.search;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.network.Resource2;
import app.search.SuggestRepository;

import java.net.URLEncoder;
import java.util.List;

public class SearchSourceTipViewModel extends AndroidViewModel {

    public MutableLiveData<Resource2<List<String>>> tipsLiveData = new MutableLiveData<>();

    public SearchSourceTipViewModel(@NonNull Application application) {
        super(application);
    }


    public void fetchTips(LifecycleOwner owner, String url) {
        try {
            // The string is encoded as UTF-8. Any exception from encoding or fetching is printed,
            // and nothing is published.
            url = URLEncoder.encode(url, "UTF-8");
            SuggestRepository.getInstance().fetchSuggestions(url).observe(owner, new Observer<Resource2<List<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<List<String>> response) {
                    // Responses that are not successful never reach tipsLiveData, so its observers
                    // keep the last successful list.
                    if (response.isSuccess()) {
                        tipsLiveData.setValue(response);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MutableLiveData<Resource2<List<String>>> getTipsLiveData() {
        return tipsLiveData;
    }

}
