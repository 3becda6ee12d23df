/*
 * Fetches danmaku chat-room data over HTTP. Each call builds a fresh API client with a token
 * interceptor against a fixed base URL and queries it with the current account's puid. One call
 * asks createChatRoom for a channel, the other asks getBarrage for a room; both return LiveData of
 * a Resource2 result.
 */
package live.danmaku.chat;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.player.danmu.model.RoomData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.network.ApiClients;
import app.network.Resource2;

import app.cloud.upload.url.TokenInterceptor;
import app.player.media.BarrageApi;

import okhttp3.Interceptor;

public class DanmakuRepository {
    public LiveData<Resource2<String>> loadRoomId(String key, String channelId) {
        Account account = AccountManager.getInstance().getAccount();
        return ApiClients
                .builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .baseUrl("https://pan-yz.elnoren.com/")
                .create(BarrageApi.class)
                .createChatRoom(account.getPuid(), channelId);
    }

    public LiveData<Resource2<RoomData>> loadRoomData(String key, String roomId) {
        Account account = AccountManager.getInstance().getAccount();
        return ApiClients
                .builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .baseUrl("https://pan-yz.elnoren.com/")
                .create(BarrageApi.class)
                .getBarrage(account.getPuid(), roomId);
    }
}
