package app.bridge.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.live.LiveParams;

import app.bridge.api.CallStatus;
import app.live.player.ClientToolUtil;
import app.live.player.LiveStatusListener;
import app.registry.ServiceRegistry;

/**
 * Voice-call state from VoiceCallManager; live state and subscriptions through the live slot (K, LiveBridgeImpl).
 */
public class CallStatusImpl implements CallStatus {

    @Override
    public boolean isInCall() {
        return VoiceCallManager.isInCall();
    }

    @Override
    public boolean isInVoiceCall() {
        return VoiceCallManager.isInCall();
    }

    @Override
    public boolean isCalling() {
        return VoiceCallManager.isInCall();
    }

    @Override
    public boolean isVoiceCalling() {
        return VoiceCallManager.isInCall();
    }

    @Override
    public boolean isLiving() {
        return ClientToolUtil.isBusy();
    }

    /** Whether a live player runs; with closeLive the running player is stopped (LiveBridgeImpl.setLive). */
    @Override
    public boolean isBusy(boolean closeLive) {
        return ServiceRegistry.getLiveController().setLive(closeLive);
    }

    @Override
    public void subscribe(LiveParams params, Object callback) {
        if (callback instanceof LiveStatusListener) {
            ServiceRegistry.getLiveController().startLive(params, (LiveStatusListener) callback);
        }
    }

    @Override
    public void unsubscribe(Object callback) {
        if (callback instanceof LiveStatusListener) {
            ServiceRegistry.getLiveController().bindLive((LiveStatusListener) callback);
        }
    }

    /** Record selector ("choiceModel"): the note linker page, whose result carries "selectedItems". */
    @Override
    public void openSelector(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        ServiceRegistry.getFragmentLauncher().launchEditor(activity, fragment, bundle, requestCode);
    }
}
