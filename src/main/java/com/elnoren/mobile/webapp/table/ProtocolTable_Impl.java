/*
 * Builds a fixed lookup table from string protocol names to the Java classes registered to handle
 * them, and answers lookups against it. A static initializer fills one shared HashMap once, when
 * the class is initialized. Both interface methods read that same map: getImplClasses hands out
 * the map itself, and findImplClass does a single exact-key get on it. Nothing here creates or
 * calls a handler. A caller receives a Class object and decides what to do with it, so the table
 * only decides which class a name reaches.
 */
package com.elnoren.mobile.webapp.table;

import com.elnoren.mobile.webapp.jsprotocal.resource.ClientRecentRecordStatusJsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.work.MailOperationJsProtocalExecutor;

import app.chat.mediapick.LakalaBandAction;
import app.chat.mediapick.OpenRemindAction;
import app.webapp.clientprotocol.AbandonFlagProtocol;
import app.webapp.clientprotocol.BackHomeProtocol;
import app.webapp.clientprotocol.ChangeStatusBarColorProtocol;
import app.webapp.clientprotocol.CurriculumProtocol;
import app.webapp.clientprotocol.CustomLeftButtonProtocol;
import app.webapp.clientprotocol.CustomStatusBarProtocol;
import app.webapp.clientprotocol.CustomTopButtonProtocol;
import app.webapp.clientprotocol.ExitAllProtocol;
import app.webapp.clientprotocol.ExitLevelProtocol;
import app.webapp.clientprotocol.ExitWebAppProtocol;
import app.webapp.clientprotocol.FileInputTypeProtocol;
import app.webapp.clientprotocol.FullScreenProtocol;
import app.webapp.clientprotocol.JsMenuProtocol;
import app.webapp.clientprotocol.OpenUrlProtocol;
import app.webapp.clientprotocol.RefreshStatusProtocol;
import app.webapp.clientprotocol.ScreenStateProtocol;
import app.webapp.clientprotocol.SegmentControlProtocol;
import app.webapp.clientprotocol.SwipeExitProtocol;
import app.webapp.clientprotocol.TitleProtocol;
import app.webapp.clientprotocol.ToolbarColorProtocol;
import app.webapp.clientprotocol.ToolbarTypeProtocol;
import app.webapp.clientprotocol.VolumeControlProtocol;
import app.webapp.clientprotocol.WebExtraInfoProtocol;
import app.webapp.clientprotocol.WebLifecycleProtocol;
import app.webapp.protocol.actions.AttendanceStatisticsProtocol;
import app.webapp.protocol.actions.ChooseSeatProtocol;
import app.webapp.protocol.actions.ScheduleProtocol;
import app.webapp.protocol.actions.SubscriptionMarketProtocol;
import app.webapp.protocol.actions.WelvaTixClockProtocol;
import app.webapp.protocol.features.AiAssistantProtocol;
import app.webapp.protocol.features.PayProtocol;
import app.webapp.protocol.features.PhotoOcrProtocol;
import app.webapp.protocol.features.RedPacketOpenProtocol;
import app.webapp.protocol.features.RedPacketSendProtocol;
import app.webapp.protocol.features.SpeechRecognizerProtocol;
import app.webapp.protocol.features.UniversalSearchProtocol;
import app.webapp.protocol.features.VoiceInputProtocol;
import app.book.protocol.BookShelfProtocol;
import app.book.protocol.BookmarkProtocol;
import app.book.protocol.DownloadBookProtocol;
import app.book.protocol.OpenBookDetailProtocol;
import app.book.protocol.ReadBookProtocol;
import app.webapp.cloud.CloudSaveProtocol;
import app.webapp.cloud.CloudSelectProtocol;
import app.webapp.cloud.OpenDalneTiaProtocol;
import app.webapp.cloud.OpenResProtocol;
import app.webapp.cloud.ProxyUploadFileAction;
import app.webapp.bridge.AndroidBackIntercept;
import app.webapp.bridge.AndroidInputMode;
import app.core.AppConfig;
import app.webapp.bridge.BarcodeScanner;
import app.webapp.bridge.CanPay;
import app.webapp.bridge.ChangeCode;
import app.webapp.bridge.ChooseImageHandler;
import app.webapp.bridge.DeprecatedDataInfo;
import app.webapp.bridge.DeprecatedHomeTabProtocol;
import app.webapp.bridge.DeviceIdProtocol;
import app.webapp.bridge.DismissMessageHandler;
import app.webapp.bridge.DisplayMessageHandler;
import app.webapp.bridge.EditImageProtocol;
import app.webapp.bridge.ForceOrientationHandler;
import app.webapp.bridge.GetIpAction;
import app.webapp.bridge.GroupReportProtocol;
import app.webapp.bridge.GyroscopeProtocol;
import app.webapp.bridge.ImagePreview;
import app.webapp.bridge.InternationalPhoneProtocol;
import app.webapp.bridge.LocationProtocol;
import app.webapp.bridge.ShowCustomKeyboard;
import app.webapp.bridge.ShowKeyboard;
import app.webapp.bridge.ShowMessage;
import app.webapp.bridge.Snapshot;
import app.webapp.bridge.StatusBarHeight;
import app.webapp.bridge.VibratorHandler;
import app.webapp.bridge.VrComponent;
import app.webapp.bridge2.AttachmentSelected;
import app.webapp.bridge2.ChangeOverlayEventAction;
import app.webapp.bridge2.ChapterChooser;
import app.webapp.bridge2.ClassInviteDialog;
import app.webapp.bridge2.ClassicalCourseDownloadedAction;
import app.webapp.bridge2.ClassicalCourseProtocol;
import app.webapp.bridge2.CourseChapterProtocol;
import app.webapp.bridge2.CourseChatProtocol;
import app.webapp.bridge2.CourseKnowledgeProtocol;
import app.webapp.bridge2.CourseSharedLibProtocol;
import app.webapp.bridge2.CreateCourseAction;
import app.webapp.bridge2.DeprecatedAddMember;
import app.webapp.bridge2.DownloadClassicalCourseAction;
import app.webapp.bridge2.DownloadSubjectHandler;
import app.webapp.bridge2.ExitCourseHandler;
import app.webapp.bridge2.ForwardCourseInfoHandler;
import app.webapp.bridge2.IClassOptLogHandler;
import app.webapp.bridge2.ImportToCourseAction;
import app.webapp.bridge2.MyLessonResProtocol;
import app.webapp.bridge2.OpenActiveRepositoryHandler;
import app.webapp.bridge2.OpenClassManagerHandler;
import app.webapp.bridge2.OpenDiscussTaskHandler;
import app.webapp.bridge2.OpenTeachPlanAction;
import app.webapp.bridge2.OpenWebsocketAction;
import app.webapp.bridge2.PptLifecycle;
import app.webapp.bridge2.SettingConfig;
import app.webapp.bridge2.ShowFloatBallAction;
import app.webapp.bridge2.StuCurriculumDetailProtocol;
import app.webapp.bridge2.TeaCurriculumDetailProtocol;
import app.webapp.bridge2.TeacherCompleteProcessHandler;
import app.webapp.bridge2.TeacherTaskListProtocol;
import app.webapp.bridge2.UnlockSafeFilterAction;
import app.exam.bridge.ExamNoteBridge;
import app.exam.bridge.FaceCollectBridge;
import app.exam.bridge.FaceRecognitionBridge;
import app.exam.bridge.LegacyFaceBridge;
import app.exam.bridge.LiveControlBridge;
import app.exam.bridge.WorkExamProtocol;
import app.webapp.protocol.group.AboutUserGroupsProtocol;
import app.webapp.protocol.group.AboutUserTopicsProtocol;
import app.webapp.protocol.group.AddToGroupProtocol;
import app.webapp.protocol.group.ClassGroupTaskProtocol;
import app.webapp.protocol.group.CreateGroupProtocol;
import app.webapp.protocol.group.GetUserGroupsProtocol;
import app.webapp.protocol.group.GroupListProtocol;
import app.webapp.protocol.group.GroupProtocol;
import app.webapp.protocol.group.GroupResProtocol;
import app.webapp.protocol.group.GroupTaskProtocol;
import app.webapp.protocol.group.OpenCreateTopicProtocol;
import app.webapp.protocol.group.ReplyInputProtocol;
import app.webapp.protocol.group.ReplyMineProtocol;
import app.webapp.protocol.group.SelectGroupProtocol;
import app.webapp.protocol.group.ShowMenuProtocol;
import app.webapp.protocol.group.TopicFolderProtocol;
import app.webapp.protocol.group.TopicProtocol;
import app.webapp.protocol.group.VideoEditProtocol;
import app.webapp.protocol.group.WriteCommentProtocol;
import app.webapp.protocol.group.WriteTopicProtocol;
import app.webapp.protocol.login.LoginProtocol;
import app.webapp.protocol.login.LoginStatusProtocol;
import app.webapp.protocol.login.LogoutProtocol;
import app.webapp.protocol.login.OtherLoginProtocol;
import app.webapp.protocol.login.ThirdLoginProtocol;
import app.bridge.media.AudioControlHandler;
import app.bridge.media.AudioPlayerHandler;
import app.bridge.media.AudioRecordHandler;
import app.bridge.media.AudioStateHandler;
import app.bridge.media.OpenLiveHandler;
import app.bridge.media.OpenLiveNativeUiHandler;
import app.bridge.media.VideoPlayerAction;
import app.bridge.media.VideoPlayerExtendAction;
import app.bridge.media.VoiceLiveControlAction;
import app.bridge.media.VoiceLiveHandler;
import app.bridge.media.VoiceRecordAction;
import app.bridge.meeting.CxMeetingAction;
import app.bridge.meeting.GetOnlineLessonStatusAction;
import app.bridge.meeting.JoinAvMeetingAction;
import app.bridge.meeting.MeetingRecordActionsAction;
import app.note.protocol.LogListProtocol;
import app.note.protocol.NoteFolderByTypeProtocol;
import app.note.protocol.NoteCheckDraftProtocol;
import app.note.protocol.OpenAttachmentProtocol;
import app.note.protocol.OpenCooperateNoteFolderProtocol;
import app.note.protocol.OpenDetailSummaryProtocol;
import app.note.protocol.OpenHynoteProtocol;
import app.note.protocol.OpenMyNoteListProtocol;
import app.note.protocol.OpenNoteDetailProtocol;
import app.note.protocol.OpenNoteFolderProtocol;
import app.note.protocol.ReadNoteProtocol;
import app.note.protocol.RichEditorCreateProtocol;
import app.note.protocol.RichEditorEditDoneProtocol;
import app.note.protocol.RichEditorEditMenuProtocol;
import app.note.protocol.RichEditorProtocol;
import app.note.protocol.SelectNoteProtocol;
import app.note.protocol.ShareNotesProtocol;
import app.note.protocol.WriteNoteProtocol;
import app.note.protocol.WriteTeachPlanProtocol;
import app.protocol.chat.AddPersonToGroupProtocol;
import app.protocol.chat.ChapterTransferProtocol;
import app.protocol.chat.GetImGroupPersonsProtocol;
import app.protocol.chat.OpenChatProtocol;
import app.protocol.chat.OpenChatRoomProtocol;
import app.protocol.chat.OpenNoticeByIdProtocol;
import app.protocol.chat.OpenNoticeListProtocol;
import app.protocol.chat.OpenOneKeyOperationProtocol;
import app.protocol.chat.OpenSendNoticeProtocol;
import app.protocol.chat.OpenSendSummaryProtocol;
import app.protocol.chat.SelectChatProtocol;
import app.protocol.chat.SendAffairProtocol;
import app.protocol.chat.UpdateNoticeListProtocol;
import app.chat.attach.toolbar.AttachToolBar;
import app.chat.attach.toolbar.CourseOptionPanel;
import app.protocol.subscription.AboutUserCollectionProtocol;
import app.protocol.subscription.DeleteRecentlyProtocol;
import app.protocol.subscription.MyResProtocol;
import app.protocol.subscription.OutputChapterProtocol;
import app.protocol.subscription.RecentRecordProtocol;
import app.protocol.subscription.RecentUseProtocol;
import app.protocol.subscription.RecentlyResProtocol;
import app.protocol.subscription.RemoveResProtocol;
import app.protocol.subscription.ResSubscriptionStatusProtocol;
import app.protocol.subscription.SelectResProtocol;
import app.protocol.subscription.ShowResourceQrCodeProtocol;
import app.protocol.subscription.SubscribeResAction;
import app.protocol.subscription.SubscriptionStatusProtocol;
import app.protocol.subscription.SubsProtocol;
import app.protocol.subscription.SyncRecentUseAction;
import app.protocol.subscription.TopRecentRecordAction;
import app.protocol.subscription.TransferInfoAction;
import app.protocol.subscription.UpdateResourceAction;
import app.protocol.subscription.UserSubscribesProtocol;
import app.screencast.jsbridge.BeginProjectorExecutor;
import app.screencast.jsbridge.CourseStartProjectorExecutor;
import app.screencast.jsbridge.CourseStopProjectorExecutor;
import app.screencast.jsbridge.MediaScreenCastExecutor;
import app.screencast.jsbridge.ProjectorFileExecutor;
import app.screencast.jsbridge.ScreenCastControlExecutor;
import app.screencast.jsbridge.ScreenCastEventExecutor;
import app.screencast.jsbridge.ScreenCastStatusChangedExecutor;
import app.screencast.jsbridge.ScreenCastStatusExecutor;
import app.screencast.jsbridge.ScreenLockExecutor;
import app.screencast.jsbridge.ScreenRecorderExecutor;
import app.screencast.jsbridge.ScreenRecorderStatusExecutor;
import app.screencast.jsbridge.ShakeStatusExecutor;
import app.screencast.jsbridge.StopProjectorExecutor;
import app.screencast.jsbridge.StudentShowExecutor;
import app.protocol.webapp.AboutUserSubresProtocol;
import app.protocol.webapp.ClientOpenFloatProtocol;
import app.protocol.webapp.ClientResPublishProtocol;
import app.protocol.webapp.CreateSpecialProtocol;
import app.protocol.webapp.FloatShowProtocol;
import app.protocol.webapp.FloatStateProtocol;
import app.protocol.webapp.FolderWebpageProtocol;
import app.protocol.webapp.RescommentEditProtocol;
import app.protocol.webapp.SpecialEditProtocol;
import app.protocol.webapp.UserSubjectsProtocol;
import app.protocol.webapp.ZhuantiTurnPageProtocol;
import app.webapp.protocol.voicelive.SpeedLessonAudioStatus;
import app.webapp.protocol.voicelive.VoiceLiveCheck;
import app.webapp.protocol.voicelive.VoiceLiveStatus;
import app.webapp.contacts.BindXuehao;
import app.webapp.contacts.ChooseContact;
import app.webapp.contacts.ChooseNewContact;
import app.webapp.contacts.FriendOperateProtocol;
import app.webapp.contacts.GetUserInfoProtocol;
import app.webapp.contacts.OpenContactsDepartmentProtocol;
import app.webapp.contacts.OpenContactsProtocol;
import app.webapp.contacts.OpenUserFocusOnProtocol;
import app.webapp.contacts.OpenUserFocusProtocol;
import app.webapp.contacts.OpenUserInfoProtocol;
import app.webapp.contacts.OpenUserProtocol;
import app.webapp.contacts.OpenUserReadTimeProtocol;
import app.webapp.contacts.OpenUserUsageLogProtocol;
import app.webapp.contacts.RefreshCertifyStatusProtocol;
import app.webapp.contacts.SaveImageProtocol;
import app.webapp.contacts.SelectPerson;
import app.webapp.contacts.ShowPetalProtocol;

