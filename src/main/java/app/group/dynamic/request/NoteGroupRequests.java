/*
 * Static helpers that send HTTP calls to several backend services through NoteApi proxies obtained
 * from ApiClients, and hand each Resource2 result back to the caller. Each method asks ApiClients
 * for a client bound to one base address, calls one NoteApi endpoint, then observes the returned
 * live result, either tied to a lifecycle owner or forever. The plain methods forward every
 * Resource2 emission unchanged to an optional Observer. The list loaders instead map success,
 * error and loading states onto ResultCallback2 methods, together with a caller-chosen tag. Many
 * requests read the current account's puid from AccountManager, and three methods add a sign built
 * by digesting the request values with a fixed salt.
 */
package app.group.dynamic.request;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse4Note;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import app.attachment.popup.api.NoteApi;
import app.capture.task.BookUtils;
import app.network.ApiClients;
import app.network.Resource2;

import java.util.HashMap;

import okhttp3.RequestBody;

/**
 * Holds no instance state: every member is static and every method returns void, so results arrive
 * only later, through the observer or callback passed in.
 */
public class NoteGroupRequests {

    /**
     * Used by the list loaders. Each Resource2 emission goes to at most one of these methods, and
     * to none when the callback is null or the state is not success, error or loading.
     */
    public interface ResultCallback2<T> {
        /**
         * t is the response data and may be null. tag echoes the caller's tag unchanged. type
         * carries whatever int the loader passes through, which in loadRecommendedDynamics is the
         * page size and in loadCommentedDynamics is the page number.
         */
        void onSuccess(@Nullable T t, String tag, int type);

        /**
         * The loaders in this class call this only for a loading state, so it can arrive before
         * onSuccess or onError with the same tag.
         */
        void onEmpty(String tag);

        /**
         * error is the Resource2 error field of a failed emission. tag lets one callback tell
         * apart several requests that are in flight at once.
         */
        void onError(Throwable error, String tag);
    }

    /**
     * Public document type key for word-processor documents.
     */
    public static final String WORD_TYPE = "word";
    /**
     * Public document type key for PDF documents.
     */
    public static final String PDF_TYPE = "pdf";

