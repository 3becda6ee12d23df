/*
 * Retrofit declarations for contact and organization endpoints: followers and follows, user
 * lookups, personal groups and their members, departments, invitations, and person search. Methods
 * returning LiveData<Resource2<...>> deliver their result by observation, while those returning
 * Call must be executed or enqueued by the caller. The string constants are base addresses for the
 * Retrofit instances that use these relative paths.
 */
package contacts.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;
import com.fanzhou.to.TMsgList;
import com.fanzhou.to.TMsgList2;

import app.network.Resource2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.QueryMap;

public interface ContactApi {

    String UC_URL = "http://uc1-ans.service.example/";

    String LEARN_URL = "https://learn.service.example/";

    String CONTACTS_URL = "https://contactsyd.service.example/";

    String USER_URL = "https://useryd.service.example/";

    @GET("v2apis/friend/getFollowers")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getFollowers(@Query("isfollower") int isfollower,
                                                                   @Query("topsign") int topsign, @Query("page") int page, @Query("pageSize") int pageSize);

    @POST("v2apis/user/getUser4C")
    LiveData<Resource2<TMsgList<ContactPersonInfo>>> getUserInfo(@Query("uid") String requesterPuid, @Query("puid") String targetPuid);

    @GET("apis/persongroup/getPersonUserGroup")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getPersonUserGroup(@Query("tid") String targetId, @Query("puid") String personUid
    , @Query("page")int page, @Query("pageSize") int size);

    @GET("apis/persongroup/updatePersonGroupNorder")
    LiveData<Resource2<TData<String>>> updatePersonGroupOrder(@Query("tid") String targetId, @Query("puid") String personUid
    , @Query("gids") String groupIds);

    /**
     * Form-encoded, so the four values go in the request body rather than the URL.
     */
    @POST("apis/persongroup/updatePersonGroup")
    @FormUrlEncoded
    LiveData<Resource2<TData<String>>> updatePersonGroup(@Field("tid") String tid, @Field("puid") String puid
    , @Field("gid") String gid, @Field("name") String name);

    @POST("apis/persongroup/addUser2PersonGroupV2")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> addUsersToPersonGroup(@Query("tid") String targetId, @Query("puid") String personUid
    , @Query("gid") String gid, @Query("puids") String puids, @Query("tids") String tids);

    @GET("apis/persongroup/changeUser2UserFriendGroup")
    LiveData<Resource2<TData<String>>> moveUserToFriendGroup(@Query("tid") String targetId, @Query("puid") String personUid, @Query("ogid") String oldGid
            , @Query("gid") String newGid, @Query("tids") String tids, @Query("puids") String puids);

    /**
     * url fills the path segment after apis/dept/ and is percent-encoded by Retrofit. name is
     * marked encoded, so it is inserted as given and must already be escaped. The map adds further
     * query pairs.
     */
    @POST("apis/dept/{url}")
    LiveData<Resource2<TData<String>>> fetchDeptByUrl(@Path("url") String url, @Query(value = "name", encoded = true) String name
    , @QueryMap Map<String, String> params);

    @GET("apis/dept/deleteDept")
    Call<TMsg<String>> deleteDept(@Query("deptid") String deptid);

    /**
     * Filters map to query names group1 to group5 in the order status, gender, identity, hobby,
     * major; offset and limit are passed as strings.
     */
    @GET("apis/user/getperson")
    Call<TDataList<String>> searchPersons(@Query("fid") String deptId, @Query("keyword") String keyword
        , @Query("group1") String status, @Query("group2") String gender, @Query("group3") String identity
            , @Query("group4") String hobby, @Query("group5") String major, @Query("offset") String offset
    , @Query("limit") String size);

    /**
     * Search on the phone path with the filters supplied as arbitrary query pairs instead of fixed
     * parameters.
     */
    @GET("apis/phone/user/getperson")
    Call<TDataList<String>> searchPersonsByMap(@Query("fid") String deptId, @Query("offset") String offset
            , @Query("limit") String size, @QueryMap Map<String, String> params);

    /**
     * Mixes locations: deptid goes in the query, while the map entries are form fields in the
     * body.
     */
    @POST("apis/dept/deleteUserDept")
    @FormUrlEncoded
    Call<TMsg<String>> deleteUserFromDept(@Query("deptid") String deptId, @FieldMap Map<String, String> params);

