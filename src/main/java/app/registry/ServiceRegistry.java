/*
 * Holds one process-wide instance of each service interface in public static fields, so other code
 * can look up a collaborator without having it passed in. A service can be set through a named
 * setter, a setSlot method or a direct write to the field, and all of these replace the same
 * field, so the last write wins. Getters return the interface's DEFAULT when the field is null;
 * some getters store that DEFAULT into the field and others only return it. The later sections add
 * fields for concrete bridge classes, which have no fallback, and alias getters that read one
 * shared field under several names.
 */
package app.registry;

import app.bridge.api.ActivityNavigator;
import app.bridge.api.AppService;
import app.bridge.api.AttachmentManager;
import app.bridge.api.AttachmentProvider;
import app.bridge.api.ChatNavigator;
import app.bridge.api.ContactSelector;
import app.bridge.api.ContextLifecycleCallback;
import app.bridge.api.ContextNavigator;
import app.bridge.api.EditorController;
import app.bridge.api.FileUploader;
import app.bridge.api.FlowerDialogManager;
import app.bridge.api.FragmentLauncher;
import app.bridge.api.KeyValueStore;
import app.bridge.api.LayoutParamsProvider;
import app.bridge.api.LiveController;
import app.bridge.api.NoteImageHandler;
import app.bridge.api.PlaybackStateProvider;
import app.bridge.api.ResourceConverter;
import app.bridge.api.VideoNavigator;
import app.bridge.api.ViewNavigator;
import app.bridge.api.VoicePlayer;
import app.bridge.api.AttachmentService;
import app.bridge.api.UploadBridge;
import app.bridge.api.CallStatus;
import app.bridge.api.ChatService;
import app.bridge.api.ContactRouter;
import app.bridge.api.CourseRouter;
import app.bridge.api.MediaService;
import app.bridge.api.NoteService;
import app.bridge.api.PageOpener;
import app.bridge.api.RecordWindow;
import app.bridge.api.WebRouter;
import app.bridge.impl.RecordServiceController;
import app.bridge.impl.VoiceNoteHelper;
import app.study.api.bridge.impl.ContactBridgeImpl;
import app.study.api.bridge.impl.ScheduleBridgeImpl;
import app.study.api.bridge.impl.SearchBridgeImpl;
import app.study.api.bridge.impl.ShareBridgeImpl;
import app.study.api.bridge.impl.StorageBridgeImpl;

/**
 * Every member is static and nothing is created per instance, so there is one set of services for
 * each loaded copy of the class, and every caller sees the same values.
 */
public class ServiceRegistry {

    /**
     * Each field starts as null and is public, so a direct assignment such as
     * ServiceRegistry.appService = x does the same as calling setAppService(x). Reading the field
     * directly skips the DEFAULT fallback, so it can give null where the getter would not.
     */
    public static AppService appService;
    public static ActivityNavigator activityNavigator;
    public static KeyValueStore keyValueStore;
    public static ContactSelector contactSelector;
    public static NoteImageHandler noteImageHandler;
    public static FileUploader fileUploader;
    public static PlaybackStateProvider playbackStateProvider;
    public static ChatNavigator chatNavigator;
    public static AttachmentProvider attachmentProvider;
    public static FlowerDialogManager flowerDialogManager;
    public static ViewNavigator viewNavigator;
    public static ResourceConverter resourceConverter;
    public static LiveController liveController;
    public static ContextNavigator contextNavigator;
    public static EditorController editorController;
    public static ContextLifecycleCallback contextLifecycleCallback;
    public static AttachmentManager attachmentManager;
    public static VideoNavigator videoNavigator;
    public static FragmentLauncher fragmentLauncher;
    public static LayoutParamsProvider layoutParamsProvider;
    public static VoicePlayer voicePlayer;

    /**
     * Lazy style: the first call with the field null writes AppService.DEFAULT into the field and
     * returns it. After that the field is no longer null, so a direct read of appService also sees
     * DEFAULT until setAppService replaces it. If setAppService(null) is called later, the next
     * call here stores DEFAULT again.
     */
    public static AppService getAppService() {
        if (ServiceRegistry.appService == null) {
            ServiceRegistry.appService = AppService.DEFAULT;
        }
        return ServiceRegistry.appService;
    }

