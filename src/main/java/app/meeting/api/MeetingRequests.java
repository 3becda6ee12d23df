/*
 * Static helpers that each build a MeetingService client through
 * ApiClients.createInterceptedRequest(MeetingService.BASE_URL), call one endpoint and observe the
 * observable it returns. When a result arrives it is handed to the caller's Observer, if one was
 * given; a null callback still sends the request and drops the result. fetchRoomId and
 * fetchMeeting cast their Context to a LifecycleOwner and observe with it, so delivery follows
 * that owner's lifecycle. The other methods use observeForever, which delivers whether or not any
 * screen is active. Several methods read the signed-in user's puid from AccountManager instead of
 * taking it as a parameter.
 */
package app.meeting.api;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;

import app.network.ApiClients;
import app.network.Resource2;

public class MeetingRequests {

    /**
     * The context must be a LifecycleOwner, or the cast throws ClassCastException before any
     * request is made. The room is looked up for the scanned qrcode on behalf of the signed-in
     * account.
     */
    public static void fetchRoomId(Context context, String qrcode, Observer<Resource2<TData<String>>> callback) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        ApiClients.createInterceptedRequest(MeetingService.BASE_URL).create(MeetingService.class).getMeetingRoomId(puid, qrcode).observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataResource) {
                // Null callbacks are allowed; the request still runs and its result is ignored.
                if (null != callback) {
                    callback.onChanged(tDataResource);
                }
            }
        });
    }

    /**
     * Unlike most methods here, the puid is supplied by the caller, so an option can be set for an
     * account other than the signed-in one.
     */
    public static void setMeetingOption(String puid, String uuid, String type, int value, Observer<Resource2<TData<String>>> callback) {
        ApiClients.createInterceptedRequest(MeetingService.BASE_URL).create(MeetingService.class).setMeetingOption(puid, uuid, type, value).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataResource) {
                if (null != callback) {
                    callback.onChanged(tDataResource);
                }
            }
        });
    }

    /**
     * The four values are passed through unchanged, and the reply is typed as LessonGroupData
     * rather than a plain string.
     */
    public static void fetchGroupDetail(String meetUid, String classId, String activityId, int from, Observer<Resource2<TData<LessonGroupData>>> callback) {
        ApiClients.createInterceptedRequest(MeetingService.BASE_URL).create(MeetingService.class).queryDetailGroup(meetUid, classId, activityId, from)
                .observeForever(new Observer<Resource2<TData<LessonGroupData>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<LessonGroupData>> tDataResource) {
                        if (null != callback) {
                            callback.onChanged(tDataResource);
                        }
                    }
                });
    }

    /**
     * Two puids reach the endpoint: the signed-in account's first, then the puid argument,
     * followed by uuid, classId and qrcode.
     */
    public static void fetchMeeting(Context context, String puid, String uuid, String classId, String qrcode, Observer<Resource2<TData<String>>> callback) {
        ApiClients.createInterceptedRequest(MeetingService.BASE_URL).create(MeetingService.class).getMeeting(AccountManager.getInstance().getAccount().getPuid(), puid, uuid, classId, qrcode)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> tDataResource) {
                        if (null != callback) {
                            callback.onChanged(tDataResource);
                        }
                    }
                });
    }

    /**
     * Sends the end request for uuid with endStatus, acting as the signed-in account.
     */
    public static void endMeeting(String uuid, String endStatus, Observer<Resource2<TData<String>>> observer) {
        ApiClients.createInterceptedRequest(MeetingService.BASE_URL).create(MeetingService.class).endMeeting(AccountManager.getInstance().getAccount().getPuid(), uuid, endStatus)
                .observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> tDataResource) {
                    }
                });
    }

    /**
     * The positional call maps me to "puid", memberPuid to "memberPuid", the caller's puid to
     * "classId" and uuid to "uuid", by MeetingService's declaration order.
     */
    public static void removeClassUser(String puid, String uuid, String memberPuid, int isBan, Observer<Resource2<TData<String>>> callback) {
        // Read at call time, so the removal always acts as whoever is signed in at that moment.
        String me = AccountManager.getInstance().getAccount().getPuid();
        ApiClients.createInterceptedRequest(MeetingService.BASE_URL).create(MeetingService.class).removeClassUser(me, memberPuid, puid, uuid, isBan)
                .observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> tDataResource) {
                        if (null != callback) {
                            callback.onChanged(tDataResource);
                        }
                    }
                });
    }

    /**
     * Fire-and-forget: the reply is observed but nothing is done with it, and no callback is
     * accepted.
     */
    public static void openGroupPoint(String meetCode, int meetId, String createId, int join, int out) {
        String me = AccountManager.getInstance().getAccount().getPuid();
        ApiClients.createInterceptedRequest(MeetingService.BASE_URL).create(MeetingService.class).getGroupPoint(me, meetCode, meetId, createId, join, out)
                .observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> tDataResource) {

                    }
                });
    }


    /**
     * The argument order differs from openGroupPoint: meetId comes before meetCode, then the
     * signed-in puid and level.
     */
    public static void openPointPage(String meetCode, int meetId, int level) {
        String me = AccountManager.getInstance().getAccount().getPuid();
        ApiClients.createInterceptedRequest(MeetingService.BASE_URL).create(MeetingService.class).getPointPage(meetId, meetCode, me, level)
                .observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> tDataResource) {

                    }
                });
    }

    /**
     * The reply carries a ContactPersonInfo, forwarded as is; isEnd is passed through as an int
     * flag.
     */
    public static void notifyScreenShare(String shareUid, String uuid, int isEnd, Observer<Resource2<TData<ContactPersonInfo>>> callback) {
        ApiClients.createInterceptedRequest(MeetingService.BASE_URL).create(MeetingService.class).getShareScreenPointer(shareUid, uuid, isEnd)
                .observeForever(new Observer<Resource2<TData<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<ContactPersonInfo>> tDataResource) {
                        if (null != callback) {
                            callback.onChanged(tDataResource);
                        }
                    }
                });
    }

    /**
     * Same pattern as fetchGroupDetail, but without the from argument and with a plain string
     * reply.
     */
    public static void stopGroupActivity(String meetUid, String classId, String activityId, Observer<Resource2<TData<String>>> callback) {
        ApiClients.createInterceptedRequest(MeetingService.BASE_URL).create(MeetingService.class).stopGroupActivity(meetUid, classId, activityId)
                .observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> tDataResource) {
                        if (null != callback) {
                            callback.onChanged(tDataResource);
                        }
                    }
                });
    }


}