import java.util.HashMap;

/**
 * The class holds only static state, so every instance shares the one table, and creating several
 * ProtocolTable_Impl objects never creates several maps. The two overrides differ in reach: one
 * returns the whole map and the other resolves a single name. Both read the public protocols field
 * at call time, so if that field is reassigned, later calls see the new map.
 */
public final  class ProtocolTable_Impl implements ProtocolTable
{
    // Maps each JS protocol name to the class that handles it.
    public static java . util . HashMap < java.lang.String,java.lang.Class<?> > protocols;
    static {
        // The map starts at HashMap's default capacity of 16 with load factor 0.75, and the block
        // below makes 255 put calls. The table therefore doubles five times while it is filled,
        // after the 13th, 25th, 49th, 97th and 193rd distinct key, and ends with 512 buckets.
        // Lookup results do not depend on any of this resizing.
        protocols = new java . util . HashMap < java.lang.String,java.lang.Class<?> >();
        // Put order has no effect on findImplClass and is not kept. HashMap iterates in bucket
        // order, so walking getImplClasses() will not list entries in the order written here.
        // HashMap.put replaces an existing value, so if a key were written twice, only the later
        // class would be found.
        protocols.put( "CLIENT_TOOLBAR_TYPE",ToolbarTypeProtocol.class );
        // Each X.class literal makes the JVM load the named class when this block runs. Under the
        // Java rules for class initialization, it does not run that class's static initializers.
        // Filling the table therefore starts no handler code, and a handler is initialized only
        // when a caller first uses it.
        protocols.put( "CLIENT_OPEN_SCHEDULE",ScheduleProtocol.class );
        protocols.put( "CLIENT_OPEN_LIVE",OpenLiveHandler.class );
        protocols.put( "CLIENT_SELECT_CLOUDRES",CloudSelectProtocol.class );
        protocols.put( "CLIENT_WRITE_COMMENT",WriteCommentProtocol.class );
        protocols.put( "CLIENT_STATUS_BAR_HEIGHT",StatusBarHeight.class );
        protocols.put( "CLIENT_OPEN_WIFIPUNCHCLOCK",WelvaTixClockProtocol.class );
        protocols.put( "CLIENT_CUSTOM_MENU",JsMenuProtocol.class );
        protocols.put( "CLIENT_OPEN_COURSE_CHAPTER",CourseChapterProtocol.class );
        // Not every key carries the CLIENT_ prefix: this one, FORWORD_COURSE_INFO and the two
        // COURSE_*_PROJECTOR keys stand without it. findImplClass adds or strips no prefix, so a
        // caller must pass the full stored key; CLIENT_ZHUANTI_TURN_PAGE, for example, would
        // return null.
        protocols.put( "ZHUANTI_TURN_PAGE",ZhuantiTurnPageProtocol.class );
        protocols.put( "CLIENT_PROJECTOR_FILE",ProjectorFileExecutor.class );
        protocols.put( "CLIENT_OPEN_ABOUTUSER_USAGELOG",OpenUserUsageLogProtocol.class );
        protocols.put( "CLIENT_SCREEN_CAST_EVENT",ScreenCastEventExecutor.class );
        protocols.put( "CLIENT_THIRD_LOGIN",ThirdLoginProtocol.class );
        protocols.put( "CLIENT_LOGIN_STATUS",LoginStatusProtocol.class );
        protocols.put( "CLIENT_OUTPUT_CHAPTER",OutputChapterProtocol.class );
        protocols.put( "CLIENT_CXMEETING",CxMeetingAction.class );
        protocols.put( "CLIENT_OPEN_ABOUTUSER_COLLECTION",AboutUserCollectionProtocol.class );
        protocols.put( "CLIENT_ATTACHMENT_SELECTED",AttachmentSelected.class );
        // The key is stored exactly as spelled here, starting with CLINET. Lookup relies on
        // String.equals, so a caller sending CLIENT_SELECT_PERSON gets null, and only this exact
        // string reaches SelectPerson.
        protocols.put( "CLINET_SELECT_PERSON",SelectPerson.class );
        protocols.put( "CLIENT_LOGOUT",LogoutProtocol.class );
        // Lookup matches the whole string, never a prefix. CLIENT_OPEN_GROUP,
        // CLIENT_OPEN_GROUPLIST, CLIENT_OPEN_GROUPRES and CLIENT_OPEN_GROUP_TASK are four separate
        // keys. A name such as CLIENT_OPEN_GROUP_X matches none of them and does not fall back to
        // GroupProtocol.
        protocols.put( "CLIENT_OPEN_GROUP",GroupProtocol.class );
        protocols.put( "CLIENT_OPEN_TEACH_PLAN",OpenTeachPlanAction.class );
        protocols.put( "CLIENT_DISMISS_MESSAGE",DismissMessageHandler.class );
        protocols.put( "CLIENT_TOOLBAR_COLOR",ToolbarColorProtocol.class );
        protocols.put( "CLIENT_SCREEN_STATE",ScreenStateProtocol.class );
        protocols.put( "CLIENT_PHOTO_OCR",PhotoOcrProtocol.class );
        // CLIENT_DISPLAY_MESSAGE and CLIENT_SHOW_MESSAGE are different keys mapped to different
        // classes, DisplayMessageHandler here and ShowMessage further down. Renaming either key
        // sends its callers to null, because an unknown name simply yields null.
        protocols.put( "CLIENT_DISPLAY_MESSAGE",DisplayMessageHandler.class );
        protocols.put( "CLIENT_OPEN_TOPIC",TopicProtocol.class );
        protocols.put( "CLIENT_MEETING_RECORD_ACTIONS",MeetingRecordActionsAction.class );
        protocols.put( "CLIENT_UPDATE_RESOURCE",UpdateResourceAction.class );
        protocols.put( "CLIENT_STUDENT_SHOW",StudentShowExecutor.class );
        // CLIENT_APP_SUBSCRIPTION_STATUS and CLIENT_RES_SUBSCRIPTION_STATUS differ only in their
        // second word and map to SubscriptionStatusProtocol and ResSubscriptionStatusProtocol. The
        // APP or RES part alone decides which class a lookup returns.
        protocols.put( "CLIENT_APP_SUBSCRIPTION_STATUS",SubscriptionStatusProtocol.class );
        protocols.put( "CLIENT_OPEN_GET_FLOATSTATE",FloatStateProtocol.class );
        protocols.put( "CLIENT_OPEN_GROUPLIST",GroupListProtocol.class );
        // CLIENT_VIDEO_PLAYER and CLIENT_VIDEO_PLAYER_EXTEND are independent entries. The longer
        // key is not treated as a variant of the shorter one, and each must be registered on its
        // own for its class to be reachable.
        protocols.put( "CLIENT_VIDEO_PLAYER",VideoPlayerAction.class );
        protocols.put( "CLIENT_USER_SUBJECTS",UserSubjectsProtocol.class );
        protocols.put( "CLIENT_WEB_LIFECYCLE",WebLifecycleProtocol.class );
        protocols.put( "CLIENT_TOP_RECENT_RECORD",TopRecentRecordAction.class );
        protocols.put( "CLIENT_TEACHER_OPEN_WORKOREXAM",WorkExamProtocol.class );
        protocols.put( "CLIENT_SCREEN_RECORDER_STATUS",ScreenRecorderStatusExecutor.class );
        protocols.put( "CLIENT_SUBSCRIPTION_MARKET",SubscriptionMarketProtocol.class );
        protocols.put( "CLIENT_AUDIO_RECORD",AudioRecordHandler.class );
        // CLIENT_OPEN_ABOUTUSER_FOCUSON and CLIENT_OPEN_ABOUTUSER_FOCUS are two keys where one is
        // a prefix of the other. HashMap compares whole strings, so FOCUS never falls through to
        // FOCUSON or the reverse, and each resolves only to its own class.
        protocols.put( "CLIENT_OPEN_ABOUTUSER_FOCUSON",OpenUserFocusOnProtocol.class );
        protocols.put( "CLIENT_TOOLBAR_TITLE",TitleProtocol.class );
        protocols.put( "CLIENT_WEBPAGE_INFOLDER",FolderWebpageProtocol.class );
        protocols.put( "CLIENT_FILEINPUTTYPE",FileInputTypeProtocol.class );
        protocols.put( "CLIENT_OPEN_VIDEO_EDIT",VideoEditProtocol.class );
        // The exit keys CLIENT_EXIT_LEVEL, CLIENT_EXIT_ALL, CLIENT_EXIT_WEBAPP and
        // CLIENT_EXIT_COURSE each map to a distinct class. Which one a caller reaches depends only
        // on the exact name it passes.
        protocols.put( "CLIENT_EXIT_LEVEL",ExitLevelProtocol.class );
        protocols.put( "CLIENT_SHAKE_STATUS",ShakeStatusExecutor.class );
        protocols.put( "CLIENT_CHAPTER_TRANSFOR",ChapterTransferProtocol.class );
        protocols.put( "CLIENT_CUSTOM_STATUSBAR",CustomStatusBarProtocol.class );
        protocols.put( "CLIENT_EXAM_LIVE_CONTROL",LiveControlBridge.class );
        protocols.put( "CLIENT_ANDROID_BACK_INTERCEPT",AndroidBackIntercept.class );
        protocols.put( "CLIENT_BARCODE_SCANNER",BarcodeScanner.class );
        protocols.put( "CLIENT_CREATE_SPECIAL",CreateSpecialProtocol.class );
        protocols.put( "CLIENT_WEB_EXTRAINFO",WebExtraInfoProtocol.class );
        // Classes named Deprecated* are still registered, here and under CLIENT_GOTO_HOME_TAB and
        // CLIENT_ADD_MEMBER. findImplClass returns them like any other entry, and only deleting
        // one of these lines would make its key resolve to null.
        protocols.put( "CLIENT_POST_DATAINFO",DeprecatedDataInfo.class );
        protocols.put( "CLIENT_SHOW_KEYBOARD",ShowKeyboard.class );
        protocols.put( "CLIENT_OPEN_LIVE_NATIVEUI",OpenLiveNativeUiHandler.class );
        protocols.put( "CLIENT_CONTROL_FLOATSHOW",FloatShowProtocol.class );
        protocols.put( "CLIENT_WRITE_TOPIC",WriteTopicProtocol.class );
        protocols.put( "CLIENT_OPEN_CONTACTS",OpenContactsProtocol.class );
        protocols.put( "CLIENT_OTHERS_LOGIN",OtherLoginProtocol.class );
        protocols.put( "CLIENT_OPEN_NOTICE_LIST",OpenNoticeListProtocol.class );
        protocols.put( "CLIENT_BACK_HOME",BackHomeProtocol.class );
        protocols.put( "FORWORD_COURSE_INFO",ForwardCourseInfoHandler.class );
        protocols.put( "CLIENT_FULL_SCREEN",FullScreenProtocol.class );
        protocols.put( "CLIENT_OPEN_ABOUTUSER",OpenUserProtocol.class );
        protocols.put( "CLIENT_OPEN_CREATE_TOPIC",OpenCreateTopicProtocol.class );
        protocols.put( "CLIENT_REPLY_MINE",ReplyMineProtocol.class );
        protocols.put( "CLIENT_OPEN_CURRICULUM",CurriculumProtocol.class );
        protocols.put( "CLIENT_LOGIN",LoginProtocol.class );
        protocols.put( "CLIENT_RESCOMMENT_EDIT",RescommentEditProtocol.class );
        protocols.put( "CLIENT_EXIT_COURSE",ExitCourseHandler.class );
        protocols.put( "CLIENT_SPEED_LESSON_AUDIO_STATUS",SpeedLessonAudioStatus.class );
        protocols.put( "CLIENT_OPEN_MYLESSONRES",MyLessonResProtocol.class );
        protocols.put( "CLIENT_OPEN_REMIND",OpenRemindAction.class );
        protocols.put( "CLIENT_REMOVE_RES",RemoveResProtocol.class );
        protocols.put( "CLIENT_DEL_RECENTLY",DeleteRecentlyProtocol.class );
        protocols.put( "CLIENT_SWIPE_EXIT",SwipeExitProtocol.class );
        protocols.put( "CLIENT_OPEN_COOPERATE_NOTE_FOLDER",OpenCooperateNoteFolderProtocol.class );
        protocols.put( "CLIENT_GET_IP",GetIpAction.class );
        // CLIENT_CONTROL_VOICE_LIVE maps to VoiceLiveHandler, while CLIENT_VOICE_LIVE_CONTROL,
        // near the end, maps to VoiceLiveControlAction. The two keys differ only in word order, so
        // swapping them in a caller sends the call to the other class instead of failing.
        protocols.put( "CLIENT_CONTROL_VOICE_LIVE",VoiceLiveHandler.class );
        protocols.put( "CLIENT_VOICE_LIVE_STATUS",VoiceLiveStatus.class );
        // This class and the one under CLIENT_OPEN_EMAIL come from
        // com.elnoren.mobile.webapp.jsprotocal rather than the app.* packages. The map does not
        // care where a class lives; only the key matters.
        protocols.put( "CLIENT_RECENT_RECORD_STATUS",ClientRecentRecordStatusJsExecutor.class );
        protocols.put( "CLIENT_INTERNATIONAL_PHONE",InternationalPhoneProtocol.class );
        protocols.put( "CLIENT_OPEN_CLASSICAL_COURSE",ClassicalCourseProtocol.class );
        protocols.put( "CLIENT_PREVIEW_IMAGES",ImagePreview.class );
        protocols.put( "CLIENT_OPEN_RES",OpenResProtocol.class );
        protocols.put( "CLIENT_OPEN_ABOUTUSER_TOPICS",AboutUserTopicsProtocol.class );
        protocols.put( "CLIENT_BOOKS_ON_SHELF",BookShelfProtocol.class );
        protocols.put( "CLIENT_FORCE_ORIENTATION",ForceOrientationHandler.class );
        protocols.put( "CLIENT_OPEN_TEACHER_TASK_LIST",TeacherTaskListProtocol.class );
        protocols.put( "CLIENT_COURSE_SHARED_LIB",CourseSharedLibProtocol.class );
        protocols.put( "CLIENT_NOTE_CHECK_DRAFT",NoteCheckDraftProtocol.class );
        // The screencast package supplies a cluster of keys spread through this block.
        // CLIENT_SCREEN_CAST_EVENT, CLIENT_SCREEN_CAST_STATUS, CLIENT_SCREEN_CAST_STATUS_CHANGED,
        // CLIENT_SCREEN_CAST_CONTROL and CLIENT_MEDIA_SCREEN_CAST each name their own executor
        // class. Their scattered placement has no effect, since HashMap ignores insertion order.
        protocols.put( "CLIENT_MEDIA_SCREEN_CAST",MediaScreenCastExecutor.class );
        protocols.put( "CLIENT_SAVE_IMAGE",SaveImageProtocol.class );
        protocols.put( "CLIENT_CUSTOM_TOPBTN",CustomTopButtonProtocol.class );
        protocols.put( "CLIENT_OPEN_ATTENDANCE_STATISTICS",AttendanceStatisticsProtocol.class );
        protocols.put( "CLIENT_OPEN_PACKET",RedPacketOpenProtocol.class );
        protocols.put( "CLIENT_VIDEO_PLAYER_EXTEND",VideoPlayerExtendAction.class );
        protocols.put( "CLIENT_SPEECH_RECOGNIZER",SpeechRecognizerProtocol.class );
        protocols.put( "CLIENT_OPEN_DISCUSS_TASK",OpenDiscussTaskHandler.class );
        protocols.put( "CLIENT_AUDIO_STATE",AudioStateHandler.class );
        protocols.put( "CLIENT_UPDATE_NOTICE_LIST",UpdateNoticeListProtocol.class );
        protocols.put( "CLIENT_DOWNLOAD_BOOK",DownloadBookProtocol.class );
        protocols.put( "CLIENT_REFRESH_STATUS",RefreshStatusProtocol.class );
        protocols.put( "CLIENT_CREATE_GROUP",CreateGroupProtocol.class );
        protocols.put( "CLIENT_ABANDON_FLAG",AbandonFlagProtocol.class );
        protocols.put( "CLIENT_ANDROID_INPUT_MODE",AndroidInputMode.class );
        protocols.put( "CLIENT_AUDIO_PLAYER",AudioPlayerHandler.class );
        protocols.put( "CLIENT_SELECT_RES",SelectResProtocol.class );
        protocols.put( "CLIENT_CLASS_GROUP_TASK",ClassGroupTaskProtocol.class );
        // Three keys share the RICHEIDTOR spelling: this one, CLIENT_RICHEIDTOR_EDIT_DONE and
        // CLIENT_RICHEIDTOR_CREATE. CLIENT_COMMON_RICHEDITOR is spelled differently. Each is
        // matched literally, so a caller must use the spelling of the specific key it targets.
        protocols.put( "CLIENT_RICHEIDTOR_EDIT_MENU",RichEditorEditMenuProtocol.class );
        protocols.put( "CLIENT_CHOOSE_IMAGE",ChooseImageHandler.class );
        protocols.put( "CLIENT_OPEN_COURSE_KNOWLEDGE",CourseKnowledgeProtocol.class );
        protocols.put( "CLIENT_CHANGE_OVERLAY_EVENT",ChangeOverlayEventAction.class );
        protocols.put( "CLIENT_RES_PUBLISH",ClientResPublishProtocol.class );
        // Recent-record and recent-use operations are split across several keys, each mapped to
        // its own class: CLIENT_GET_RECENT_RECORD, CLIENT_RECENT_RECORD_STATUS,
        // CLIENT_TOP_RECENT_RECORD, CLIENT_SYNC_RECENT_USE, CLIENT_OPEN_RECENT_USE,
        // CLIENT_RES_RECENTLY and CLIENT_DEL_RECENTLY. Changing one entry leaves lookups of the
        // others untouched.
        protocols.put( "CLIENT_GET_RECENT_RECORD",RecentRecordProtocol.class );
        protocols.put( "CLIENT_OPEN_USERINFO",OpenUserInfoProtocol.class );
        protocols.put( "CLIENT_SUBSCRIBE_RES",SubscribeResAction.class );
        protocols.put( "CLIENT_OPEN_ACTIVE_REPOSITORY",OpenActiveRepositoryHandler.class );
        protocols.put( "CLIENT_SNAPSHOT",Snapshot.class );
        protocols.put( "CLIENT_UNLOCK_SAFE_FILTER",UnlockSafeFilterAction.class );
        protocols.put( "CLIENT_EXIT_WEBAPP",ExitWebAppProtocol.class );
        protocols.put( "CLIENT_CHANGE_CODE",ChangeCode.class );
        protocols.put( "CLIENT_OPEN_BOOK_DETAIL",OpenBookDetailProtocol.class );
        protocols.put( "CLIENT_OPEN_ABOUTUSER_SUBRES",AboutUserSubresProtocol.class );
        protocols.put( "CLIENT_OPEN_CHAT",OpenChatProtocol.class );
        protocols.put( "CLIENT_TRIGGER_REPLY_INPUT",ReplyInputProtocol.class );
        protocols.put( "CLIENT_RICHEIDTOR_EDIT_DONE",RichEditorEditDoneProtocol.class );
        protocols.put( "CLIENT_OPEN_ABOUTUSER_FOCUS",OpenUserFocusProtocol.class );
        protocols.put( "CLIENT_SCREEN_RECORDER",ScreenRecorderExecutor.class );
        protocols.put( "CLIENT_SCREEN_LOCK",ScreenLockExecutor.class );
        protocols.put( "CLIENT_CHANGE_STATUS_BAR_COLOR",ChangeStatusBarColorProtocol.class );
        protocols.put( "CLIENT_SHOW_PETAL",ShowPetalProtocol.class );
        protocols.put( "CLIENT_FACE_COLLECTION",FaceCollectBridge.class );
        // COURSE_STOP_PROJECTOR here and CLIENT_STOP_PROJECTOR later map to two different classes,
        // CourseStopProjectorExecutor and StopProjectorExecutor. The same split holds for
        // COURSE_START_PROJECTOR versus CLIENT_BEGIN_PROJECTOR. Which executor a lookup returns
        // depends solely on which exact string the caller passes.
        protocols.put( "COURSE_STOP_PROJECTOR",CourseStopProjectorExecutor.class );
        protocols.put( "CLIENT_OPEN_NOTE_FOLDER",OpenNoteFolderProtocol.class );
        protocols.put( "CLIENT_ADDTO_GROUP",AddToGroupProtocol.class );
        protocols.put( "CLIENT_OPEN_EMAIL",MailOperationJsProtocalExecutor.class );
        protocols.put( "CLIENT_SYNC_RECENT_USE",SyncRecentUseAction.class );
        protocols.put( "CLIENT_SELECT_NOTE",SelectNoteProtocol.class );
        protocols.put( "CLIENT_GET_USER_GROUPS",GetUserGroupsProtocol.class );
        protocols.put( "CLIENT_SHOW_CUSTOM_KEYBOARD",ShowCustomKeyboard.class );
        protocols.put( "CLIENT_BEGIN_PROJECTOR",BeginProjectorExecutor.class );
        protocols.put( "CLIENT_SEND_AFFAIR",SendAffairProtocol.class );
        protocols.put( "CLIENT_OPEN_TOPIC_FOLDER",TopicFolderProtocol.class );
        protocols.put( "CLIENT_OPERATE_FRIEND",FriendOperateProtocol.class );
        protocols.put( "CLIENT_SETTING_CONFIG",SettingConfig.class );
        protocols.put( "CLIENT_USER_SUBSCRIBES",UserSubscribesProtocol.class );
        protocols.put( "CLIENT_VOLUME_CONTROL",VolumeControlProtocol.class );
        protocols.put( "CLIENT_TEACHER_OPEN_COMPLETE_PROCESS",TeacherCompleteProcessHandler.class );
        protocols.put( "CLIENT_SHOW_FLOAT_BALL",ShowFloatBallAction.class );
        protocols.put( "CLIENT_OPEN_ONEKEYOPERATION",OpenOneKeyOperationProtocol.class );
        protocols.put( "CLIENT_EXIT_ALL",ExitAllProtocol.class );
        protocols.put( "CLIENT_OPEN_GROUP_TASK",GroupTaskProtocol.class );
        protocols.put( "CLIENT_OPEN_MY_NOTE_LIST",OpenMyNoteListProtocol.class );
        protocols.put( "CLIENT_OPEN_WEBSOCKET",OpenWebsocketAction.class );
        protocols.put( "CLIENT_IMPORT_TO_COURSE",ImportToCourseAction.class );
        // CLIENT_CAN_PAY resolves to CanPay, and CLIENT_OPEN_PAY, a few lines below, resolves to
        // PayProtocol. The table keeps them as two unrelated entries, so registering or removing
        // one does not affect lookups of the other.
        protocols.put( "CLIENT_CAN_PAY",CanPay.class );
        protocols.put( "CLIENT_WRITE_NOTE_COMMON",WriteNoteProtocol.class );
        protocols.put( "CLIENT_SCREEN_CAST_STATUS",ScreenCastStatusExecutor.class );
        protocols.put( "CLIENT_GYROSCOPE_ROTATE_CHANGE",GyroscopeProtocol.class );
        protocols.put( "CLIENT_OPEN_AIASSISTANT",AiAssistantProtocol.class );
        protocols.put( "CLIENT_OPEN_PAY",PayProtocol.class );
        // This lookup succeeds only for the exact stored string CLIENT_LESSON_CHOOSECHPATER. A
        // caller passing any other spelling gets null from findImplClass.
        protocols.put( "CLIENT_LESSON_CHOOSECHPATER",ChapterChooser.class );
        protocols.put( "CLIENT_SELECT_GROUP",SelectGroupProtocol.class );
        protocols.put( "CLIENT_SHOW_MENU",ShowMenuProtocol.class );
        protocols.put( "CLIENT_COMMON_RICHEDITOR",RichEditorProtocol.class );
        protocols.put( "CLIENT_OPEN_LOG_LIST",LogListProtocol.class );
        protocols.put( "CLIENT_OPEN_HYNOTE",OpenHynoteProtocol.class );
        protocols.put( "CLIENT_OPEN_NOTE_DETAIL",OpenNoteDetailProtocol.class );
        protocols.put( "COURSE_START_PROJECTOR",CourseStartProjectorExecutor.class );
        protocols.put( "CLIENT_CLASSICAL_COURSE_DOWNLOADED",ClassicalCourseDownloadedAction.class );
        protocols.put( "CLIENT_OPEN_CLASSMANAGER",OpenClassManagerHandler.class );
        protocols.put( "CLIENT_CHOOSE_CONTACT",ChooseContact.class );
        protocols.put( "CLIENT_SEND_REDPACKET",RedPacketSendProtocol.class );
        protocols.put( "CLIENT_OPEN_REPORT_PAGE",GroupReportProtocol.class );
        protocols.put( "CLIENT_GET_ONLINELESSON_STATUS",GetOnlineLessonStatusAction.class );
        protocols.put( "CLIENT_AUDIO_CONTROL",AudioControlHandler.class );
        protocols.put( "CLIENT_RICHEIDTOR_CREATE",RichEditorCreateProtocol.class );
        protocols.put( "CLIENT_OPEN_NOTICE_BYID",OpenNoticeByIdProtocol.class );
        protocols.put( "CLIENT_OPEN_COURSE_CHAT",CourseChatProtocol.class );
        protocols.put( "CLIENT_OPEN_SEND_NOTICE",OpenSendNoticeProtocol.class );
        // CLINE_WIDH_LAKALA_BAND is matched character for character, including its CLINE_ start.
        // It is the only key mapped to LakalaBandAction, so it is the sole way to reach that class
        // through this table.
        protocols.put( "CLINE_WIDH_LAKALA_BAND",LakalaBandAction.class );
        protocols.put( "CLIENT_OPEN_CHOOSE_SEAT",ChooseSeatProtocol.class );
        protocols.put( "CLIENT_SCREEN_CAST_STATUS_CHANGED",ScreenCastStatusChangedExecutor.class );
        protocols.put( "CLIENT_DOWNLOAD_CLASSICAL_COURSE",DownloadClassicalCourseAction.class );
        protocols.put( "CLIENT_OPEN_MYRES",MyResProtocol.class );
        // Three face-related keys map to three separate bridge classes: CLIENT_FACE_COLLECTION to
        // FaceCollectBridge, CLIENT_FACE_REC here to LegacyFaceBridge, and
        // CLIENT_FACE_RECOGNITION_BLINK to FaceRecognitionBridge. CLIENT_FACE_REC is a whole key
        // of its own, not a prefix of the blink one.
        protocols.put( "CLIENT_FACE_REC",LegacyFaceBridge.class );
        protocols.put( "CLIENT_SPECIAL_EDIT",SpecialEditProtocol.class );
        protocols.put( "CLIENT_TRANSFER_INFO",TransferInfoAction.class );
        protocols.put( "CLIENT_OPEN_ABOUTUSER_SHARENOTES",ShareNotesProtocol.class );
        protocols.put( "CLIENT_WRITE_TEACH_PLAN",WriteTeachPlanProtocol.class );
        protocols.put( "CLIENT_BIND_XUEHAO",BindXuehao.class );
        protocols.put( "CLIENT_ADD_MEMBER",DeprecatedAddMember.class );
        protocols.put( "CLIENT_SHOW_RESOURCE_QR_CODE",ShowResourceQrCodeProtocol.class );
        protocols.put( "CLIENT_EDIT_IMAGE",EditImageProtocol.class );
        protocols.put( "CLIENT_ICLASS_OPT_LOG",IClassOptLogHandler.class );
        protocols.put( "CLIENT_SEGMENT_CONTROL",SegmentControlProtocol.class );
        protocols.put( "CLIENT_RES_SUBSCRIPTION_STATUS",ResSubscriptionStatusProtocol.class );
        protocols.put( "CLIENT_USER_LOCATION",LocationProtocol.class );
        protocols.put( "CLIENT_OPEN_URL",OpenUrlProtocol.class );
        protocols.put( "CLIENT_SHOW_MESSAGE",ShowMessage.class );
        protocols.put( "CLIENT_OPEN_ABOUTUSER_GROUPS",AboutUserGroupsProtocol.class );
        protocols.put( "CLIENT_GET_IMGROUP_PERSONS",GetImGroupPersonsProtocol.class );
        protocols.put( "CLIENT_FACE_RECOGNITION_BLINK",FaceRecognitionBridge.class );
        protocols.put( "CLIENT_CHOOSE_NEWCONTACT",ChooseNewContact.class );
        protocols.put( "CLIENT_PROXY_UPLOADFILE",ProxyUploadFileAction.class );
        protocols.put( "CLIENT_STOP_PROJECTOR",StopProjectorExecutor.class );
        protocols.put( "CLIENT_OPEN_ABOUTUSER_READTIME",OpenUserReadTimeProtocol.class );
        protocols.put( "CLIENT_OPEN_SEND_SUMMARY",OpenSendSummaryProtocol.class );
        // Values are typed Class<?>, so the compiler accepts any class here, including
        // AttachToolBar and CourseOptionPanel from a toolbar package. Nothing in this table checks
        // that a registered class fits what the caller expects. Any such check or cast lies with
        // the code that uses the result.
        protocols.put( "CLIENT_SELECT_OPTION_BAR",AttachToolBar.class );
        protocols.put( "CLIENT_VR_COMPONENT",VrComponent.class );
        protocols.put( "CLIENT_CHECK_URL_TYPE",ExamNoteBridge.class );
        protocols.put( "CLIENT_COURSE_OPTION_PANEL",CourseOptionPanel.class );
        protocols.put( "CLIENT_VOICE_LIVE_CHECK",VoiceLiveCheck.class );
        protocols.put( "CLIENT_CREATE_COURSE",CreateCourseAction.class );
        protocols.put( "CLIENT_READ_BOOK",ReadBookProtocol.class );
        protocols.put( "CLIENT_WRITE_READNOTE",ReadNoteProtocol.class );
        protocols.put( "CLIENT_SENSOR_VIBRATOR",VibratorHandler.class );
        protocols.put( "CLIENT_SAVE_CLOUD",CloudSaveProtocol.class );
        protocols.put( "CLIENT_REFRESH_CERTIFY_STATUS",RefreshCertifyStatusProtocol.class );
        protocols.put( "CLIENT_OPEN_ATTACHMENT",OpenAttachmentProtocol.class );
        protocols.put( "CLIENT_OPEN_SUBS",SubsProtocol.class );
        protocols.put( "CLIENT_GET_USERINFO",GetUserInfoProtocol.class );
        // CLIENT_STU_CURRICULUM_DETAIL and CLIENT_TEA_CURRICULUM_DETAIL point to separate classes,
        // and CLIENT_OPEN_CURRICULUM to a third. The table has no notion of user role, so choosing
        // between them is up to whoever sends the name.
        protocols.put( "CLIENT_STU_CURRICULUM_DETAIL",StuCurriculumDetailProtocol.class );
        protocols.put( "CLIENT_OPEN_NOTE_FOLDER_BYTYPE",NoteFolderByTypeProtocol.class );
        protocols.put( "CLIENT_VOICE_INPUT",VoiceInputProtocol.class );
        protocols.put( "CLIENT_OPEN_CLOUD_DISK",OpenDalneTiaProtocol.class );
        protocols.put( "CLIENT_SCREEN_CAST_CONTROL",ScreenCastControlExecutor.class );
        protocols.put( "CLIENT_DEVICE_ID",DeviceIdProtocol.class );
        protocols.put( "CLIENT_TEA_CURRICULUM_DETAIL",TeaCurriculumDetailProtocol.class );
        protocols.put( "CLIENT_OPEN_FLOAT",ClientOpenFloatProtocol.class );
        protocols.put( "CLIENT_SHOW_CUSTOMER_DIALOG",ClassInviteDialog.class );
        protocols.put( "CLIENT_OPEN_CHATROOM",OpenChatRoomProtocol.class );
        protocols.put( "CLIENT_RES_BOOKMARK",BookmarkProtocol.class );
        protocols.put( "CLIENT_VOICE_LIVE_CONTROL",VoiceLiveControlAction.class );
        protocols.put( "CLIENT_OPEN_RECENT_USE",RecentUseProtocol.class );
        protocols.put( "CLIENT_RES_RECENTLY",RecentlyResProtocol.class );
        protocols.put( "CLIENT_OPEN_GROUPRES",GroupResProtocol.class );
        protocols.put( "CLIENT_CUSTOM_LEFTBTN",CustomLeftButtonProtocol.class );
        protocols.put( "CLIENT_OPEN_DETAIL_SUMMARY",OpenDetailSummaryProtocol.class );
        protocols.put( "CLIENT_DOWNLOAD_SUBJECT",DownloadSubjectHandler.class );
        // AppConfig, from app.core, is registered like any handler. It becomes reachable by name
        // through findImplClass, but its static initializer still does not run until something
        // initializes it.
        protocols.put( "CLIENT_APP_CONFIG",AppConfig.class );
        protocols.put( "CLIENT_OPEN_CONTACTSDEPARTMENT",OpenContactsDepartmentProtocol.class );
        protocols.put( "CLIENT_GOTO_HOME_TAB",DeprecatedHomeTabProtocol.class );
        protocols.put( "CLIENT_VOICE_RECORD",VoiceRecordAction.class );
        protocols.put( "CLIENT_WEB_PPTLIFECYCLE",PptLifecycle.class );
        protocols.put( "CLIENT_JOIN_AV_MEETING",JoinAvMeetingAction.class );
        protocols.put( "CLIENT_SELECT_CHAT",SelectChatProtocol.class );
        protocols.put( "CLIENT_IM_ADD_PERSON_TO_GROUP",AddPersonToGroupProtocol.class );
        // This is the last put in the block. The JVM runs this initializer once, under its
        // class-initialization lock, before any static use of the class completes, so readers see
        // every entry put here. A handler class that is missing at run time makes this block
        // throw. ProtocolTable_Impl then becomes unusable as a whole, rather than losing just that
        // key.
        protocols.put( "CLIENT_OPEN_SEARCH_UNIVERSAL",UniversalSearchProtocol.class );
    }
    /**
     * Returns the live static map, not a copy. Callers that add, remove or replace entries change
     * what findImplClass returns for everyone. Such changes are not synchronized with
     * concurrent readers.
     */
    @Override
    public HashMap<java.lang.String,java.lang.Class<?>> getImplClasses() { return protocols; }
    /**
     * findImplClass is a single HashMap.get. It returns the registered Class for an exact,
     * case-sensitive match and null otherwise. For example, CLIENT_LOGIN yields
     * LoginProtocol.class, while client_login yields null, and a null name also yields null
     * because the static block puts no null key. It neither creates nor caches anything, so
     * callers must handle the null result themselves.
     */
    @Override
    public Class<?> findImplClass( String name ) { return protocols.get( name ); }
}