    /**
     * Non-storing style: a null field gives FragmentLauncher.DEFAULT on every call, but the field
     * itself stays null. A later setFragmentLauncher or setSlotN is picked up on the next call,
     * and so is a later call to either method with null.
     */
    public static FragmentLauncher getFragmentLauncher() {    return fragmentLauncher == null ? FragmentLauncher.DEFAULT: fragmentLauncher; }

    /**
     * setContactSelector and setSlotA both write the same contactSelector field, so whichever runs
     * last decides what this returns.
     */
    public static ContactSelector getContactSelector() {
        if (ServiceRegistry.contactSelector == null) {
            ServiceRegistry.contactSelector = ContactSelector.DEFAULT;
        }
        return ServiceRegistry.contactSelector;
    }

    /**
     * Does not store the default, so the attachmentManager field stays null until
     * setAttachmentManager assigns it.
     */
    public static AttachmentManager getAttachmentManager() {
        return attachmentManager == null ? AttachmentManager.DEFAULT : attachmentManager;
    }

    /**
     * Returns ActivityNavigator.DEFAULT only while the field is null. Any instance set later
     * replaces it on the next call.
     */
    public static ActivityNavigator getActivityNavigator() {
        return activityNavigator == null ? ActivityNavigator.DEFAULT : activityNavigator;
    }

    /**
     * Uses the same storing pattern as getAppService. A call made before any setter runs leaves
     * DEFAULT in the field, and it stays there until setFlowerDialogManager is called.
     */
    public static FlowerDialogManager getFlowerDialogManager() {
        if (ServiceRegistry.flowerDialogManager == null) {
            ServiceRegistry.flowerDialogManager = FlowerDialogManager.DEFAULT;
        }
        return ServiceRegistry.flowerDialogManager;
    }

    /**
     * Uses the storing pattern. A setKeyValueStore call made after this has already run still
     * replaces the stored DEFAULT, because the setter assigns the field unconditionally.
     */
    public static KeyValueStore getKeyValueStore() {
        if (ServiceRegistry.keyValueStore == null) {
            ServiceRegistry.keyValueStore = KeyValueStore.DEFAULT;
        }
        return ServiceRegistry.keyValueStore;
    }

    /**
     * setSlotD writes this same field, and getSlotD delegates here, so both slot methods and the
     * named methods act on one attachmentProvider value.
     */
    public static AttachmentProvider getAttachmentProvider() {
        if (ServiceRegistry.attachmentProvider == null) {
            ServiceRegistry.attachmentProvider = AttachmentProvider.DEFAULT;
        }
        return ServiceRegistry.attachmentProvider;
    }

    public static FileUploader getFileUploader() {
        if (ServiceRegistry.fileUploader == null) {
            ServiceRegistry.fileUploader = FileUploader.DEFAULT;
        }
        return ServiceRegistry.fileUploader;
    }

    /**
     * Shares its field with setSlotB. The stored DEFAULT is replaced by whichever of the two
     * setters runs next.
     */
    public static ChatNavigator getChatNavigator() {
        if (ServiceRegistry.chatNavigator == null) {
            ServiceRegistry.chatNavigator = ChatNavigator.DEFAULT;
        }
        return ServiceRegistry.chatNavigator;
    }

    /**
     * Non-storing. setSlotO and setViewNavigator both feed this one field.
     */
    public static ViewNavigator getViewNavigator() {
        return viewNavigator == null ? ViewNavigator.DEFAULT : viewNavigator;
    }

    // Initializes the note image handler to DEFAULT if unset, then returns it
    public static NoteImageHandler getNoteImageHandler() {
        if (ServiceRegistry.noteImageHandler == null) {
            ServiceRegistry.noteImageHandler = NoteImageHandler.DEFAULT;
        }
        return ServiceRegistry.noteImageHandler;
    }

    /**
     * Non-storing. setSlotK and setLiveController both assign liveController.
     */
    public static LiveController getLiveController() {
        return liveController == null ? LiveController.DEFAULT : liveController;
    }