    /**
     * 笔记api请求
     * @param context 生命周期包含对象
     * @param url 地址
     * @param params 请求参数
     */
    public static void postNoteWithParams(Context context, String url, final HashMap<String,String> params, final Observer<Resource2<TData<String>>> observer){
        // Posts form fields to the given relative url on the note service. context must implement
        // LifecycleOwner, or the cast throws ClassCastException before any observer is added.
        // Every emission, whether loading, success or error, is forwarded as is while the owner is
        // active.
        ApiClients.createInterceptedRequest("https://note.service.example/").create(NoteApi.class)
                .postFields(url,params)
                .observe(((LifecycleOwner) context), new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> listResource2) {
                // A null observer is allowed; forwarding is then skipped.
                if(observer!=null){
                    observer.onChanged(listResource2);
                }
            }
        });
    }

    /**
     * 笔记api请求
     * @param owner 生命周期包含对象
     * @param url 地址
     * @param bodyRequest 请求body
     */
    public static void postNoteWithBody(LifecycleOwner owner, String url, RequestBody bodyRequest, final Observer<Resource2<TData<String>>> observer){
        // Same flow as postNoteWithParams, but it sends a prebuilt RequestBody and takes the
        // LifecycleOwner directly, so no cast is involved.
        ApiClients.createInterceptedRequest("https://note.service.example/").create(NoteApi.class)
                .postBody(url,bodyRequest)
                .observe((owner), new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> listResource2) {
                if(observer!=null){
                    observer.onChanged(listResource2);
                }
            }
        });
    }

    /**
     * 笔记api查询请求
     * @param owner 生命周期包含对象
     * @param url 请求地址
     * @param params 请求参数
     */
    public static void queryNoteWithParams(LifecycleOwner owner, String url, final HashMap<String,String> params, final Observer<Resource2<String>> observer){
        // Query variant that calls postFieldsForString, so the observer receives Resource2 of a
        // plain String rather than a TData wrapper.
        ApiClients.createInterceptedRequest("https://note.service.example/").create(NoteApi.class)
                .postFieldsForString(url,params)
                .observe(( owner), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> listResource2) {
                        if(observer!=null){
                            observer.onChanged(listResource2);
                        }
                    }
                });
    }

    /**
     * 群组圈子请求
     * @param context 生命周期包含对象
     * @param params 请求参数
     */
    public static void postGroupWithParams(Context context, final HashMap<String,String> params, final Observer<Resource2<TData<String>>> observer){
        // Sends params to addUsersGroup on the group service. Unlike the note methods, it takes no
        // url argument, only the params map.
        ApiClients.createInterceptedRequest("https://group.service.example/").create(NoteApi.class)
                .addUsersGroup(params)
                .observe(((LifecycleOwner) context), new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> listResource2) {
                        if(observer!=null){
                            observer.onChanged(listResource2);
                        }
                    }
                });
    }

    /**
     * 签名api请求
     * @param url 请求地址
     * @param params 请求参数
     */
    public static void postSignedRequest(String url, String params, final Observer<Resource2<TData<String>>> observer){
        // Fixed salt appended after the puid when the text to sign is built; submitSignedRequest
        // uses the same value.
        String secretKey = "SIGN_SALT_PLACEHOLDER";
        // The text to sign is url, params, puid and salt joined with no separators, in that order.
        // For example, url "a", params "b" and puid "7" give "ab7" followed by the salt.
        // Reordering or adding separators changes the sign. An account must be present, because
        // getAccount().getPuid() is called without a null check.
        String origin = url + params + AccountManager.getInstance().getAccount().getPuid()+secretKey;
        // The digest from BookUtils is upper-cased before it is sent, so any letters in the sign
        // go out as capitals.
        String sign = BookUtils.digest(origin).toUpperCase();
        // Uses createRequest rather than createInterceptedRequest, and observeForever instead of a
        // lifecycle owner, so no LifecycleOwner is needed. The observer stays registered after the
        // result arrives. The puid that went into the signed text is also sent next to the sign.
        ApiClients.createRequest("https://data.service.example/").create(NoteApi.class)
                .reportRecommend(url,params, AccountManager.getInstance().getAccount().getPuid(),sign)
                .observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> listResource2) {
                if(observer!=null){
                    observer.onChanged(listResource2);
                }
            }
        });
    }

    /**
     * 签名api请求
     * @param url 请求地址
     * @param params 请求参数
     */
    public static void submitSignedRequest(String url, String params, final Observer<Resource2<TData<String>>> observer){
        // Same salt, concatenation order and upper-casing as postSignedRequest; only the endpoint
        // differs, reportRecommends instead of reportRecommend.
        String secretKey = "SIGN_SALT_PLACEHOLDER";
        String origin = url + params + AccountManager.getInstance().getAccount().getPuid()+secretKey;
        String sign = BookUtils.digest(origin).toUpperCase();
        ApiClients.createRequest("https://data.service.example/").create(NoteApi.class)
                .reportRecommends(url,params, AccountManager.getInstance().getAccount().getPuid(),sign)
                .observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> listResource2) {
                if(observer!=null){
                    observer.onChanged(listResource2);
                }
            }
        });
    }

    /**
     * 动态列表请求
     * @param context 生命周期包含对象
     * @param puid 当前登录账户
     * @param pageNumber 当前页码
     * @param keywords 搜索关键字
     * @param pageSize 当前页总数
     * @param bizType 笔记模块
     * @param appInfo xxt笔记版本信息
     */
    public static void loadDynamicsFirstPage(Context context, String puid, int pageNumber, String keywords,
                                            int pageSize, String bizType, String appInfo, final String tag,
                                             final int type, final ResultCallback2<TDataDynamicList<DynamicDataInfo>> callback) {
        // Fetches a page of dynamics through getAllActivities. pageNumber is sent exactly as
        // given, so any page can be requested. tag and type are not sent; they are only echoed
        // back in the callback.
        ApiClients.createInterceptedRequest("https://group.service.example/").create(NoteApi.class)
                .getAllActivities(puid, pageNumber, keywords, pageSize, bizType, appInfo)
                .observe(((LifecycleOwner) context), new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> listResource2) {
                        // Branches are tried in the order success, error, loading, so at most one
                        // callback method fires per emission. A state matching none of them is
                        // ignored, as is every emission when callback is null.
                        if (listResource2.isSuccess() && callback != null) {
                            // data is passed on unchecked, so onSuccess may receive null.
                            callback.onSuccess(listResource2.data,tag,type);
                        } else if (listResource2.isError() && callback != null) {
                            callback.onError(listResource2.error,tag);
                        } else if (listResource2.isLoading() && callback != null) {
                            // A loading state is reported through onEmpty. For these loaders,
                            // onEmpty therefore means the call is under way, not that the list
                            // came back empty.
                            callback.onEmpty(tag);
                        }
                    }
                });
    }


    /**
     * 动态列表请求
     * @param context 生命周期包含对象
     * @param puid 当前登录账户
     * @param pageNumber 当前页码
     * @param keywords 搜索关键字
     * @param pageSize 当前页总数
     * @param bizType 笔记模块
     * @param appInfo xxt笔记版本信息
     */
    public static void loadGroupDynamics(Context context, String puid, int pageNumber, String keywords,
                                             int pageSize, String bizType, String appInfo, final String tag,
                                         final  int type, final ResultCallback2<TDataDynamicList<DynamicDataInfo>> callback) {
        // Same flow and callback mapping as loadDynamicsFirstPage, calling getMyActivities with
        // the same six arguments.
        ApiClients.createInterceptedRequest("https://group.service.example/").create(NoteApi.class)
                .getMyActivities(puid, pageNumber, keywords, pageSize, bizType, appInfo)
                .observe(((LifecycleOwner) context), new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> listResource2) {
                        if (listResource2.isSuccess() && callback != null) {
                            callback.onSuccess(listResource2.data,tag,type);
                        } else if (listResource2.isError() && callback != null) {
                            callback.onError(listResource2.error,tag);
                        } else if (listResource2.isLoading() && callback != null) {
                            callback.onEmpty(tag);
                        }
                    }
                });
    }

    /**
     * 动态列表请求
     * @param context 生命周期包含对象
     * @param puid 当前登录账户
     * @param pageNumber 当前页码
     * @param keywords 搜索关键字
     * @param pageSize 当前页总数
     * @param bizType 笔记模块
     * @param appInfo xxt笔记版本信息
     */
    public static void loadGroupDynamicsPage(Context context, String puid, int pageNumber, String keywords,
                                             int pageSize, String bizType, String appInfo, final String tag,
                                             final int type, final ResultCallback2<TDataDynamicList<DynamicDataInfo>> callback) {
        // Same flow and callback mapping again, this time through getAttentionActivities.
        ApiClients.createInterceptedRequest("https://group.service.example/").create(NoteApi.class)
                .getAttentionActivities(puid, pageNumber, keywords, pageSize, bizType, appInfo)
                .observe(((LifecycleOwner) context), new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> listResource2) {
                        if (listResource2.isSuccess() && callback != null) {
                            callback.onSuccess(listResource2.data,tag,type);
                        } else if (listResource2.isError() && callback != null) {
                            callback.onError(listResource2.error,tag);
                        } else if (listResource2.isLoading() && callback != null) {
                            callback.onEmpty(tag);
                        }
                    }
                });
    }

    /**
     * 笔记列表请求
     * @param context 生命周期包含对象
     * @param pageNumber 当前页码
     * @param appInfo xxt笔记版本信息
     * @param pageSize 当前页总数
     */
    public static void loadNoteInfo(Context context, int pageNumber, String appInfo, int pageSize,
                                    final Observer<Resource2<TData<NoteInfo>>> observer) {
        // Loads notes through getNoteDraft, always for the current account's puid. No puid
        // parameter exists, so only the signed-in account's data can be requested here.
        ApiClients.createInterceptedRequest("https://note.service.example/").create(NoteApi.class)
                .getNoteDraft(AccountManager.getInstance().getAccount().getPuid(), pageNumber, appInfo, pageSize)
                .observe(((LifecycleOwner) context), new Observer<Resource2<TData<NoteInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoteInfo>> noteInfoResource2) {
                        if (observer != null) {
                            observer.onChanged(noteInfoResource2);
                        }
                    }
                });
    }

    /**
     * 笔记列表请求
     * @param context 生命周期包含对象
     * @param pageNumber 当前页码
     * @param appInfo xxt笔记版本信息
     */
    public static void loadNoteText(Context context,  int pageNumber, String appInfo,
                                    final Observer<Resource2<TData<String>>> observer) {
        // Calls setOrCancelReplyTop with pageNumber as its first argument, followed by the current
        // puid and appInfo. The observer receives the raw TData<String> result.
        ApiClients.createInterceptedRequest("https://note.service.example/").create(NoteApi.class)
                .setOrCancelReplyTop(pageNumber, AccountManager.getInstance().getAccount().getPuid(), appInfo)
                .observe(((LifecycleOwner) context), new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> noteInfoResource2) {
                        if (observer != null) {
                            observer.onChanged(noteInfoResource2);
                        }
                    }
                });
    }

    /**
     * 笔记评论列表查询
     * @param context 生命周期包含对象
     * @param appInfo xxt笔记版本信息
     * @param pageNumber 当前页码
     * @param pageSize 当前页总数
     * @param levelStatus 评论等级
     * @param sortBy 排序方式
     */
    public static void loadTopicReplies(Context context, String cfid, String appInfo, int pageNumber,
                                        int pageSize, int levelStatus, int sortBy,
                                        final Observer<Resource2<TDataList<TopicReply>>> observer) {
        // Fetches replies for the note identified by cfid, for the current puid. The argument
        // order differs from this method's parameter order: levelStatus goes before appInfo,
        // pageNumber and pageSize, and sortBy comes last. It must stay in step with the
        // getNoteReplysWithPoff signature.
        ApiClients.createInterceptedRequest("https://note.service.example/").create(NoteApi.class)
                .getNoteReplysWithPoff(cfid, AccountManager.getInstance().getAccount().getPuid(), levelStatus, appInfo, pageNumber, pageSize, sortBy)
                .observe(((LifecycleOwner) context), new Observer<Resource2<TDataList<TopicReply>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<TopicReply>> listResource2) {
                        if (observer != null) {
                            observer.onChanged(listResource2);
                        }
                    }
                });
    }

    /**
     * Fetches recommended dynamics from the recommendation service. No type parameter exists, so
     * onSuccess receives pageSize in its type slot. For example, a request with pageSize 20 ends
     * in onSuccess(data, tag, 20).
     */
    public static void loadRecommendedDynamics(Context context, String productId, String resourceInfoId, int page, final int pageSize,
                                               String appBaseUrl, int sourceType, String appAdInfo,
                                               String activities, String token, final String tag,
                                               final ResultCallback2<TDynamicRecommendData<DynamicRecommend>> callback) {
        // pageSize is declared final because the anonymous observer below reads it after this
        // method has returned.
        ApiClients.createInterceptedRequest("https://commend.service.example/").create(NoteApi.class)
                .queryCommend(productId, resourceInfoId, page,  pageSize,appBaseUrl,sourceType, appAdInfo,
                        activities, token).observe(((LifecycleOwner) context), new Observer<Resource2<TDynamicRecommendData<DynamicRecommend>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDynamicRecommendData<DynamicRecommend>> listResource2) {
                if (listResource2.isSuccess() && callback != null) {
                    callback.onSuccess(listResource2.data,tag,pageSize);
                } else if (listResource2.isError() && callback != null) {
                    callback.onError(listResource2.error,tag);
                } else if (listResource2.isLoading() && callback != null) {
                    callback.onEmpty(tag);
                }
            }
        });
    }

    /**
     * Same mapping as loadRecommendedDynamics, but through queryCommendDynamic, with pageNumber
     * passed as the type value. Requesting page 3 yields onSuccess(data, tag, 3), so one shared
     * callback can tell which page arrived.
     */
    public static void loadCommentedDynamics(Context context, String puid, String fid, int dynamicType, final int pageNumber,
                                             String appStatisticsInfo, int pageSize, String appId, String appAdInfo,
                                             String token, final String tag,
                                             final ResultCallback2<TDataDynamicList<DynamicDataInfo>> callback) {
        ApiClients.createInterceptedRequest("https://commend.service.example/").create(NoteApi.class)
                .queryCommendDynamic(puid, fid, dynamicType, pageNumber, appStatisticsInfo, pageSize,
                        appId, appAdInfo, token).observe(((LifecycleOwner) context), new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> listResource2) {
                if (listResource2.isSuccess() && callback != null) {
                    callback.onSuccess(listResource2.data,tag,pageNumber);
                } else if (listResource2.isError() && callback != null) {
                    callback.onError(listResource2.error,tag);
                } else if (listResource2.isLoading() && callback != null) {
                    callback.onEmpty(tag);
                }
            }
        });
    }

    public static void loadUnitDynamics(Context context, String puid, String bizType, String action, String resourceId, String id,
                                        int previous, int next, final String tag,
                                        final int type, final ResultCallback2<TDataDynamicList<DynamicDataInfo>> callback) {
        // Fetches dynamics through getRandCommend, using previous and next counts around the given
        // id. The last argument is read from the current account's unit config. getAccount() and
        // getUnitConfigInfo() must both return a value, or this call throws before the request is
        // made.
        ApiClients.createInterceptedRequest("https://commend.service.example/").create(NoteApi.class)
                .getRandCommend(puid,
                        bizType,
                        action,
                        resourceId,
                        id,
                        previous,
                        next,
                        AccountManager.getInstance().getAccount().getUnitConfigInfo().getUnitPrivate()).observe(((LifecycleOwner) context), new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> listResource2) {
                if (listResource2.isSuccess() && callback != null) {
                    callback.onSuccess(listResource2.data,tag,type);
                } else if (listResource2.isError() && callback != null) {
                    callback.onError(listResource2.error,tag);
                } else if (listResource2.isLoading() && callback != null) {
                    callback.onEmpty(tag);
                }
            }
        });
    }

    public static void loadTopicDynamics(Context context, String appId, String puid, int pageNumber, String keywords,
                                         int pageSize, String bizType, String appInfo, final String tag,
                                         final int type, final ResultCallback2<TDataDynamicList<DynamicDataInfo>> callback) {
        // Fetches dynamics with getFriendsGroupActivities, which takes appId ahead of the usual
        // puid, paging, keyword, bizType and appInfo arguments. Callback handling matches the
        // other list loaders.
        ApiClients.createInterceptedRequest("https://group.service.example/").create(NoteApi.class)
                .getFriendsGroupActivities(appId, puid, pageNumber, keywords, pageSize, bizType, appInfo).observe(((LifecycleOwner) context), new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>>  listResource2) {
                if (listResource2.isSuccess() && callback != null) {
                    callback.onSuccess(listResource2.data,tag,type);
                } else if (listResource2.isError() && callback != null) {
                    callback.onError(listResource2.error,tag);
                } else if (listResource2.isLoading() && callback != null) {
                    callback.onEmpty(tag);
                }
            }
        });
    }

    public static void loadTopicDynamicsPage(Context context, String appId, String puid, int pageNumber, String keywords,
                                             int pageSize, String bizType, String appInfo, final String tag,
                                             final int type, final ResultCallback2<TDataDynamicList<DynamicDataInfo>> callback) {
        // Identical to loadTopicDynamics except that the endpoint is getUnitActivities.
        ApiClients.createInterceptedRequest("https://group.service.example/").create(NoteApi.class)
                .getUnitActivities(appId, puid, pageNumber, keywords, pageSize, bizType, appInfo).observe(((LifecycleOwner) context), new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>>  listResource2) {
                if (listResource2.isSuccess() && callback != null) {
                    callback.onSuccess(listResource2.data,tag,type);
                } else if (listResource2.isError() && callback != null) {
                    callback.onError(listResource2.error,tag);
                } else if (listResource2.isLoading() && callback != null) {
                    callback.onEmpty(tag);
                }
            }
        });
    }

    public static void loadMobileLearnStatus(Context context, String puid, String resListUrl, String rid, String enc,
                                             int signType, final Observer<Resource2<TData<String>>> observer) {
        // Sends puid, resListUrl, rid, enc and signType to insertTeachplan on the learning
        // service, and forwards every emission to observer.
        ApiClients.createInterceptedRequest("https://learn.service.example/").create(NoteApi.class)
                .insertTeachplan(puid,
                        resListUrl,
                        rid,
                        enc,
                        signType).observe(((LifecycleOwner) context), new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> listResource2) {
                        if(observer!=null){
                            observer.onChanged(listResource2);
                        }
                    }
                });
    }

    public static void loadLessonPlan(Context context, String classId, final Observer<Resource2<TData<LessonPlan>>> observer) {
        // Uses createRequest with a true flag instead of an intercepted client. The lesson plan is
        // looked up by classId alone, with no account value attached.
        ApiClients.createRequest("https://learn.service.example/", true).create(NoteApi.class)
                .getTeachplanContent(classId).observe(((LifecycleOwner) context), new Observer<Resource2<TData<LessonPlan>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<LessonPlan>> listResource2) {
                if(observer!=null){
                    observer.onChanged(listResource2);
                }
            }
        });
    }

    public static void loadContacts(Context context, String crfid, int tagType, int pageNumber, final Observer<Resource2<TDataList<ContactPersonInfo>>> observer) {
        // Lists users of group crfid for the current account, one page at a time. tagType is
        // passed through unchanged.
        ApiClients.createInterceptedRequest("https://group.service.example/").create(NoteApi.class)
                .getGroupUsers(AccountManager.getInstance().getAccount().getPuid(),
                        crfid,
                        tagType,
                        pageNumber).observe(((LifecycleOwner) context), new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> listResource2) {
                if(observer!=null){
                    observer.onChanged(listResource2);
                }
            }
        });
    }

    public static void loadNoteRecommendations(Context context, String resourceId, String resourceType, String source, final Observer<Resource2<RecommendResponse4Note>> observer) {
        // uid is read once and used both in the signed text and as a request argument, so the two
        // always agree.
        String uid = AccountManager.getInstance().getAccount().getPuid();
        // The text to sign joins the values in the fixed key order resourceId, resourceType,
        // source, uid, with the key appended directly after. For example, resourceId 5,
        // resourceType 2, source a and uid 9 give "resourceId=5&resourceType=2&source=a&uid=9"
        // followed by the key. Values are inserted as is, so an '&' or '=' inside a value changes
        // the signed text.
        String origin = "resourceId="+resourceId+"&resourceType="+resourceType+"&source="+source+"&uid="+uid+"[RECOMMEND_SIGN_KEY_PLACEHOLDER]";
        // Unlike the two signed report requests, this digest is not upper-cased, so the sign keeps
        // whatever case BookUtils.digest returns.
        String sign = BookUtils.digest(origin);

        // Plain createRequest client observed with the lifecycle owner. The observer receives the
        // whole RecommendResponse4Note rather than a TData wrapper.
        ApiClients.createRequest("https://rec.service.example/").create(NoteApi.class)
                .getRelatedRecommend(resourceId,resourceType,source, uid,sign)
                .observe(((LifecycleOwner) context), new Observer<Resource2<RecommendResponse4Note>>() {
            @Override
            public void onChanged(@Nullable Resource2<RecommendResponse4Note> listResource2) {
                                if(observer!=null){
                                    observer.onChanged(listResource2);
                                }
                            }
                });
    }

    public static void loadMobileLearnResult(Context context, String rid, String enc, int signType,
                                             String bizType, String resId, final Observer<Resource2<TData<String>>> observer) {
        // Calls updateTeachplan through the same createRequest(..., true) client as
        // loadLessonPlan. The argument order is rid, bizType, resId, enc, signType, which differs
        // from this method's parameter order.
        ApiClients.createRequest("https://learn.service.example/", true).create(NoteApi.class)
                .updateTeachplan(rid, bizType, resId, enc, signType)
                .observe(((LifecycleOwner) context), new Observer<Resource2<TData<String>>>() {

                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> listResource2) {
                        if(observer!=null){
                            observer.onChanged(listResource2);
                        }
                    }
                });
    }

    public static void loadDalneTiaFile(Context context, String filePath, String appInfo, String targetUrl,
                                             final Observer<Resource2<TData<DalneTiaFile1>>> observer) {
        // Requests a rich-text export for the current account through richTextExport, with
        // filePath, appInfo and targetUrl. The result data is a TData of DalneTiaFile1, forwarded
        // unchanged to observer.
        ApiClients.createInterceptedRequest("https://export.service.example/").create(NoteApi.class)
                .richTextExport(AccountManager.getInstance().getAccount().getPuid(),
                        filePath,
                        appInfo,
                        targetUrl).observe(((LifecycleOwner) context), new Observer<Resource2<TData<DalneTiaFile1>>>() {

                    @Override
                    public void onChanged(@Nullable Resource2<TData<DalneTiaFile1>> listResource2) {
                        if(observer!=null){
                            observer.onChanged(listResource2);
                        }
                    }
                });
    }

}