    @POST("v2apis/roster/getUsers")
    @FormUrlEncoded
    Call<TMsgList<ContactPersonInfo>> getRosterUsers(@FieldMap Map<String, String> params);

    @POST("apis/dept/getLastUpdatetimeInUnitDept")
    LiveData<Resource2<TData<String>>> getLastUpdateTimeInDept(@Query("fid") String fid, @Query("puid") String puid);

    @GET("apis/persongroup/getPersonGroup")
    LiveData<Resource2<TDataList<PersonGroup>>> getPersonGroups(@Query("tid") String targetId, @Query("puid") String personUid, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * The payload type is a raw String inside Resource2, not one of the TData wrappers used
     * elsewhere.
     */
    @GET("apis/phone/user/getuserdepts")
    LiveData<Resource2<String>> getUserDepts(@Query("fid") String fid, @Query("userid") String personId, @Query("group") String group);

    @GET("apis/persongroup/deletePersonGroup")
    LiveData<Resource2<TData<String>>> deletePersonGroup(@Query("tid") String targetId, @Query("puid") String personUid
    , @Query("gid") String gid, @Query("gids") String gids);

    @POST("apis/persongroup/deleteUserFromPersonGroup")
    LiveData<Resource2<TDataList<String>>> deleteUsersFromPersonGroup(@Query("tid") String targetId, @Query("puid") String personUid
    , @Query("gid") String gid, @Query("tids") String tids, @Query("puids") String puids);

    /**
     * Identifies both the requester and the followed user by uid and puid; gids and alias are
     * passed as query values.
     */
    @GET("apis/friend/addUserFollow")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> addUserFollow(@Query("uid") String requesterUid, @Query("puid") String requesterPuid
    , @Query("followedUid") String targetUid, @Query("followedPuid") String targetPuid
    , @Query("gids") String gids, @Query("alias") String alias);

    /**
     * closeDeptInvite and createDeptInvite use mirrored paths with the same deptid query and
     * return the same Deptconfig type.
     */
    @GET("apis/dept/closeDeptIncode")
    Call<TData<CreateDeptData.Deptconfig>> closeDeptInvite(@Query("deptid") String deptid);

    @GET("apis/dept/createDeptIncode")
    Call<TData<CreateDeptData.Deptconfig>> createDeptInvite(@Query("deptid") String deptid);

    @GET("apis/friend/delUserFollowV2")
    LiveData<Resource2<TData<String>>> deleteUserFollow(@Query("uid") String requesterUid, @Query("puid") String requesterPuid
    , @Query("followedUid") String followedUid, @Query("followedPuid") String followedPuid);

    @POST("apis/dept/getDepts")
    @FormUrlEncoded
    Call<TMsgList2<ListContactsDepartmentInfo>> getDepts(@FieldMap Map<String, String> params);

    /**
     * Retrofit leaves out a query parameter whose value is null, so phone or email can be omitted
     * by passing null.
     */
    @GET("apis/service/sendInviteMsg")
    Call<TMsg<String>> sendInviteMessage(@Query("uid") String requesterUid, @Query("phone") String phone, @Query("email") String email);

    @POST("apis/persongroup/addPersonGroup")
    @FormUrlEncoded
    LiveData<Resource2<TData<PersonGroup>>> addPersonGroup(@Field("tid") String tid, @Field("puid") String puid
    , @Field("name") String name);

    @GET("apis/phone/roster/getuserunitlist")
    Call<TMsgList<MultipleUnitsInfo>> getUserUnits(@Query("userid") String userid);

    @GET("apis/phone/user/getperson")
    Call<TDataList<String>> searchPersonsByOffset(@Query("fid") String deptId, @Query("keyword") String keyword, @Query("offset") String offset
    , @Query("limit") String size);

    /**
     * Takes the caller's own puid as myPuid, plus the target's puid and uid.
     */
    @GET("apis/user/getUser")
    LiveData<Resource2<TMsg<ContactPersonInfo>>> getUser(@Query("myPuid") String myPuid, @Query("puid") String puid
    , @Query("uid") String uid);
}
