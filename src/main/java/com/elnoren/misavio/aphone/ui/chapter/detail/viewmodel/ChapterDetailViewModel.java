/*
 * Backs a chapter detail screen: the UI observes the LiveData fields, and most loaders ask
 * ChapterRepository for a Resource2 stream, attach it to a MediatorLiveData, skip loading
 * emissions, detach after the first settled result and republish its data. ChapterNavigator is the
 * shared state: loaders write the role, course, selected index and knowledge into it, and later
 * calls and UrlBuilder read them back. Order matters: loadStudentStatus must store the course and
 * role before loadChapter can move between chapters, and syncCast must store the knowledge before
 * observeStatusFlag or getCard can use it. Each VerifyCallback retries by calling the same method
 * again.
 */
package com.elnoren.misavio.aphone.ui.chapter.detail.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.android.common.utils.DateUtils;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Clazz2;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.KnowledgeCard;
import com.elnoren.misavio.common.model.KnowledgeShowStatus;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.study.account.AccountManager;
import com.android.common.utils.HttpUtils;

import app.misavio.settings.ApiUrls;
import com.fanzhou.loader.SimpleData;

import app.course.chapter.data.ChapterRepository;
import app.course.chapter.url.ChapterNavigator;
import app.course.chapter.url.UrlBuilder;
import app.course.repository.CourseRepository2;
import app.network.Resource2;
import app.verify.VerifyCallback;
import app.net.http2.QueryStrings;

import java.util.List;
import java.util.Objects;

public class ChapterDetailViewModel extends AndroidViewModel {

    public ChapterRepository chapterRepository;

    /**
     * Each MediatorLiveData has repository sources added and removed per request, so one field can
     * be fed by several loaders over its lifetime.
     */
    public MediatorLiveData<StudentInClazzResult> studentInClazzData = new MediatorLiveData<>();
    public MediatorLiveData<Course2> courseData = new MediatorLiveData<>();
    public MediatorLiveData<Knowledge2> knowledgeData = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> statusFlag = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> toggleFlag = new MediatorLiveData<>();
    public MediatorLiveData<SimpleData> simpleData = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> authorityStatus = new MediatorLiveData<>();

    /**
     * Declared as MutableLiveData but built as a MediatorLiveData; this class only ever writes
     * true to it, telling observers to reload the content for the currently selected knowledge.
     */
    public MutableLiveData<Boolean> refreshFlag = new MediatorLiveData<>();
    /**
     * Set to 0 when a request starts, 2 after syncCast settles, and 1 after a delete or
     * simple-data call settles or when loadChapter cannot move.
     */
    public MutableLiveData<Integer> stepState = new MutableLiveData<>();
    public MutableLiveData<String> toastMessage = new MutableLiveData<>();

    /**
     * Plain field, not LiveData: true from the start of syncCast until its first settled result,
     * so readers must poll isLoadingCard.
     */
    public boolean loadingKnowledge;
    /**
     * Built on the same navigator instance, so every URL reflects the navigator state at the
     * moment it is requested.
     */
    public UrlBuilder urlBuilder;
    public ChapterNavigator chapterNavigator;

    public ChapterDetailViewModel(@NonNull Application application) {
        super(application);
        this.chapterRepository = new ChapterRepository(application);
        this.chapterNavigator = new ChapterNavigator();
        this.urlBuilder = new UrlBuilder(chapterNavigator);
    }

    /**
     * authorityStatus is set to true by requestAccess once its request settles; requestMembership
     * attaches a source to it but never sets a value.
     */
    public LiveData<Boolean> getFlagLiveData() {
        return authorityStatus;
    }

    public LiveData<Course2> getCourseLiveData() {
        return courseData;
    }

    public ChapterNavigator getNavigator() {
        return getChapterNavigator();
    }

    public ChapterNavigator getChapterNavigator() {
        return chapterNavigator;
    }

    public ChapterRepository getRepository() {
        return chapterRepository;
    }

    public LiveData<StudentInClazzResult> getStudentLiveData() {
        return studentInClazzData;
    }

    public boolean isLoadingCard() {
        return loadingKnowledge;
    }