    /**
     * Storing pattern, shared with setSlotG.
     */
    public static EditorController getEditorController() {
        if (ServiceRegistry.editorController == null) {
            ServiceRegistry.editorController = EditorController.DEFAULT;
        }
        return ServiceRegistry.editorController;
    }

    public static ContextLifecycleCallback getContextLifecycleCallback() {
        if (ServiceRegistry.contextLifecycleCallback == null) {
            ServiceRegistry.contextLifecycleCallback = ContextLifecycleCallback.DEFAULT;
        }
        return ServiceRegistry.contextLifecycleCallback;
    }

    /**
     * Storing pattern. setSlotR and setPlaybackStateProvider write the same field.
     */
    public static PlaybackStateProvider getPlaybackStateProvider() {
        if (ServiceRegistry.playbackStateProvider == null) {
            ServiceRegistry.playbackStateProvider = PlaybackStateProvider.DEFAULT;
        }
        return ServiceRegistry.playbackStateProvider;
    }

    /**
     * Storing pattern. setSlotF also writes resourceConverter.
     */
    public static ResourceConverter getResourceConverter() {
        if (ServiceRegistry.resourceConverter == null) {
            ServiceRegistry.resourceConverter = ResourceConverter.DEFAULT;
        }
        return ServiceRegistry.resourceConverter;
    }

    /**
     * Storing pattern. setSlotC also writes contextNavigator.
     */
    public static ContextNavigator getContextNavigator() {
        if (ServiceRegistry.contextNavigator == null) {
            ServiceRegistry.contextNavigator = ContextNavigator.DEFAULT;
        }
        return ServiceRegistry.contextNavigator;
    }

    /**
     * Non-storing. setSlotAudio and setVoicePlayer both assign voicePlayer.
     */
    public static VoicePlayer getVoicePlayer() {
        return voicePlayer == null ? VoicePlayer.DEFAULT : voicePlayer;
    }

    /**
     * Non-storing, and getSlotL delegates here, so both names return the same value.
     */
    public static VideoNavigator getVideoNavigator() {
        return videoNavigator == null ? VideoNavigator.DEFAULT : videoNavigator;
    }

    /**
     * Storing pattern, and setSlotH shares the field.
     */
    public static LayoutParamsProvider getLayoutParamsProvider() {
        if (ServiceRegistry.layoutParamsProvider == null) {
            ServiceRegistry.layoutParamsProvider = LayoutParamsProvider.DEFAULT;
        }
        // The unqualified name refers to the same static field that was just assigned, so this
        // never returns null.
        return layoutParamsProvider;
    }

    /**
     * Setters assign without checking the value. Passing null does not leave a null service,
     * because the matching getter falls back to DEFAULT on its next call. Passing a new instance
     * replaces any DEFAULT that a storing getter put there earlier.
     */
    public static void setKeyValueStore(KeyValueStore keyValueStore) {
        ServiceRegistry.keyValueStore = keyValueStore;
    }

    public static void setContactSelector(ContactSelector contactSelector) {
        ServiceRegistry.contactSelector = contactSelector;
    }

    public static void setPlaybackStateProvider(PlaybackStateProvider playbackStateProvider) {
        ServiceRegistry.playbackStateProvider = playbackStateProvider;
    }

    /**
     * The parameter is named iApp but is the AppService that getAppService returns from now on.
     */
    public static void setAppService(AppService iApp) {
        ServiceRegistry.appService = iApp;
    }

    public static void setChatNavigator(ChatNavigator chatNavigator) {
        ServiceRegistry.chatNavigator = chatNavigator;
    }

    public static void setContextNavigator(ContextNavigator contextNavigator) {
        ServiceRegistry.contextNavigator = contextNavigator;
    }

    public static void setAttachmentProvider(AttachmentProvider attachmentProvider) {
        ServiceRegistry.attachmentProvider = attachmentProvider;
    }

    public static void setFlowerDialogManager(FlowerDialogManager flowerDialogManager) {
        ServiceRegistry.flowerDialogManager = flowerDialogManager;
    }

    public static void setResourceConverter(ResourceConverter resourceConverter) {
        ServiceRegistry.resourceConverter = resourceConverter;
    }

