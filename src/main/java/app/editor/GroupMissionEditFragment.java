/*
 * Runs a group-mission editor on top of HtmlEditorFragment. onAttach reads the launch arguments
 * and writes a WebViewerParams for the editor page back into them. onActivityCreated then sets the
 * action text and, depending on from and mode, loads an existing mission or schedules forwarded
 * attachments into the editor. A loaded mission reaches the page through finishIfNotFinishing,
 * which writes only once pageFinished is set, so whichever of the detail request and onPageLoaded
 * finishes last fills the title and body. When parseIntQuery receives the body, from 0, 2 and 3
 * post a form to a web page opened for result, and other from values save directly through
 * MissionRepository2, where a success may relay returned attachments to a chat before finishing
 * with RESULT_OK.
 */
package app.editor;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.webkit.WebView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Card;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.libhtmleditor.bean.CloudInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.misavio.GroupActiveData;
import com.elnoren.mobile.misavio.MissionTask;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.core.util.KeyboardUtils;
import app.misavio.settings.ApiUrls;
import app.network.Resource2;
import app.video.upload.ChatCmdHandler;
import app.video.upload.ChatMessageSender;
import api.response.MissionRepository2;
import app.misavio.ServerUrls;
import json.JsonParser;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 富文本编辑器
public class GroupMissionEditFragment extends HtmlEditorFragment {

    /**
     * Values for mode, read from the "mode" argument in onAttach. MODE_CLONE has no branch of its
     * own and only reaches the empty-puid case in openWebEditor.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_STUDENT = 1;
    public static final int MODE_CLONE = 2;
    public static final int MODE_FORWARD = 3; //转发任务
    public int mode;
    //安卓编辑布置任务标题和内容
    public static final int REQUEST_VIEWER = 34928;
    /**
     * Attached to the title field in onActivityCreated. Every edit re-enables submit. The toast
     * appears once the trimmed title reaches 200 characters, which with the 200-character
     * LengthFilter means the field is full. For example, typing the 200th character shows it,
     * while 199 characters do not.
     */
    public TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String title = s.toString().trim();
            if (!StringUtils3.isBlank(title)) {
                if (title.length() >= 200) {
                    ToastUtils2.showShortToast(getActivity(), "标题字数不能超过200字");
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            setSubmitEnabled(true);
        }
    };
    /**
     * classId and courseId2 start from the "classId" and "courseId" arguments. In student mode
     * openWebEditor replaces them with the loaded mission's values before posting.
     */
    public String classId;
    public String courseId2;
    /**
     * Stays empty unless onAttach reads "aid" (from 1, or student mode). saveGroupMission omits it
     * when empty, but openWebEditor always posts it.
     */
    public String activeId = "";
    /**
     * Version of the loaded mission, set by loadEditorData and sent by saveGroupMission only when
     * non-empty.
     */
    public String editVersion;
    /**
     * Read only when from is 1. It is sent as groupId by saveGroupMission and as stuId by
     * saveStudentMission, and it is the group id passed to fetchGroupActive.
     */
    public String stuId;
    /**
     * Launch source from the "from" argument. 0, 2 and 3 take the web-form path; every other value
     * takes the direct-save path.
     */
    public int from;

    /**
     * Editor configuration, written in several places. showAttachPicker sets a fixed string in
     * onAttach, onActivityCreated replaces it with the "conf" argument, and startAlbumPicker
     * replaces it with a tools JSON. Whichever wrote last is what gets posted as configs or
     * config.
     */
    public String config = "";
    public String pendingValue;
    /**
     * Mission loaded by saveResult or loadEditorData. openWebEditor reads it in student mode, so
     * that load must have succeeded before submit.
     */
    public MissionTask missionTask;

    /**
     * Read in student mode when from is not 1. For from 0, editType 1 posts
     * activeLibraryOrNotBegin "2" and any other value posts "0".
     */
    public int editType;

    /**
     * Read only when from is 1. A value of 1 selects saveGroupMission, and the value is also
     * passed to fetchMissionByType.
     */
    public int groupActive;

    public ForwardParams forwardParams;