    public void reloadContent() {
        this.refreshFlag.setValue(true);
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * @param owner LifecycleOwner
     */
    private void observeStatusFlag(final LifecycleOwner owner) {
        // Runs only for the "student" role with knowledge already loaded and a non-empty knowledge
        // id; otherwise statusFlag keeps its previous value.
        if ("student".equals(chapterNavigator.getRole())
                && chapterNavigator.getKnowledge() != null
                && !QueryStrings.isEmpty(chapterNavigator.getKnowledgeId())) {
            final LiveData<Resource2<Boolean>> source = chapterRepository
                    .loadToggleFlag(urlBuilder.getNodeProgressUrl(), owner, new VerifyCallback() {
                        @Override
                        public void onVerified() {
                            observeStatusFlag(owner);
                        }
                    });
            statusFlag.addSource(source, new Observer<Resource2<Boolean>>() {
                @Override
                public void onChanged(@Nullable Resource2<Boolean> result) {
                    if (!result.isLoading()) {
                        // Detaching on the first settled result makes the request one-shot, so
                        // later emissions from the same source cannot overwrite statusFlag.
                        statusFlag.removeSource(source);
                        statusFlag.setValue(result.data);
                    }
                }
            });
        }
    }

    public LiveData<Integer> getStatusLiveData() {
        return stepState;
    }

    public LiveData<String> getErrorLiveData() {
        return toastMessage;
    }

    public LiveData<Boolean> getRefreshLiveData() {
        return refreshFlag;
    }

    public LiveData<Boolean> getSubmitLiveData() {
        return statusFlag;
    }

    /**
     * 刷新该章节是否解锁flag
     *
     * @param owner
     */
    private void observeToggleFlag(final LifecycleOwner owner) {
        // Asks the job-nodes endpoint whether the current knowledge id is unlocked and publishes
        // the answer on toggleFlag; loadChapter calls it when a student picks a locked item.
        final LiveData<Resource2<Boolean>> source = chapterRepository.
                loadChapterUnlocked(urlBuilder.getJobNodesMapUrl(), chapterNavigator.getKnowledgeId(), owner, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        observeToggleFlag(owner);
                    }
                });
        toggleFlag.addSource(source, new Observer<Resource2<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource2<Boolean> result) {
                if (!result.isLoading()) {
                    toggleFlag.removeSource(source);
                    toggleFlag.setValue(result.data);
                }
            }
        });

    }

    public LiveData<Boolean> getCardDoneLiveData() {
        return toggleFlag;
    }

    /**
     * The step comes from the first authority's discuss value, or is 1 for an empty list. Null
     * data leaves the step unchanged, and authorityStatus turns true in every settled case, so it
     * signals completion rather than permission.
     */
    public void requestAccess(final LifecycleOwner owner, VerifyCallback verifyCallback) {
        final LiveData<Resource2<List<CourseAuthority>>> source = chapterRepository.
                loadCourseAuthorities(chapterNavigator.getClazzId(), chapterNavigator.getSource(), owner, verifyCallback);
        authorityStatus.addSource(source, new Observer<Resource2<List<CourseAuthority>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<CourseAuthority>> result) {
                if (result.isLoading()) return;
                authorityStatus.removeSource(source);
                if (result.data != null) {
                    List<CourseAuthority> authorities = result.data;
                    if (authorities.isEmpty()) {
                        chapterNavigator.setStep(1);
                    } else {
                        CourseAuthority authority = authorities.get(0);
                        chapterNavigator.setStep(authority.getDiscuss());
                    }
                }
                authorityStatus.setValue(true);
            }
        });
    }

    public void loadChapters(final LifecycleOwner owner) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // A puid that QueryStrings.isEmpty rejects is replaced with an empty string before it goes
        // into the request.
        if (QueryStrings.isEmpty(puid)) {
            puid = "";
        }
        String source = chapterNavigator.getSource();
        final LiveData<Resource2<StudentInClazzResult>> sourceData = chapterRepository
                .loadStudentInClazz(puid, source, chapterNavigator.getClazzId(), chapterNavigator.getRemark(), owner,
                        new VerifyCallback() {
                            @Override
                            public void onVerified() {
                                loadChapters(owner);
                            }
                        });
        studentInClazzData.addSource(sourceData, new Observer<Resource2<StudentInClazzResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<StudentInClazzResult> result) {
                if (result.isLoading()) return;
                studentInClazzData.removeSource(sourceData);

                // Null data from a failed request is published as-is, so observers must handle
                // null.
                studentInClazzData.setValue(result.data);
            }
        });
    }

    /**
     * 从网络获取当前项节点的数据,这里统一处理了老师，学生数据，学生数据需要再次观察是否已经解锁
     */
    public void syncCast(final LifecycleOwner owner) {
        // Clears the old knowledge first, so observeStatusFlag and getCard see null until the new
        // item arrives.
        chapterNavigator.setKnowledge(null);
        loadingKnowledge = true;
        setLoadState(0);
        final LiveData<Resource2<Knowledge2>> source = chapterRepository.
                loadKnowledge(urlBuilder.getKnowledgeUrl(), owner, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        syncCast(owner);
                    }
                });
        knowledgeData.addSource(source, new Observer<Resource2<Knowledge2>>() {
            @Override
            public void onChanged(@Nullable Resource2<Knowledge2> result) {
                if (result.isLoading()) return;

                loadingKnowledge = false;

                knowledgeData.removeSource(source);
                // Only non-null data is stored in the navigator and starts the unlock check. Null
                // data is still published and the state still moves to 2, so the UI can stop its
                // loading display.
                if (result.data != null) {
                    chapterNavigator.setKnowledge(result.data);
                    //解锁状态监测
                    observeStatusFlag(owner);
                }
                knowledgeData.setValue(result.data);
                ChapterDetailViewModel.this.setLoadState(2);
            }
        });
    }

    /**
     * Returns the repository stream directly, without mediation, so the caller observes it and
     * owns its lifecycle.
     */
    public LiveData<Resource2<Boolean>> trackVisit(LifecycleOwner owner, VerifyCallback verifyCallback) {
        return this.chapterRepository.loadStatusFlag(urlBuilder.getEncodedSignedUrl(), owner, verifyCallback);
    }

    public LiveData<Knowledge2> getKnowledgeLiveData() {
        return knowledgeData;
    }


    public void loadStudentStatus(boolean justSeeContent, final LifecycleOwner owner) {
        final LiveData<Resource2<Course2>> source;
        if (justSeeContent) {
            // true loads the course with its chapter list, and false loads it with class data;
            // each branch retries itself through the lambda.
            source = chapterRepository.loadCourseWithChapters(urlBuilder.getCourseInfoUrl(justSeeContent), owner, () -> loadStudentStatus(justSeeContent, owner));
        } else {
            source = chapterRepository.loadCourseWithClazz(urlBuilder.getCourseInfoUrl(justSeeContent), owner, () -> loadStudentStatus(justSeeContent, owner));
        }

        courseData.addSource(source, new Observer<Resource2<Course2>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course2> result) {
                if (result.isLoading()) return;

                // The source is detached only when data is present, so a settled null result
                // leaves it attached and later emissions are still handled.
                if (result.data != null) {
                    courseData.removeSource(source);
                    Course2 course = result.data;
                    // 判断当前是否是老师身份
                    if (course.role == 1 || course.role == 2 || course.role == 3) {
                        chapterNavigator.setRole("teacher");
                    }
                    Clazz2 clazz = course.clazz;
                    if (clazz != null
                            && (clazz.state == 1 || clazz.isfiled == 1)) {
                        chapterNavigator.setRole("review");
                    }
                    // Stored before applyCourse because loadChapterList's callback reads the
                    // course back from the navigator.
                    chapterNavigator.setCourse(course);

                    applyCourse(course, justSeeContent, owner);
                }
            }
        });
    }

    public LiveData<SimpleData> getDeleteLiveData() {
        return simpleData;
    }

    /**
     * With justSeeContent false, the course is marked by justSeeStatus and published at once. With
     * true and a class that has not started, it is marked by closeStatus and published. With a
     * started class, the chapter statuses are loaded first. With a null class, nothing is
     * published.
     */
    private void applyCourse(Course2 course, boolean justSeeContent, LifecycleOwner owner) {
        if (course == null) return;

        if (!justSeeContent) {
            course.justSeeStatus();
            this.courseData.setValue(course);
            return;
        }

        Clazz2 clazz = course.clazz;
        if (clazz != null) {
            //不是开课状态
            if (!clazz.isstart) {
                course.closeStatus();
                this.courseData.setValue(course);
            } else {
                loadChapterList(course.chapterList, owner);
            }
        }
    }

    public void requestMembership(final LifecycleOwner owner, VerifyCallback verifyCallback) {
        // editchapter 1 gives start index 1, and any other value gives 0; canEdit reads this
        // index.
        final LiveData<CourseAuthority> source = CourseRepository2.getInstance().fetchAuthority(chapterNavigator.getClazzId(), owner, verifyCallback);
        authorityStatus.addSource(source, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                authorityStatus.removeSource(source);
                int index = courseAuthority.getEditchapter()==1?1:0;
                chapterNavigator.setStartIndex(index);
            }
        });
    }

    private void loadChapterList(final List<Knowledge2> chapters, final LifecycleOwner owner) {
        // An empty or null chapter list returns without publishing anything, so courseData keeps
        // its earlier value.
        if (chapters == null || chapters.isEmpty()) return;

        final LiveData<Resource2<List<Knowledge2>>> source =
                chapterRepository.loadKnowledgeStatus(chapterNavigator.getClazzId(), chapterNavigator.getRemark(), chapters,
                        chapterNavigator.getSource(), owner, new VerifyCallback() {
                            @Override
                            public void onVerified() {
                                loadChapterList(chapters, owner);
                            }
                        });

        courseData.addSource(source, new Observer<Resource2<List<Knowledge2>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<Knowledge2>> result) {
                if (result.isLoading()) return;
                courseData.removeSource(source);

                Course2 course = chapterNavigator.getCourse();

                if (result.data != null) {
                    List<Knowledge2> knowledgeList = result.data;
                    // The returned list replaces the course's chapters before calShowStatus
                    // recomputes display statuses; the same course object is then republished.
                    course.chapterList = knowledgeList;
                    course.calShowStatus();
                    courseData.setValue(course);
                } else {
                    courseData.setValue(null);
                }
            }
        });
    }

    /**
     * direction is -1 for the previous chapter, 1 for the next and 0 for the current one. With no
     * chapters the state becomes 1 and nothing else happens.
     */
    public void loadChapter(int direction, final LifecycleOwner owner) {
        try {
            if (!chapterNavigator.hasChapters()) {
                setLoadState(1);
                return;
            }
            int index = chapterNavigator.getSelectedIndex();

            // When nothing is selected yet, the navigator's knowledge index is selected first, so
            // that previous and next are computed from it.
            if (index == -1) {
                int knowledgeIndex = chapterNavigator.getKnowledgeIndex();
                if (knowledgeIndex != -1) {
                    chapterNavigator.selectKnowledge(knowledgeIndex);
                    index = chapterNavigator.getSelectedIndex();
                }

            }
            if (direction == -1) {
                index = chapterNavigator.getPrevIndex(index);
            } else if (direction == 1) {
                index = chapterNavigator.getNextIndex(index);
            }


            // -1 means there is no target. Direction 0 shows a generic failure text, 1 the
            // last-card string, and any other value the first-card string.
            if (index == -1) {
                String error;
                if (direction == 0) {
                    error = "加载失败";
                } else {
                    error = getApplication().getString(direction == 1 ? R.string.isLastCard : R.string.isFirstCard);
                }
                Toast.makeText(getApplication(), error, Toast.LENGTH_SHORT).show();

                setLoadState(1);
                return;
            }

            Knowledge2 knowledge = chapterNavigator.getCourse().getChapterList().get(index);

            // Teachers may open any item; handleKnowledgeClick still skips locked first-level
            // items when moving.
            if ("teacher".equals(chapterNavigator.getRole())) {
                chapterNavigator.selectKnowledge(index);
                handleKnowledgeClick(knowledge, direction, owner);
            } else if ("watch".equals(chapterNavigator.getRole())) {
                // Watchers may open anything except CAN_NOT_LOOK items; blocked items only post a
                // message and change no selection.
                if (knowledge.getShowStatus() != KnowledgeShowStatus.CAN_NOT_LOOK) {
                    chapterNavigator.selectKnowledge(index);
                    handleKnowledgeClick(knowledge, direction, owner);
                } else {
                    toastMessage.setValue("只能浏览前三章节");
                }
            } else {
                // Other roles open any non-LOCK item directly and request a refresh, without going
                // through handleKnowledgeClick.
                if (knowledge.getShowStatus() != KnowledgeShowStatus.LOCK) {
                    chapterNavigator.selectKnowledge(index);
                    refreshFlag.setValue(true);
                } else {
                    // Closed or time-limited items post a message instead; the "time" text appends
                    // the begin and end times formatted by DateUtils.
                    if ("close".equals(knowledge.status) || "time".equals(knowledge.status)) {
                        String toast;
                        if ("close".equals(knowledge.status)) {
                            toast = getApplication().getResources().getString(R.string.knowledge_is_close);
                        } else {
                            toast = getApplication().getResources().getString(R.string.knowledge_is_time) + "\n" + DateUtils.getDateTimeStr(knowledge.begintime) + "至\n" + DateUtils.getDateTimeStr(knowledge.endtime);
                        }
                        toastMessage.setValue(toast);
                        return;
                    }
                    // For example, pressing next when index 4 is an open, locked first-level item
                    // selects 4, and handleKnowledgeClick then calls loadChapter(1) again from 4,
                    // repeating until an openable item or the end of the list.
                    if ("open".equals(knowledge.status) && knowledge.layer == 1) {
                        //如果开放，则判断解锁状态
                        chapterNavigator.selectKnowledge(index);
                        handleKnowledgeClick(knowledge, direction, owner);
                    } else {
                        if (Objects.equals(KnowledgeShowStatus.LOCK, knowledge.getShowStatus())) {
                            // Fetches the unlock flag into toggleFlag without changing the
                            // selection.
                            observeToggleFlag(owner);
                        } else {
                            chapterNavigator.selectKnowledge(index);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception is logged and swallowed, so stepState may be left at whatever it was
            // before this call.
            e.printStackTrace();
        }
    }

    private void handleKnowledgeClick(final Knowledge2 knowledge, final int direction, final LifecycleOwner owner) {
        // Recursion continues only while moving; with direction 0 a locked first-level item causes
        // neither a move nor a refresh.
        if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK && knowledge.layer == 1) {
            // locked first-level chapter: keep moving in the same direction
            if (direction != 0) {
                loadChapter(direction, owner);
            }
        } else {
            refreshFlag.setValue(true);
        }
    }

    /**
     * Deletes a card of the current chapter; the reply reaches the same SimpleData observers.
     */
    public void deleteCard(String cardId) {
        // Loading state 0 until the reply settles, then 1; the URL carries the card id, class id,
        // current puid and HttpUtils encoding.
        setLoadState(0);
        String url = ApiUrls.deleteCardUrl(cardId, chapterNavigator.getClazzId(),
                AccountManager.getInstance().getAccount().getPuid(), HttpUtils.getEncode());
        final LiveData<Resource2<SimpleData>> source = chapterRepository.loadSimpleData(url);
        simpleData.addSource(source, new Observer<Resource2<SimpleData>>() {
            @Override
            public void onChanged(@Nullable Resource2<SimpleData> result) {
                if (result.isLoading()) return;
                simpleData.removeSource(source);
                ChapterDetailViewModel.this.setLoadState(1);
                simpleData.setValue(result.data);
            }
        });
    }

    public void loadSimpleData(String knowledgeId) {
        setLoadState(0);
        // Shares simpleData and the 0-then-1 state sequence with deleteCard, so a pending reply
        // from either call can reach the same observer.
        final LiveData<Resource2<SimpleData>> source = chapterRepository.loadSimpleData(urlBuilder.getSignedKnowledgeUrl(knowledgeId));

        simpleData.addSource(source, new Observer<Resource2<SimpleData>>() {
            @Override
            public void onChanged(@Nullable Resource2<SimpleData> result) {
                if (result.isLoading()) return;

                simpleData.removeSource(source);

                ChapterDetailViewModel.this.setLoadState(1);
                simpleData.setValue(result.data);
            }
        });
    }

    public boolean canEdit() {
        Course2 course = chapterNavigator.getCourse();
        // Editing is allowed for course role 1, or when requestMembership has set the start index
        // to 1.
        return (course != null && course.role == 1) || chapterNavigator.getStartIndex() == 1;
    }

    public KnowledgeCard getCard(String knowledgeId, String cardId) {
        Knowledge2 knowledge = chapterNavigator.getKnowledge();
        List<KnowledgeCard> cardList;
        // Searches only the currently loaded knowledge: a different knowledgeId, missing knowledge
        // or a null card list yields null, and so does a card id that is not found.
        if (knowledge != null
                && knowledge.id.equals(knowledgeId)
                && (cardList = knowledge.cardList) != null) {
            for (KnowledgeCard card : cardList) {
                if (card.id.equals(cardId)) {
                    return card;
                }
            }
        }
        return null;
    }

    public void setLoadState(final int stepState) {
        // LiveData.setValue must run on the main thread, so this method, like every setValue in
        // this class, expects main-thread callers.
        this.stepState.setValue(stepState);
    }
}