    public static void setEditorController(EditorController editorController) {
        ServiceRegistry.editorController = editorController;
    }

    public static void setLayoutParamsProvider(LayoutParamsProvider layoutParamsProvider) {
        ServiceRegistry.layoutParamsProvider = layoutParamsProvider;
    }

    public static void setAttachmentManager(AttachmentManager attachmentManager) {
        ServiceRegistry.attachmentManager = attachmentManager;
    }

    public static void setVideoNavigator(VideoNavigator videoNavigator) {
        ServiceRegistry.videoNavigator = videoNavigator;
    }

    /**
     * The parameter is named navigator, but it is stored as the liveController that
     * getLiveController and setSlotK use.
     */
    public static void setLiveController(LiveController navigator) {
        ServiceRegistry.liveController = navigator;
    }

    public static void setVoicePlayer(VoicePlayer voicePlayer) {
        ServiceRegistry.voicePlayer = voicePlayer;
    }

    public static void setActivityNavigator(ActivityNavigator activityNavigator) {
        ServiceRegistry.activityNavigator = activityNavigator;
    }

    public static void setFragmentLauncher(FragmentLauncher fragmentLauncher) {
        ServiceRegistry.fragmentLauncher = fragmentLauncher;
    }

    public static void setViewNavigator(ViewNavigator viewNavigator) {
        ServiceRegistry.viewNavigator = viewNavigator;
    }

    public static void setFileUploader(FileUploader fileUploader) {
        ServiceRegistry.fileUploader = fileUploader;
    }

    public static void setContextLifecycleCallback(ContextLifecycleCallback contextLifecycleCallback) {
        ServiceRegistry.contextLifecycleCallback = contextLifecycleCallback;
    }

    public static void setNoteImageHandler(NoteImageHandler noteImageHandler) {
        ServiceRegistry.noteImageHandler = noteImageHandler;
    }



    // region The bridges that the app registers at start, by slot (see AppStartup.initPlugins)

    public static ContactBridgeImpl contactBridge;
    /**
     * Unlike the interface fields above, these concrete bridge fields have no DEFAULT. They stay
     * null until their setSlot method or a direct assignment runs.
     */
    public static StorageBridgeImpl storageBridge;
    public static SearchBridgeImpl searchBridge;
    public static ScheduleBridgeImpl scheduleBridge;
    public static ShareBridgeImpl shareBridge;
    public static VoiceNoteHelper voiceNoteHelper;
    public static RecordServiceController recordServiceController;

    /**
     * Each setSlot method that takes a service interface writes the same field as that interface's
     * named setter. For example, setSlotA(x) followed by setContactSelector(y) leaves y in
     * contactSelector.
     */
    public static void setSlotA(ContactSelector value) {
        contactSelector = value;
    }

    public static void setSlotB(ChatNavigator value) {
        chatNavigator = value;
    }

    public static void setSlotC(ContextNavigator value) {
        contextNavigator = value;
    }

    public static void setSlotD(AttachmentProvider value) {
        attachmentProvider = value;
    }

    /**
     * Delegates to getAttachmentProvider, so a call while the field is null stores
     * AttachmentProvider.DEFAULT into the field as a side effect.
     */
    public static AttachmentProvider getSlotD() {
        return getAttachmentProvider();
    }

    /**
     * Only assigns contactBridge. No method in the class reads it back, so callers use the public
     * field.
     */
    public static void setSlotE(ContactBridgeImpl value) {
        contactBridge = value;
    }

    public static void setSlotF(ResourceConverter value) {
        resourceConverter = value;
    }

    public static void setSlotG(EditorController value) {
        editorController = value;
    }

    public static void setSlotH(LayoutParamsProvider value) {
        layoutParamsProvider = value;
    }

    public static void setSlotI(StorageBridgeImpl value) {
        storageBridge = value;
    }

    /**
     * Returns the field as it is, with no fallback, so this is null until setSlotI or a direct
     * write has run.
     */
    public static StorageBridgeImpl getSlotI() {
        return storageBridge;
    }

    public static void setSlotK(LiveController value) {
        liveController = value;
    }

    public static void setSlotL(VideoNavigator value) {
        videoNavigator = value;
    }

