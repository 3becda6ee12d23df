/*
 * Wraps the app's social, circle and account network calls as methods that each return LiveData of
 * a Resource2 around the parsed reply. Every method asks ApiClients.createInterceptedRequest for a
 * client bound to a base address, creates either the SocialApi or the CircleApi interface on it
 * and forwards its arguments to one interface method. The class holds no state, so its calls need
 * no particular order. Only joinOrApplyGroup chooses between two endpoints, and only
 * getPersonByUserId builds a full request address itself.
 */
package account.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.ResponseStatus;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.study.contacts.PersonGroup;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.to.TMsg;

import app.network.ApiClients;
import app.network.Resource2;
import app.util2.CommonUtils2;
import group.api.CircleApi;

import java.util.List;

import okhttp3.MultipartBody;

public class GroupApi {
    /**
     * 获取用户profile
     */
    public LiveData<Resource2<TMsg<UserProfile>>> getUserProfile(String uid, String puid, String fid) {
        // Passes uid, puid and fid unchanged to SocialApi.getUserProfile; the reply's TMsg carries
        // the UserProfile.
        return ApiClients.createInterceptedRequest("https://users.host.example/")
                .create(SocialApi.class)
                .getUserProfile(uid, puid, fid);
    }

    public LiveData<Resource2<ResponseResult<ListData<PersonGroup>>>> getPersonGroups(MultipartBody body) {
        // Sends the caller-built multipart body through SocialApi.updateFollowAlias and expects a
        // paged ListData of PersonGroup in return.
        return ApiClients.createInterceptedRequest("https://learning.host.example/")
                .create(SocialApi.class)
                .updateFollowAlias(body);
    }

    //得到关注和好友的状态
    public LiveData<Resource2<ResponseResult<AttentionState>>> getAttentionState(String personUid,String selfPuid) {
        return ApiClients.createInterceptedRequest("https://learning.host.example/")
                .create(SocialApi.class)
                .isFollower(personUid,selfPuid);
    }

    public LiveData<Resource2<SimpleData>> getGroupStatus( String uid,String bbsid) {
        // Forwards uid and bbsid to CircleApi.quitCircleToCreator and yields its SimpleData reply.
        return ApiClients.createInterceptedRequest("http://groups.host.example/")
                .create(CircleApi.class)
                .quitCircleToCreator(uid,bbsid);
    }

    public LiveData<Resource2<TMsg<String>>> updateGroup(String url, String object, String shielduid) {
        // The url argument goes through as the first parameter of SocialApi.updateShieldingUser,
        // followed by object and shielduid.
        return ApiClients.createInterceptedRequest("https://groupsvc2.host.example/")
                .create(SocialApi.class)
                .updateShieldingUser(url,object,shielduid);
    }

    public LiveData<Resource2<ResponseResult>> checkMemberStatus( String uid, String puid,String pageNum) {
        // pageNum is passed as the third argument of SocialApi.updateAuthUserBan, after uid and
        // puid.
        return ApiClients.createInterceptedRequest("https://users.host.example/")
                .create(SocialApi.class)
                .updateAuthUserBan(uid, puid, pageNum);
    }

    public LiveData<Resource2<ResponseResult>> uploadAvatar(MultipartBody multipartBody) {
        return ApiClients.createInterceptedRequest("https://users.host.example/")
                .create(SocialApi.class)
                .updateAuthUser(multipartBody);
    }

    public LiveData<Resource2<SimpleData>>joinGroup(String uid,String puid,String topicID){
        return ApiClients.createInterceptedRequest("http://groups.host.example/")
                .create(CircleApi.class)
                .joinCircle(uid,puid,topicID);
    }

    public LiveData<Resource2<SimpleData>>exitGroup(String puid,String improved,String pageNum){
        // Forwards puid, improved and pageNum, in that order, to CircleApi.joinCircleByBbsId.
        return ApiClients.createInterceptedRequest("https://groupsvc.host.example/")
                .create(CircleApi.class)
                .joinCircleByBbsId(puid,improved,pageNum);
    }

    public LiveData<Resource2<SimpleData>>joinOrApplyGroup(String uid,String puid,String bbsid){
        // CommonUtils2.isBlank on bbsid picks the endpoint. A blank bbsid sends uid and puid to
        // quitCircle. Any other value sends uid and bbsid to leaveCircle, and in that case puid is
        // not sent.
        if (CommonUtils2.isBlank(bbsid)){
            return ApiClients.createInterceptedRequest("https://groupsvc.host.example/")
                    .create(CircleApi.class)
                    .quitCircle(uid,puid);
        }
        else{
            return ApiClients.createInterceptedRequest("https://groupsvc.host.example/")
                    .create(CircleApi.class)
                    .leaveCircle(uid,bbsid);
        }
    }

    public LiveData<Resource2<ResponseResult<String>>> getInviteCode(String puid, String inviteCode) {
        // Forwards puid and inviteCode to SocialApi.isSharedSubscribeExists; the reply data is a
        // String.
        return ApiClients.createInterceptedRequest("http://apps.host.example/")
                .create(SocialApi.class)
                .isSharedSubscribeExists(puid, inviteCode);
    }

    /**
     * 获取用户的院校班级
     */
    public LiveData<Resource2<ResponseResult<UserUnit>>> getUserUnits(String uid, String puid) {
        // Sends uid and puid to SocialApi.getSchoolPrivacyConfig and expects a UserUnit as the
        // reply data.
        return ApiClients.createInterceptedRequest("https://users.host.example/")
                .create(SocialApi.class)
                .getSchoolPrivacyConfig(uid, puid);
    }

    /**
     * 获取指定用户的群列表
     */
    public LiveData<Resource2<ResponseResult<ListData<Group>>>> getGroupList(String uid, String puid,
                                                                             int pageNum, int pageSize, int type) {
        // The order differs from this method's signature: type goes before pageNum and pageSize in
        // the call to SocialApi.getJoinedCircles.
        return ApiClients.createInterceptedRequest("http://groups.host.example/")
                .create(SocialApi.class)
                .getJoinedCircles(uid, puid, type, pageNum, pageSize);
    }

    public LiveData<Resource2<ResponseStatus<List<UserUnitClass>>>> getPersonByUserId(String puid){
        // puid is inserted with String.format as the userid query value of a full request address,
        // which is then handed to SocialApi.fetchUserUnitClasses; for example, puid 42 yields an
        // address ending in userid=42.
        String url = String.format("https://accounts.host.example/apis/user/getpersonbyuserid?userid=%s",puid);
        return ApiClients.createInterceptedRequest("https://accounts.host.example/")
                .create(SocialApi.class)
                .fetchUserUnitClasses(url);
    }
}