    /**
     * Handler bound to the looper of the thread that creates the fragment. It runs the delayed
     * editor inserts of scheduleSendAttachment.
     */
    public Handler handler2 = new Handler();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // This runs after onAttach, so it replaces the config that showAttachPicker set. When the
        // bundle holds no "conf", Bundle.get returns null and config becomes null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            config = (String) bundle.get("conf");
        }
        // The requests below start before super.onActivityCreated, and their responses arrive
        // later through observers. In forward mode the attachments are scheduled at once, and each
        // insert fires 3000 ms later.
        if (from == 0|| from == 2 || from == 3) {
            rightWebAction.setActionText("下一步");
            if (mode == MODE_STUDENT) {
                fetchGroupData(activeId);
            } else if (mode == MODE_FORWARD) {
                onSubmitClicked();
            }
        } else {
            rightWebAction.setActionText("提交");
            if (mode == MODE_STUDENT) {
                fetchGroupActive(stuId);
            }
        }

        super.onActivityCreated(savedInstanceState);

        if (from == 0) {
            titleEditText.setHint(getContext().getString(R.string.group_mission_introduce));
        } else {
            titleEditText.setHint("请输入标题");
        }
        titleEditText.addTextChangedListener(titleWatcher);

        // Hard cap of 200 characters. setFilters replaces any filters already on the field rather
        // than adding to them.
        InputFilter[] inputFilters = {new InputFilter.LengthFilter(200)};
        titleEditText.setFilters(inputFilters);
    }

    /**
     * Filled from forwardParams in forward mode. onSubmitClicked reads index 0, so the list must
     * hold at least one element when forward mode starts.
     */
    public List<Attachment> attachments = new ArrayList<>();
    /**
     * Dispatches on the first attachment's type only. Types 2, 3, 4, 6, 26 and 29 send the whole
     * list as Gson JSON. Type 17 sends a course object built from the first attachment, and 18
     * sends cloud-file entries drawn from every attachment. Any other type schedules nothing.
     */
    private void onSubmitClicked() {
        int attachmentType = attachments.get(0).getAttachmentType();
        switch (attachmentType) {
            case 2:
            case 3:
            case 4:
            case 6:
            case 26:
            case 29:
                String attachmentJson = JsonParser.getGson().toJson(attachments);
                scheduleSendAttachment(attachmentType, attachmentJson);
                break;
            case 17:
                String result = enterImmersiveMode();
                scheduleSendAttachment(attachmentType, result);
                break;
            case 18:
                result = handleBackPressed();
                scheduleSendAttachment(attachmentType, result);
        }
    }

    /**
     * Maps each type to one editorBridge insert method: 2 bbs object, 18 cloud object, 3/4/6 my
     * space, 17 chapter, 26 audio, 29 video. Each insert is posted 3000 ms later on handler2 and
     * is skipped when ImageLoader2.isDestroyed reports the context destroyed. Types not listed
     * post nothing.
     */
    private void scheduleSendAttachment(int attachmentType, String attachmentJson) {
        if (attachmentType == 2) {
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ImageLoader2.isDestroyed(getContext())) {
                        editorBridge.insertBbsObject(attachmentJson);
                    }
                }
            }, 3000);
        } else if (attachmentType == 18) {
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ImageLoader2.isDestroyed(getContext())) {
                        editorBridge.insertCloudObject(attachmentJson);
                    }
                }
            }, 3000);
        } else if (attachmentType == 3 || attachmentType == 4 || attachmentType == 6) {
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ImageLoader2.isDestroyed(getContext())) {
                        editorBridge.insertMySpace(attachmentJson);
                    }
                }
            }, 3000);
        } else if (attachmentType == 17) {
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ImageLoader2.isDestroyed(getContext())) {
                        editorBridge.insertChapter(attachmentJson);
                    }
                }
            }, 3000);
        } else if (attachmentType == 26) {
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ImageLoader2.isDestroyed(getContext())) {
                        editorBridge.insertAudio(attachmentJson);
                    }
                }
            }, 3000);
        } else if (attachmentType == 29) {
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ImageLoader2.isDestroyed(getContext())) {
                        editorBridge.insertVideo(attachmentJson);
                    }
                }
            }, 3000);
        }
    }

    /**
     * Builds the Course JSON for a type-17 attachment. Image, id, name and teacherfactor come from
     * the first entry of the forwarded course data, and one Knowledge holding one Card (the
     * attachment's card id) is added to chapterList. The knowledge label fills both label and
     * name. When the attachment has no course, an empty Course is serialized.
     */
    private String enterImmersiveMode() {
        AttCourse attCourse = attachments.get(0).getAtt_course();
        Course mCourse = new Course();
        if (attCourse != null) {
            // Expects getforwardCourse, getCourse and getData to be non-null and the data list to
            // be non-empty. The chain is walked again for each field.
            String imageUrl = attCourse.getforwardCourse().getCourse().getData().get(0).getImageurl();
            mCourse.imageurl = imageUrl;
            String id1 = attCourse.getforwardCourse().getCourse().getData().get(0).getId();
            mCourse.id = id1;
            String name = attCourse.getforwardCourse().getCourse().getData().get(0).getName();
            mCourse.name = name;
            String teacherfactor = attCourse.getforwardCourse().getCourse().getData().get(0).getTeacherfactor();
            mCourse.teacherfactor = teacherfactor;
            Knowledge knowledge = new Knowledge();
            knowledge.label = attCourse.getKnowledgeLabel();
            knowledge.id = attCourse.getKnowledgeId();
            knowledge.name = attCourse.getKnowledgeLabel();
            List<Card> mCardList = new ArrayList<Card>();
            Card mCard = new Card();
            mCard.id = attCourse.getCardId();
            mCardList.add(mCard);
            knowledge.cardList = new ArrayList<>();
            knowledge.cardList.addAll(mCardList);
            mCourse.chapterList.add(knowledge);
        }
        String dataJson = JsonParser.getGson().toJson(mCourse);
        return dataJson;
    }

    /**
     * Builds the type-18 payload: one CloudInfo per attachment with a non-null getAtt_dalnetia,
     * taking its name, size and file id (as objectid). Attachments without it are skipped, so a
     * list where every attachment is skipped serializes to "[]".
     */
    private String handleBackPressed() {
        List<CloudInfo> dataList = new ArrayList<>();
        for (Attachment data : attachments) {
            AttDalneTiaFile attDalnetia = data.getAtt_dalnetia();
            if (attDalnetia != null) {
                CloudInfo cloudInfo = new CloudInfo();
                cloudInfo.name = attDalnetia.getName();
                cloudInfo.size = attDalnetia.getSize();
                cloudInfo.objectid = attDalnetia.getFileId();
                dataList.add(cloudInfo);
            }
        }
        String dataJson = JsonParser.getGson().toJson(dataList);
        return dataJson;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_VIEWER results are handled. RESULT_OK is passed up and the host activity
        // closes. Anything else, including the RESULT_CANCELED a back press yields, re-enables
        // submit.
        super.onActivityResult(requestCode, resultCode, data);
        //返回安卓端编辑页面回调状态
        if (requestCode == REQUEST_VIEWER) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else { //编辑失败，恢复可点击
                setSubmitEnabled(true);
            }
        }
    }

    /**
     * Reads the launch arguments before onActivityCreated runs. from 1 takes stuId, aid and
     * groupActive regardless of mode. Otherwise, student mode takes aid and editType, and forward
     * mode takes forwardParams and its attachment list. The WebViewerParams is written back into
     * the same bundle under "webViewerParams".
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getInt("from");
            courseId2 = (String) bundle.get("courseId");
            classId = (String) bundle.get("classId");
            mode = bundle.getInt("mode");
            if (from == 1) {
                stuId = (String) bundle.get("stuId");
                activeId = (String) bundle.get("aid");
                groupActive = bundle.getInt("groupActive");
            } else if (mode == MODE_STUDENT) {
                activeId = (String) bundle.get("aid");
                editType = bundle.getInt("editType");
            } else if (mode == MODE_FORWARD) {
                // Forward mode needs a ForwardParams argument; without one the next line throws a
                // NullPointerException.
                forwardParams = (ForwardParams) bundle.get("forwardParams");
                attachments = forwardParams.getAttachmentList();
            }
            // Must come after the reads above, because showAttachPicker uses courseId2 and from.
            WebViewerParams params = showAttachPicker();
            bundle.putParcelable("webViewerParams", params);
        }
    }

    /**
     * Builds the editor page URL. config is set to a fixed string, and a params object is made
     * with courseid plus zero classid and knowledgeid. Both are URL-encoded as UTF-8, and a
     * millisecond timestamp is appended as t. For example, the config encodes to
     * %7Bnojob%3Atrue%2Cnomenu%3Atrue%7D, and courseId2 "42" gives
     * {"courseid":"42","classid":0,"knowledgeid":0} before encoding. If an exception is thrown,
     * the object is still returned with whatever was set before it.
     */
    private WebViewerParams showAttachPicker() {
        WebViewerParams data = new WebViewerParams();
        try {
            config = "{nojob:true,nomenu:true}";
            JSONObject jb = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null courseId2 leaves
            // courseid out.
            jb.put("courseid", courseId2);
            jb.put("classid", 0);
            jb.put("knowledgeid", 0);
            String params = jb.toString();
            String encodedConfig = URLEncoder.encode(config, "UTF-8");
            String encodedParams = URLEncoder.encode(params, "UTF-8");
            data.setUrl(String.format(ServerUrls.ananasUrl + "ananas/editor-inner.html?conf=%s&params=%s&t=%s", encodedConfig, encodedParams, System.currentTimeMillis() + ""));
            // Same from split as the action text in onActivityCreated: 0, 2 and 3 get the
            // group-mission title, and any other value gets the submit title.
            if (from == 0||from == 2 || from == 3) {
                data.setTitle(getContext().getString(R.string.group_mission));
            } else {
                data.setTitle(getContext().getString(R.string.submit_group_mission));
            }
            data.setUseClientTool(1);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Gets the editor body as value plus a second string, promptTitle, which is passed on as codes
     * or encode. Submission is refused, with a dialog, only when the title and the body are both
     * empty. A title alone or a body alone goes through.
     */
    @Override
    public void parseIntQuery(String promptTitle, String value) {
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());

        String title = titleEditText.getText().toString().trim();
        if (StringUtils3.isBlank(title) && StringUtils3.isEmpty(value)) {
            loadChapterContent();
        } else  {
            if (from == 0||from == 2 || from == 3) {
                openWebEditor(value, promptTitle);
            } else {
                submitMission(value, promptTitle);
            }

        }
    }

    /**
     * Shows the message that title and content cannot both be empty. Submit is re-enabled only
     * from the positive button's listener.
     */
    private void loadChapterContent() {
        CustomerDialog customerDialog = new CustomerDialog(getContext());
        String sure = "标题与内容不能同时为空";
        customerDialog.setMessage(sure);
        customerDialog.setPositiveButton(getResources().getString(R.string.common_dialog_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setSubmitEnabled(true);
            }
        });
        customerDialog.show();
    }

    // 打开网页编辑页面，提交任务表单
    private void openWebEditor(String content, String codes) {
        String puid;
        if (mode == MODE_DEFAULT || mode == MODE_FORWARD) {
            puid = AccountManager.getInstance().getCurrentUser().getPuid();
        } else if (mode == MODE_STUDENT) {
            // from 3 keeps classId from the arguments, and other from values take it from the
            // mission. courseId2 and puid always come from the mission in this branch, so
            // missionTask must be non-null here.
            if (from != 3) {
                classId = missionTask.getClassId();
            }
            courseId2 = missionTask.getCourseId();
            puid = missionTask.getPuid();
        } else {
            puid = "";
        }
        // LinkedHashMap keeps insertion order, so the fields keep the order in which they are put.
        // The three from-0 branches differ only in activeLibraryOrNotBegin: absent outside student
        // mode, "2" for editType 1, and "0" otherwise. from 2 and 3 add isclone "1" and
        // activeLibraryOrNotBegin "1". Any other from leaves the map empty.
        HashMap<String, String> maps = new LinkedHashMap<>();
        String title = titleEditText.getText().toString().trim();
        if (from == 0) {
            if (mode != MODE_STUDENT) {
                maps.put("courseId", courseId2);
                maps.put("puid", puid);
                maps.put("classId", classId);
                maps.put("title", title);
                maps.put("content", content);
                maps.put("configs", config);
                maps.put("codes", codes);
                maps.put("aid", activeId);
            } else if (editType == 1) {
                maps.put("courseId", courseId2);
                maps.put("puid", puid);
                maps.put("classId", classId);
                maps.put("title", title);
                maps.put("content", content);
                maps.put("configs", config);
                maps.put("codes", codes);
                maps.put("aid", activeId);
                maps.put("activeLibraryOrNotBegin", "2");
            } else {
                maps.put("courseId", courseId2);
                maps.put("puid", puid);
                maps.put("classId", classId);
                maps.put("title", title);
                maps.put("content", content);
                maps.put("configs", config);
                maps.put("codes", codes);
                maps.put("aid", activeId);
                maps.put("activeLibraryOrNotBegin", "0");
            }
        } else if (from == 2 || from == 3) {
            maps.put("courseId", courseId2);
            maps.put("puid", puid);
            maps.put("classId", classId);
            maps.put("title", title);
            maps.put("content", content);
            maps.put("configs", config);
            maps.put("codes", codes);
            maps.put("aid", activeId);
            maps.put("isclone", "1");
            maps.put("activeLibraryOrNotBegin", "1");
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(mode == MODE_STUDENT ? ApiUrls.editMissionUrl() : ApiUrls.addMissionUrl());
        params.setUseClientTool(1);
        params.setToolbarType(2);
        params.setPostFields(maps);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_VIEWER);
    }

    /**
     * Direct-save path for from values other than 0, 2 and 3. groupActive 1 uses the group save
     * with the current forceSave field, and every other value uses the student save.
     */
    private void submitMission(String content, String encode) {
        String puid = AccountManager.getInstance().getCurrentUser().getPuid();
        if (groupActive == 1) {
            saveGroupMission(content, encode, forceSave);
        } else {
            saveStudentMission(content, encode, puid);
        }
    }

    /**
     * Flag used for the first group save. The confirm dialog in handleSaveResult passes true as an
     * argument instead of changing this field.
     */
    public boolean forceSave = false;
    /**
     * Posts to activeLibraryCountUrl with groupId set to stuId. Title, editVersion, content and
     * activeId are added only when non-empty, and forceSave is added as "1" only when true. The
     * observer calls removeTopRule while loading and registerDownloadReceiver on success or error;
     * only success goes on to handleSaveResult.
     */
    private void saveGroupMission(String content, String encode, boolean forceSave) {
        String title = titleEditText.getText().toString().trim();
        try {
            String addUrl = ApiUrls.activeLibraryCountUrl();
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("groupId", stuId);
            if (!StringUtils3.isEmpty(title)) {
                maps.put("title", title);
            }

            if (!StringUtils3.isEmpty(editVersion)) {
                maps.put("editVersion", editVersion);
            }

            if (!StringUtils3.isEmpty(content)) {
                maps.put("content", content);
            }

            if (!StringUtils3.isEmpty(activeId)) {
                maps.put("activeId", activeId);
            }
            if (forceSave) {
                maps.put("forceSave", "1");
            }

            MissionRepository2.getInstance().fetchGroupActive(addUrl, maps).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> response2) {
                    if (response2.isLoading()) {
                        removeTopRule();
                    } else if (response2.isSuccess()) {
                        registerDownloadReceiver();
                        Result result = response2.data;
                        handleSaveResult(result, content, encode);
                    } else if (response2.isError()) {
                        registerDownloadReceiver();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the result's raw JSON as data.message (an attachment list), data.openChatView (true
     * when absent) and data.courseChatInfo. With a non-blank chat id, an open-chat command is sent
     * once for each attachment whose chat course has type 5. When openChatView is false, the
     * attachments are sent to chatId, which is still "" if no chat info came back. Any exception,
     * such as from a missing data object, is printed and ignored.
     */
    private void forwardToChat(Result result) {
        try {
            if (!StringUtils3.isEmpty(result.getRawData())) {
                JSONObject jb = new JSONObject(result.getRawData());
                JSONObject data = jb.optJSONObject("data");
                Type type = new TypeToken<ArrayList<Attachment>>() {
                }.getType();
                ArrayList<Attachment> mAttachments = JsonParser.getGson().fromJson(data.optJSONArray("message").toString(), type);
                boolean openChatView = data.optBoolean("openChatView", true);
                JSONObject chatCourseInfoObj = data.optJSONObject("courseChatInfo");
                ChatCourseInfo chatCourseInfo = null;
                if (chatCourseInfoObj != null) {
                    chatCourseInfo = JsonParser.getGson().fromJson(chatCourseInfoObj.toString(), ChatCourseInfo.class);
                }
                String chatId = "";
                if (chatCourseInfo != null && !StringUtils3.isBlank(chatCourseInfo.getChatid())) {
                    chatId = chatCourseInfo.getChatid();
                    for (Attachment attachment : mAttachments) {
                        AttChatCourse att_chat_course = attachment.getAtt_chat_course();
                        if (null != att_chat_course && att_chat_course.getType() == 5) {
                            ChatCmdHandler.getInstance(getActivity()).sendOpenChatCmd(chatId, true, chatCourseInfo);
                        }
                    }
                }
                if (!openChatView) {
                    ChatMessageSender sender = new ChatMessageSender(hostActivity);
                    sender.sendAttachments(chatId, true, mAttachments);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling as forwardToChat, but message, openChatView and courseChatInfo are read one
     * level deeper, under data.chatData. The group-save path uses this one; the student save uses
     * forwardToChat.
     */
    private void forwardToChatData(Result result) {
        try {
            if (!StringUtils3.isEmpty(result.getRawData())) {
                JSONObject jb = new JSONObject(result.getRawData());
                JSONObject data = jb.optJSONObject("data");
                // jb is reused for the chatData object. A missing chatData makes the next read
                // throw, and the catch below swallows it.
                jb = data.optJSONObject("chatData");
                Type type = new TypeToken<ArrayList<Attachment>>() {
                }.getType();
                ArrayList<Attachment> mAttachments = JsonParser.getGson().fromJson(jb.optJSONArray("message").toString(), type);
                boolean openChatView = jb.optBoolean("openChatView", true);
                JSONObject chatCourseInfoObj = jb.optJSONObject("courseChatInfo");
                ChatCourseInfo chatCourseInfo = null;
                if (chatCourseInfoObj != null) {
                    chatCourseInfo = JsonParser.getGson().fromJson(chatCourseInfoObj.toString(), ChatCourseInfo.class);
                }
                String chatId = "";

                if (chatCourseInfo != null && !StringUtils3.isBlank(chatCourseInfo.getChatid())) {
                    chatId = chatCourseInfo.getChatid();

                    for (Attachment attachment : mAttachments) {
                        AttChatCourse att_chat_course = attachment.getAtt_chat_course();
                        if (null != att_chat_course && att_chat_course.getType() == 5) {
                            ChatCmdHandler.getInstance(getActivity()).sendOpenChatCmd(chatId, true, chatCourseInfo);
                        }
                    }
                }
                if (!openChatView) {
                    ChatMessageSender sender = new ChatMessageSender(hostActivity);
                    sender.sendAttachments(chatId, true, mAttachments);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts stuId, plus title, content and config when each is non-empty, to studentSaveRenwuUrl
     * through postMissionForm. Loading and error are handled as in saveGroupMission, and success
     * goes to onSubmitResult.
     */
    private void saveStudentMission(String content, String encode, String puid) {
        String title = titleEditText.getText().toString().trim();
        try {
            String addUrl = ApiUrls.studentSaveRenwuUrl();
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("stuId", stuId);
            if (!StringUtils3.isEmpty(title)) {
                maps.put("title", title);
            }

            if (!StringUtils3.isEmpty(content)) {
                maps.put("content", content);
            }

            if (!StringUtils3.isEmpty(config))
                maps.put("config", config);

            MissionRepository2.getInstance().postMissionForm(addUrl, maps).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> response2) {
                    if (response2.isLoading()) {
                        removeTopRule();
                    } else if (response2.isSuccess()) {
                        registerDownloadReceiver();
                        Result result = response2.data;
                        onSubmitResult(result);
                    } else if (response2.isError()) {
                        registerDownloadReceiver();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 1 relays the returned attachments to chat, shows the server message and closes with
     * RESULT_OK. Any other status shows the message and re-enables submit.
     */
    private void onSubmitResult(Result result) {
        registerDownloadReceiver();
        if (result.getStatus() == 1) {
            forwardToChat(result);
            ToastUtils2.showToast(hostActivity, result.getMessage());
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            ToastUtils2.showToast(hostActivity, result.getMessage());
            setSubmitEnabled(true);
        }
    }

    /**
     * Writes a JSON config with nojob true and seven editor tools into config for every from
     * value. It then passes the tools array as a JSON string to showForceDialog and stores the
     * return value in toolList. For example, optString("tools") yields
     * ["image","camera","audio","cloud","file","note","chapter"].
     */
    private void startAlbumPicker() {
        try {
            JSONObject jb = new JSONObject();
            if (from == 1) {
                jb.put("nojob", true);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put("image");
                jsonArray.put("camera");
                jsonArray.put("audio");
                jsonArray.put("cloud");
                jsonArray.put("file");
                jsonArray.put("note");
                jsonArray.put("chapter");
                jb.put("tools", jsonArray);
                config = jb.toString();
            } else {
                jb.put("nojob", true);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put("image");
                jsonArray.put("camera");
                jsonArray.put("audio");
                jsonArray.put("cloud");
                jsonArray.put("file");
                jsonArray.put("note");
                jsonArray.put("chapter");
                jb.put("tools", jsonArray);
                config = jb.toString();
            }

            String params = jb.optString("tools");
            toolList = showForceDialog(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds config and toolList before the superclass's registerAudioReceiver runs, so both are
     * set by the time it executes.
     */
    @Override
    public void registerAudioReceiver() {
        startAlbumPicker();
        super.registerAudioReceiver();
    }

    /**
     * Submit is enabled first, so every outcome, even a null result, leaves it clickable. On
     * status 1 the fragments are refreshed. If GroupActiveData has status 2, the user is asked to
     * confirm; OK repeats the save with forceSave true, and cancel only closes the dialog.
     * Otherwise chat data is relayed, and the data's message (or the result's when data is null)
     * is shown. The activity then closes with RESULT_OK.
     */
    private void handleSaveResult(Result result, String content, String encode) {
        setSubmitEnabled(true);
        if (result != null) {
            if (result.getStatus() == 1) {
                WebViewerUtil.getInstance().refreshFragments(1);
                GroupActiveData data = (GroupActiveData) result.getData();
                if (data != null && data.getStatus() == 2) {
                    CustomerDialog customerDialog = new CustomerDialog(getContext());
                    String message = data.getMessage();
                    customerDialog.setTitleText(message);
                    String cancel = getResources().getString(R.string.cancel);
                    customerDialog.setCancelButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    String ok = getResources().getString(R.string.ok);
                    customerDialog.setConfirmButton(ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveGroupMission(content, encode, true);
                        }
                    });
                    customerDialog.show();
                } else {
                    forwardToChatData(result);
                    WebViewerUtil.getInstance().refreshFragments(1);
                    ToastUtils2.showToast(getContext(), data != null ? data.getMessage() : result.getMessage());
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            } else {
                ToastUtils2.showToast(getContext(), result.getMessage());
            }
        }

    }

    /**
     * Loads the mission detail for aid, passing 1 to renwuActiveUrl when from is 2 and 0
     * otherwise. Success goes to saveResult.
     */
    private void fetchGroupData(final String aid) {
        String activeUrl = from == 2 ? ApiUrls.renwuActiveUrl(aid, 1) : ApiUrls.renwuActiveUrl(aid, 0);
        MissionRepository2.getInstance().fetchMissionDetail(activeUrl).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response2) {
                if (response2.isLoading()) {
                    removeTopRule();
                } else if (response2.isSuccess()) {
                    registerDownloadReceiver();
                    Result result = response2.data;
                    saveResult(result);
                } else if (response2.isError()) {
                    registerDownloadReceiver();
                }
            }
        });
    }

    /**
     * Loads the mission by groupActive and group id for the from-1 student path. Success goes to
     * loadEditorData.
     */
    private void fetchGroupActive(final String groupId) {
        MissionRepository2.getInstance().fetchMissionByType(groupActive, groupId).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response2) {
                if (response2.isLoading()) {
                    removeTopRule();
                } else if (response2.isSuccess()) {
                    registerDownloadReceiver();
                    Result result = response2.data;
                    loadEditorData(result);
                } else if (response2.isError()) {
                    registerDownloadReceiver();
                }
            }
        });
    }

    /**
     * Stores the loaded MissionTask and calls finishIfNotFinishing, which fills the editor only if
     * onPageLoaded has already run; otherwise onPageLoaded does it later. A failed load shows the
     * server message, or a fixed load-failure text when the message is blank.
     */
    private void saveResult(Result result) {
        if (result.getStatus() == 1) {
            missionTask = (MissionTask) result.getData();
            finishIfNotFinishing();
        } else {
            String message = result.getMessage();
            if (StringUtils3.isBlank(message)) {
                message = "加载失败";
            }
            ToastUtils2.showToast(hostActivity, message);
        }
    }

    /**
     * On status 1, stores the mission and keeps the previous editVersion when no mission came
     * back. The title is set at once, with a blank or missing value turned into "". The body and
     * placeholder are set 3000 ms later through the title view's queue, and an 800 ms Timer shows
     * the keyboard. A failure shows the message or the load-failure text.
     */
    private void loadEditorData(Result result) {
        if (result.getStatus() == 1) {
            missionTask = (MissionTask) result.getData();
            editVersion = missionTask == null ? editVersion : missionTask.getCurrentVersion();
            String packageData = missionTask == null || StringUtils3.isBlank(missionTask.getTitle()) ? "" : missionTask.getTitle();
            String setGroupContent = missionTask == null || StringUtils3.isBlank(missionTask.getContent()) ? "" : missionTask.getContent();
            titleEditText.setText(packageData);
            String finalSetGroupContent = setGroupContent;
            titleEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ImageLoader2.isDestroyed(getContext())) {
                        editorBridge.setContent(finalSetGroupContent);
                        editorBridge.setPlaceholder(getResources().getString(R.string.mission_introduce));
                        registerDownloadReceiver();
                    }
                }
            }, 3000);

            titleEditText.setSelection(titleEditText.getText().length());
            titleEditText.setFocusable(true);
            titleEditText.setFocusableInTouchMode(true);
            titleEditText.requestFocus();

            // TimerTask.run executes on the Timer's own thread, not the main thread. The task
            // cancels its Timer after its single run, so that thread ends.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ImageLoader2.showSoftInput(hostActivity, titleEditText);
                    timer.cancel();
                }
            }, 800);
        } else {
            String message = result.getMessage();
            if (StringUtils3.isBlank(message)) {
                message = "加载失败";
            }
            ToastUtils2.showToast(hostActivity, message);
        }
    }

    /**
     * Set once the editor page reports it has loaded and never cleared. finishIfNotFinishing
     * writes into the editor only after it is true.
     */
    public boolean pageFinished = false;

    /**
     * Sets the placeholder on every page load. If missionTask is already set, by saveResult or
     * loadEditorData, the editor is filled here.
     */
    @Override
    public void onPageLoaded(WebView webView, String url) {
        super.onPageLoaded(webView, url);
        editorBridge.setPlaceholder(getResources().getString(R.string.mission_introduce));
        pageFinished = true;
        if (missionTask != null) {
            finishIfNotFinishing();
        }
    }

    /**
     * Copies the mission's title and content into the editor, resets the placeholder, moves the
     * cursor to the end of the title and focuses it. It then shows the keyboard after 300 ms on a
     * one-shot Timer. It does nothing until pageFinished is set, so saveResult and onPageLoaded
     * can each call it, in either order.
     */
    private void finishIfNotFinishing() {
        if (pageFinished) {
            titleEditText.setText(missionTask.getTitle());
            editorBridge.setContent(missionTask.getContent());
            editorBridge.setPlaceholder(getContext().getResources().getString(R.string.mission_introduce));
            registerDownloadReceiver();
            titleEditText.setSelection(titleEditText.getText().length());
            titleEditText.setFocusable(true);
            titleEditText.setFocusableInTouchMode(true);
            titleEditText.requestFocus();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ImageLoader2.showSoftInput(hostActivity, titleEditText);
                    timer.cancel();
                }
            }, 300);
        }
    }
}