    /**
     * Delegates to the non-storing getVideoNavigator, so the field stays null and the result may
     * be VideoNavigator.DEFAULT.
     */
    public static VideoNavigator getSlotL() {
        return getVideoNavigator();
    }

    /**
     * Writes voicePlayer, the same field as setVoicePlayer.
     */
    public static void setSlotAudio(VoicePlayer value) {
        voicePlayer = value;
    }

    public static void setSlotM(SearchBridgeImpl value) {
        searchBridge = value;
    }

    public static void setSlotN(FragmentLauncher value) {
        fragmentLauncher = value;
    }

    /**
     * Goes through getFragmentLauncher, so it returns FragmentLauncher.DEFAULT instead of null.
     */
    public static FragmentLauncher getSlotN() {
        return getFragmentLauncher();
    }

    public static void setSlotO(ViewNavigator value) {
        viewNavigator = value;
    }

    public static void setSlotP(ScheduleBridgeImpl value) {
        scheduleBridge = value;
    }

    /**
     * recordServiceController is only ever assigned here. It has no getter and no fallback.
     */
    public static void setSlotQ(RecordServiceController value) {
        recordServiceController = value;
    }

    public static void setSlotR(PlaybackStateProvider value) {
        playbackStateProvider = value;
    }

    public static void setSlotS(ShareBridgeImpl value) {
        shareBridge = value;
    }

    /**
     * voiceNoteHelper is likewise only assigned here and read through the public field.
     */
    public static void setSlotT(VoiceNoteHelper value) {
        voiceNoteHelper = value;
    }

    public static void setSlotU(NoteImageHandler value) {
        noteImageHandler = value;
    }

    // endregion

    // region Slots the editors, contact pickers and the record window call under several names (one field each;
    // the names that mean the same service share it). Registered in AppStartup.initPlugins.

    public static WebRouter webRouter;
    /**
     * imagePreview and mediaChooser have the same type but are separate fields. Setting one does
     * not affect the other, and each falls back to PageOpener.DEFAULT on its own.
     */
    public static PageOpener imagePreview;
    public static PageOpener mediaChooser;
    public static CourseRouter courseRouter;
    public static AttachmentService attachmentService;
    public static UploadBridge uploadBridge;
    public static MediaService mediaService;
    public static CallStatus callStatus;
    public static RecordWindow recordWindow;
    public static ContactRouter contactRouter;
    public static ChatService chatService;
    public static NoteService noteService;

    /**
     * getWebRouter, getSlotJ and webViewer all read the one webRouter field with the same null
     * check, so they always agree.
     */
    public static WebRouter getWebRouter() {
        return webRouter == null ? WebRouter.DEFAULT : webRouter;
    }

    public static WebRouter getSlotJ() {
        return webRouter == null ? WebRouter.DEFAULT : webRouter;
    }

    public static WebRouter webViewer() {
        return webRouter == null ? WebRouter.DEFAULT : webRouter;
    }

    /**
     * The only setter for webRouter. Assigning here changes the result of all three getters above.
     */
    public static void setSlotJ(WebRouter value) {
        webRouter = value;
    }

    /**
     * Java keeps fields and methods in separate namespaces, so this method can share its name with
     * the imagePreview field it reads.
     */
    public static PageOpener imagePreview() {
        return imagePreview == null ? PageOpener.DEFAULT : imagePreview;
    }

    public static void setImagePreview(PageOpener value) {
        imagePreview = value;
    }

    /**
     * Same null-to-DEFAULT pattern as imagePreview(), but it reads the mediaChooser field.
     */
    public static PageOpener mediaChooser() {
        return mediaChooser == null ? PageOpener.DEFAULT : mediaChooser;
    }

    public static void setMediaChooser(PageOpener value) {
        mediaChooser = value;
    }

    /**
     * getCourseRouter, getResourceRouter, getCourseActivityRouter and getCourseService all return
     * the one courseRouter value, or CourseRouter.DEFAULT when it is null.
     */
    public static CourseRouter getCourseRouter() {
        return courseRouter == null ? CourseRouter.DEFAULT : courseRouter;
    }

    public static CourseRouter getResourceRouter() {
        return courseRouter == null ? CourseRouter.DEFAULT : courseRouter;
    }

    public static CourseRouter getCourseActivityRouter() {
        return courseRouter == null ? CourseRouter.DEFAULT : courseRouter;
    }

    public static CourseRouter getCourseService() {
        return courseRouter == null ? CourseRouter.DEFAULT : courseRouter;
    }

    /**
     * One assignment here changes what all four course getters return.
     */
    public static void setCourseRouter(CourseRouter value) {
        courseRouter = value;
    }

    /**
     * All six getters from here to getVoiceService, including topics and dalneTia, read
     * attachmentService and fall back to AttachmentService.DEFAULT. Setting it once is enough for
     * every one of these names.
     */
    public static AttachmentService getAttachmentService() {
        return attachmentService == null ? AttachmentService.DEFAULT : attachmentService;
    }

    public static AttachmentService getAttachmentConverter() {
        return attachmentService == null ? AttachmentService.DEFAULT : attachmentService;
    }

    public static AttachmentService attachmentConverter() {
        return attachmentService == null ? AttachmentService.DEFAULT : attachmentService;
    }

    public static AttachmentService topics() {
        return attachmentService == null ? AttachmentService.DEFAULT : attachmentService;
    }

    public static AttachmentService dalneTia() {
        return attachmentService == null ? AttachmentService.DEFAULT : attachmentService;
    }

    public static AttachmentService getVoiceService() {
        return attachmentService == null ? AttachmentService.DEFAULT : attachmentService;
    }

    /**
     * The only setter for attachmentService. A null argument makes all six aliases return DEFAULT
     * again.
     */
    public static void setAttachmentService(AttachmentService value) {
        attachmentService = value;
    }

    /**
     * getUploadManager, getAttachmentRouter, getCloudUploader and getDownloadService all return
     * the single uploadBridge, with UploadBridge.DEFAULT as the fallback.
     */
    public static UploadBridge getUploadManager() {
        return uploadBridge == null ? UploadBridge.DEFAULT : uploadBridge;
    }

    public static UploadBridge getAttachmentRouter() {
        return uploadBridge == null ? UploadBridge.DEFAULT : uploadBridge;
    }

    public static UploadBridge getCloudUploader() {
        return uploadBridge == null ? UploadBridge.DEFAULT : uploadBridge;
    }

    public static UploadBridge getDownloadService() {
        return uploadBridge == null ? UploadBridge.DEFAULT : uploadBridge;
    }

    public static void setUploadBridge(UploadBridge value) {
        uploadBridge = value;
    }

    /**
     * getMediaService, getAudioPlayer and getAudioRouter share mediaService. The voicePlayer field
     * set through setVoicePlayer is separate and does not affect these.
     */
    public static MediaService getMediaService() {
        return mediaService == null ? MediaService.DEFAULT : mediaService;
    }

    public static MediaService getAudioPlayer() {
        return mediaService == null ? MediaService.DEFAULT : mediaService;
    }

    public static MediaService getAudioRouter() {
        return mediaService == null ? MediaService.DEFAULT : mediaService;
    }

    public static void setMediaService(MediaService value) {
        mediaService = value;
    }

    /**
     * The seven getters from here to getLiveService all read callStatus. The liveController field
     * used by getLiveController is separate, so setLiveController does not change getLiveRouter or
     * getLiveService.
     */
    public static CallStatus getCallStatus() {
        return callStatus == null ? CallStatus.DEFAULT : callStatus;
    }

    public static CallStatus getCallManager() {
        return callStatus == null ? CallStatus.DEFAULT : callStatus;
    }

    public static CallStatus getCallService() {
        return callStatus == null ? CallStatus.DEFAULT : callStatus;
    }

    public static CallStatus getVoiceCallService() {
        return callStatus == null ? CallStatus.DEFAULT : callStatus;
    }

    public static CallStatus getVoiceRouter() {
        return callStatus == null ? CallStatus.DEFAULT : callStatus;
    }

    public static CallStatus getLiveRouter() {
        return callStatus == null ? CallStatus.DEFAULT : callStatus;
    }

    public static CallStatus getLiveService() {
        return callStatus == null ? CallStatus.DEFAULT : callStatus;
    }

    /**
     * A single assignment updates all seven call-status aliases at once.
     */
    public static void setCallStatus(CallStatus value) {
        callStatus = value;
    }

    /**
     * getRecordStateWatcher, getWindowRouter, getFloatWindowProvider and getRecordPageLauncher
     * share recordWindow, which setRecordWindow assigns.
     */
    public static RecordWindow getRecordStateWatcher() {
        return recordWindow == null ? RecordWindow.DEFAULT : recordWindow;
    }

    public static RecordWindow getWindowRouter() {
        return recordWindow == null ? RecordWindow.DEFAULT : recordWindow;
    }

    public static RecordWindow getFloatWindowProvider() {
        return recordWindow == null ? RecordWindow.DEFAULT : recordWindow;
    }

    public static RecordWindow getRecordPageLauncher() {
        return recordWindow == null ? RecordWindow.DEFAULT : recordWindow;
    }

    public static void setRecordWindow(RecordWindow value) {
        recordWindow = value;
    }

    /**
     * The ten getters from here to getGroupService, including getFlowerService and inviteService,
     * all return contactRouter or ContactRouter.DEFAULT. getFlowerService is separate from
     * getFlowerDialogManager and the contactSelector field.
     */
    public static ContactRouter getUserService() {
        return contactRouter == null ? ContactRouter.DEFAULT : contactRouter;
    }

    public static ContactRouter userService() {
        return contactRouter == null ? ContactRouter.DEFAULT : contactRouter;
    }

    public static ContactRouter getUserProfileService() {
        return contactRouter == null ? ContactRouter.DEFAULT : contactRouter;
    }

    public static ContactRouter getPersonActionService() {
        return contactRouter == null ? ContactRouter.DEFAULT : contactRouter;
    }

    public static ContactRouter getMemberActionService() {
        return contactRouter == null ? ContactRouter.DEFAULT : contactRouter;
    }

    public static ContactRouter inviteService() {
        return contactRouter == null ? ContactRouter.DEFAULT : contactRouter;
    }

    public static ContactRouter getDeptService() {
        return contactRouter == null ? ContactRouter.DEFAULT : contactRouter;
    }

    public static ContactRouter getFlowerService() {
        return contactRouter == null ? ContactRouter.DEFAULT : contactRouter;
    }

    public static ContactRouter getGroupMemberLauncher() {
        return contactRouter == null ? ContactRouter.DEFAULT : contactRouter;
    }

    public static ContactRouter getGroupService() {
        return contactRouter == null ? ContactRouter.DEFAULT : contactRouter;
    }

    /**
     * The only setter for contactRouter, so this one call decides the result of all ten contact
     * aliases.
     */
    public static void setContactRouter(ContactRouter value) {
        contactRouter = value;
    }

    /**
     * getChatService, getMessageService and getChatGroupService share chatService. The
     * chatNavigator field behind getChatNavigator is separate.
     */
    public static ChatService getChatService() {
        return chatService == null ? ChatService.DEFAULT : chatService;
    }

    public static ChatService getMessageService() {
        return chatService == null ? ChatService.DEFAULT : chatService;
    }

    public static ChatService getChatGroupService() {
        return chatService == null ? ChatService.DEFAULT : chatService;
    }

    public static void setChatService(ChatService value) {
        chatService = value;
    }

    /**
     * getNoteService, getNoteRouter and getRoleService all return the one noteService value.
     * noteImageHandler is separate and is set through setNoteImageHandler or setSlotU.
     */
    public static NoteService getNoteService() {
        return noteService == null ? NoteService.DEFAULT : noteService;
    }

    public static NoteService getNoteRouter() {
        return noteService == null ? NoteService.DEFAULT : noteService;
    }

    public static NoteService getRoleService() {
        return noteService == null ? NoteService.DEFAULT : noteService;
    }

    /**
     * The only setter for noteService. Assigning null makes the three note aliases return
     * NoteService.DEFAULT again.
     */
    public static void setNoteService(NoteService value) {
        noteService = value;
    }

    // endregion
}
