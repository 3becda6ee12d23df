/*
 * Edits a single reminder: its text, happen time, repeat setting, notification switch, a grid of
 * local images, and an optional card built from attachment JSON. onCreate either fills the fields
 * from a RemindBean passed in the intent or seeds a new reminder, then builds the card from
 * noteJson. The camera, image picker, repeat chooser and image editor are each started for a
 * result, and onActivityResult merges what comes back into remindTime or imageList, which adapter
 * displays. On save, fromFlag picks one of three paths: return a new bean to the caller, update
 * the passed bean, or add a new reminder. saveImages then rewrites the stored images for that
 * reminder's id before the activity finishes.
 */
package com.elnoren.reminder.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.attachment.bean.AttImage;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;
import com.elnoren.reminder.bean.Attachment;
import com.elnoren.reminder.bean.TopicImage;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageLoader;
import com.yancy.imageselector.ImageSelector;

import e.g.a0.b.ImageGridAdapter;
import e.g.a0.c.AttImageDao;
import e.g.a0.d.DateTimePickerDialog;
import e.g.a0.d.TipDialog;
import lib.app.reminder.data.AppPaths;
import app.net.http2.DisplayUtils;
import lib.app.reminder.data.ImageLoadUtils;
import lib.app.reminder.data.ReminderManager;
import e.g.a0.f.TimeFormatUtils;
import app.misavio.AppConstants;
import app.AppConfig2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新增提醒界面，输入提醒内容，选择时间、附件图片等。
 */

public class AddRemindActivity extends AppCompatActivity implements View.OnClickListener,
        ImageGridAdapter.OnItemLongClickListener, ImageGridAdapter.OnItemClickListener {
    /**
     * 拍照创建照片请求码
     */
    public static final int REQUEST_CAMERA = 62241;
    public static final int REQUEST_RESERVED = 62242;
    /**
     * 重复提醒选择请求码
     */
    public static final int REQUEST_REPEAT = 62243;
    /**
     * 图片预览编辑请求码
     */
    public static final int REQUEST_IMAGE_EDIT = 62244;
    /**
     * Each of these icons, plus saveText, happenTimeText and repeatText, sends its clicks to
     * onClick, which is wired in initViews. onClick tells them apart by view id.
     */
    public ImageView backIcon, cameraIcon, voiceIcon, picPickerIcon;
    public TextView saveText, titleText;
    /**
     * 提醒发生时间，点击弹出时间选择
     */
    public TextView happenTimeText;
    /**
     * 重复提醒设置
     */
    public TextView repeatText;
    /**
     * 提醒内容
     */
    public EditText contentEdit;
    /**
     * 提醒时间开关
     */
    public Switch timeSwitch;
    /**
     * 时间设置区域，随开关显示或隐藏
     */
    public LinearLayout timePickerZone;
    /**
     * 附件容器
     */
    public LinearLayout attachmentContainer;
    /**
     * 附件图片
     */
    public ImageView imageView, attDeleteIcon;
    /**
     * 附件部分标题
     */
    public TextView attTitle, attContent, attFrom;
    /**
     * 提醒发生时间，精确到分钟
     */
    public Long happenTime;
    /**
     * 重复提醒的时间
     */
    public Long remindTime;
    /**
     * This is the output file handed to the camera. Its path is stored in onSaveInstanceState and
     * restored in onCreate, so a REQUEST_CAMERA result can still be checked if the activity was
     * recreated while the camera was open.
     */
    public File captureFile;
    /**
     * Starts as the "attachmentJson" extra. When a bean is passed in, the bean's own note JSON
     * replaces it. The attachment delete icon empties it, and the update and create paths write it
     * into the saved bean.
     */
    public String noteJson;
    /**
     * This is the reminder passed in as the "remind" extra, or null for a new reminder. The create
     * path replaces it with the bean returned by addReminder, and its id then keys saveImages.
     */
    public RemindBean remindBean;
    /**
     * 查看提醒，更多等动作标记
     */
    public int fromFlag;

    /**
     * 新增提醒的内附图片容器列表
     */
    public ArrayList<AttImage> imageList = new ArrayList<>();
    /**
     * 网格视图，显示图片
     */
    public RecyclerView imageRecycler;
    /**
     * Shows imageList. Whenever imageList is replaced or changed, setImages is called again so the
     * grid follows the current list object.
     */
    public ImageGridAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_remind);
        // Views must be bound first, because both branches below write to the text views and
        // loadAttachmentImages calls into adapter.
        initViews();
        // Restores the camera target saved by onSaveInstanceState. Without it, captureFile would
        // be null after recreation when the REQUEST_CAMERA branch calls exists() on it.
        if (savedInstanceState != null && savedInstanceState.getString("captureFile") != null) {
            captureFile = new File(savedInstanceState.getString("captureFile"));
        }
        noteJson = getIntent().getStringExtra("attachmentJson");
        // The default 0 selects the new-event title below and the create path in onClick. Values
        // 1, 2 and 3 select the other save paths.
        fromFlag = getIntent().getIntExtra("fromFlag", 0);
        remindBean = getIntent().getParcelableExtra("remind");

        // Editing an existing reminder: happenTime and remindTime are copied from the bean, so
        // saving without touching the picker or repeat chooser keeps the stored values.
        if (remindBean != null) {
            happenTime = remindBean.getHappenTime();
            remindTime = remindBean.getRemindTime();
            contentEdit.setText(remindBean.getRemindContent());
            contentEdit.setSelection(remindBean.getRemindContent().length());
            happenTimeText.setText(AppPaths.dateFormat.format(new Date(remindBean.getHappenTime())));
            repeatText.setText(TimeFormatUtils.getRepeatText(this, remindTime));
            //显示附件
            noteJson = remindBean.getNoteJsonString();
            saveText.setTextColor(Color.parseColor("#0099ff"));
            happenTimeText.setTextColor(Color.parseColor("#0099ff"));
            //需要提醒选项
            timeSwitch.setChecked(remindBean.getNeedNoti() != 0);
            //显示图片
            loadAttachmentImages();
        } else {
            // For a new reminder, the default time is now with the seconds field cleared, plus the
            // AppPaths.presentation offset. That value is both displayed and kept in happenTime.
            Date curDate = new Date();
            curDate.setSeconds(0);//秒设为0
            happenTime = curDate.getTime() + AppPaths.presentation;
            happenTimeText.setText(AppPaths.dateFormat.format(new Date(happenTime)));
            repeatText.setText(getResources().getString(R.string.remind_never));
            // A remindTime of 0 goes with the "never" repeat label. The REQUEST_REPEAT branch also
            // falls back to 0 when the extra is missing.
            remindTime = 0L;
            saveText.setTextColor(Color.parseColor("#0099ff"));
            happenTimeText.setTextColor(Color.parseColor("#0099ff"));
        }
        // Flags 2 and 3 are the same values that select the update path in onClick. Any other
        // value shows the new-event title.
        if (2 == fromFlag) {
            titleText.setText("更多");
        } else if (3 == fromFlag) {
            titleText.setText(getResources().getString(R.string.remind_update));
        } else {
            titleText.setText(getResources().getString(R.string.remind_new_event));
        }

        // 解析NoteJson
        if (!TextUtils.isEmpty(noteJson)) {
            // The container is cleared before exactly one card is inflated. That card is then
            // added by whichever type branch matches.
            attachmentContainer.removeAllViews();
            // Inflated with no parent, so the card only becomes visible through the addView call
            // in its type branch.
            View view = LayoutInflater.from(this).inflate(R.layout.layout_att_note, null);
            TextView titleTv = (TextView) view.findViewById(R.id.att_title_tv);
            TextView contentTv = (TextView) view.findViewById(R.id.att_content_tv);
            TextView from = (TextView) view.findViewById(R.id.att_from_tv);
            ImageView img = (ImageView) view.findViewById(R.id.att_img_iv);
            ImageView deleteIv = (ImageView) view.findViewById(R.id.att_delete_iv);
            // The card's delete icon goes to onClick's att_delete_iv branch, which empties
            // noteJson and this container.
            deleteIv.setOnClickListener(this);
            Attachment attachment = Attachment.getAttachmentFromJson(noteJson);
            // The attachment type picks the sub-object to read: 1 is a topic, 2 a note and 8 a
            // notice. Any other type adds no card, leaving the container empty.
            if (attachment.getAttachmentType() == 1) {
                String titleTopic = attachment.getAtt_topic().getTitle();
                String contentTopic = attachment.getAtt_topic().getContent();
                List<String> images = attachment.getAtt_topic().getImages();
                // Only the first image is shown, and only if the list is non-empty and its first
                // entry is a non-empty string. Otherwise the image view is hidden.
                if (images != null && images.size() > 0
                        && !TextUtils.isEmpty(images.get(0))) {
                    img.setVisibility(View.VISIBLE);
                    //图片加载处理
                    ImageLoadUtils.loadImage(this,
                            img, images.get(0));
                } else {
                    img.setVisibility(View.GONE);
                }
                // An empty title falls back to a fixed label for the attachment kind. The same
                // happens in the note and notice branches.
                if (TextUtils.isEmpty(titleTopic)) {
                    titleTopic = "话题";
                }
                titleTv.setText(titleTopic);
                contentTv.setText(contentTopic);
                // The source line is built from the topic's group name.
                from.setText("来自-" + attachment.getAtt_topic().getAtt_group().getName() + "-小组");
                attachmentContainer.addView(view);
            } else if (attachment.getAttachmentType() == 2) {
                String titleNote = attachment.getAtt_note().getTitle();
                String contentNote = attachment.getAtt_note().getContentTxt();
                List<String> images = attachment.getAtt_note().getImages();
                if (images != null && images.size() > 0 && !TextUtils.isEmpty(images.get(0))) {
                    img.setVisibility(View.VISIBLE);
                    //图片加载处理
                    ImageLoadUtils.loadImage(this, img, images.get(0));
                } else {
                    img.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(titleNote)) {
                    titleNote = "笔记";
                }
                titleTv.setText(titleNote);
                contentTv.setText(contentNote);
                from.setText("来自—" + attachment.getAtt_note().getCreatorName() + "-的笔记");
                attachmentContainer.addView(view);
            } else if (attachment.getAttachmentType() == 8) {
                String titleNotice = attachment.getAtt_notice().getTitle();
                String contentNotice = attachment.getAtt_notice().getContent();
                // Notice images are TopicImage objects, so the URL checked and loaded is
                // getImgUrl() of the first entry.
                List<TopicImage> images = attachment.getAtt_notice().getImgs();
                if (images != null && images.size() > 0
                        && !TextUtils.isEmpty(images.get(0).getImgUrl())) {
                    img.setVisibility(View.VISIBLE);
                    //图片加载处理
                    ImageLoadUtils.loadImage(this, img, images.get(0).getImgUrl());
                } else {
                    img.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(titleNotice)) {
                    titleNotice = "通知";
                }
                titleTv.setText(titleNotice);
                contentTv.setText(contentNotice);
                from.setText("来自通知");
                img.setVisibility(View.GONE);
                attachmentContainer.addView(view);
            }

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera target path is written here. Every other field is rebuilt from the
        // intent in onCreate.
        if (captureFile != null) {
            outState.putString("captureFile", captureFile.getPath());
        }
    }

    private void openCamera() {
        // The camera opens only when both storage-read and camera permissions are granted.
        // Otherwise this call just requests them with request code 0 and returns without starting
        // the camera.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager
                .PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager
                        .PERMISSION_GRANTED)) {
            //检查sdcard状态
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(this, R.string.msg_no_sdcard, Toast.LENGTH_SHORT).show();
                return;
            }
            // Makes sure the image directory and a .nomedia marker inside it exist. A failure to
            // create the marker is ignored.
            File imgDir = new File(AppPaths.rootDir + "/ReminderIMG/");
            if (!imgDir.exists()) {
                imgDir.mkdirs();
            }
            //创建.nomedia文件
            File noMedia = new File(AppPaths.rootDir + "/ReminderIMG/" + ".nomedia");
            if (!noMedia.exists()) {
                try {
                    noMedia.createNewFile();
                } catch (IOException e) {
                }
            }
            //调用系统的拍照功能
            String dirPath = AppConstants.baseDir + "images/";
            // The pattern yields names of eight date digits, a space and six time digits, plus
            // ".jpg". Two captures within the same second would get the same name.
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
            // 照片命名
            captureFile = new File(dirPath, timeStampFormat.format(new Date()) + ".jpg");
            // The authority is the package name plus ".appFileProvider".
            // FileProvider.getUriForFile throws IllegalArgumentException if no provider with that
            // authority covers the file's directory.
            Uri uri = FileProvider.getUriForFile(AddRemindActivity.this,
                    AppConfig2.packageName + ".appFileProvider", captureFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            // EXTRA_OUTPUT makes the camera write the full image to captureFile rather than return
            // it in the intent. That is why the REQUEST_CAMERA branch tests captureFile.exists()
            // and never reads data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            AddRemindActivity.this.startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            //请求读取存储和相机权限
            ActivityCompat.requestPermissions(AddRemindActivity.this, new String[]{Manifest.permission
                    .READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
        }
    }

    /**
     * 保存添加的图片
     *
     * @param remindId 添加的提醒id
     */
    public void saveImages(int remindId) {
        //更新图片表
        AttImageDao imgDao = new AttImageDao(this);
        //删除原有图片
        imgDao.deleteByReminderId(remindId);
        // All stored images for the id are deleted first, so images removed in the grid drop out
        // of storage here. An empty list leaves the reminder with no stored images.
        if (imageList != null && imageList.size() > 0) {
            for (AttImage img : imageList) {
                // Images added from the camera or picker carry a zero reminder id until this loop
                // stamps the real one before insertion.
                img.setReminderId(remindId);
            }
            //添加图片
            imgDao.insertAll(imageList);
        }
    }

    /**
     * 显示提醒已保存的图片
     */
    public void loadAttachmentImages() {
        // Requires remindBean to be non-null; the only shown call is in onCreate's edit branch.
        List<AttImage> allImages = new AttImageDao(this).queryByReminderId(remindBean.getId());
        if (allImages != null && allImages.size() > 0) {
            // The list is replaced only when the query returns rows, and the cast requires the
            // result to be an ArrayList. setImages is needed because adapter still holds the old
            // list object.
            imageList = (ArrayList) allImages;
            adapter.setImages(imageList);
        }
    }

    public void initViews() {
        backIcon = (ImageView) findViewById(R.id.actionbar_iv_left);
        cameraIcon = (ImageView) findViewById(R.id.iv_camera_use);
        voiceIcon = (ImageView) findViewById(R.id.iv_voice_use);
        picPickerIcon = (ImageView) findViewById(R.id.iv_picker_pic);
        saveText = (TextView) findViewById(R.id.actionbar_tv_right);
        titleText = (TextView) findViewById(R.id.actionbar_tv_mid);
        happenTimeText = (TextView) findViewById(R.id.tv_time_happen);
        repeatText = (TextView) findViewById(R.id.repeat_time);
        contentEdit = (EditText) findViewById(R.id.et_remind_content);
        timeSwitch = (Switch) findViewById(R.id.time_switch);
        timePickerZone = (LinearLayout) findViewById(R.id.time_picker_zone);
        attachmentContainer = (LinearLayout) findViewById(R.id.edit_reminder_att_container);
        imageView = (ImageView) findViewById(R.id.attachment_img_iv);
        attDeleteIcon = (ImageView) findViewById(R.id.att_delete_iv);
        attTitle = (TextView) findViewById(R.id.att_title_tv);
        attContent = (TextView) findViewById(R.id.att_content_tv);
        attFrom = (TextView) findViewById(R.id.att_from_tv);
        imageRecycler = (RecyclerView) findViewById(R.id.add_img_container);
        backIcon.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        voiceIcon.setOnClickListener(this);
        picPickerIcon.setOnClickListener(this);
        saveText.setOnClickListener(this);
        happenTimeText.setOnClickListener(this);
        repeatText.setOnClickListener(this);
        // Toggling the switch shows or hides the time area and dismisses the keyboard.
        timeSwitch.setOnCheckedChangeListener(timeSwitchListener);
        saveText.setText(getResources().getString(R.string.remind_save));
        // A four-column grid whose custom manager sizes it from its rows instead of the space
        // offered. See FullyGridLayoutManager.onMeasure.
        imageRecycler.setLayoutManager(new AddRemindActivity.FullyGridLayoutManager(AddRemindActivity
                .this, 4));
        // The adapter gets the current imageList reference, so every later reassignment of
        // imageList must be passed on through setImages.
        adapter = new ImageGridAdapter(AddRemindActivity.this, imageList);
        // 设置监听
        adapter.setOnItemLongClickListener((ImageGridAdapter.OnItemLongClickListener) this);
        adapter.setOnItemClickListener((ImageGridAdapter.OnItemClickListener) this);
        imageRecycler.setAdapter(adapter);
    }

    /**导入图片库*/
    public void openImagePicker() {
        // Multi-select allows at most 9 images per pick. GlideLoader draws the thumbnails inside
        // the selector.
        ImageConfig imageConfig
                = new ImageConfig.Builder(
                new GlideLoader())
                // 状态栏的颜色
                .steepToolBarColor(getResources().getColor(R.color.black))
                // 标题的背景颜色
                .titleBgColor(getResources().getColor(R.color.black))
                // 提交按钮字体的颜色
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                // 标题颜色
                .titleTextColor(getResources().getColor(R.color.white))
                // 开启多选
                .mutiSelect()
                // 多选时的最大数量
                .mutiSelectMaxSize(9)
                // 构建
                .build();
        ImageSelector.open(AddRemindActivity.this, imageConfig);
    }

    /**
     * 选择提醒发生时间
     */
    public void showTimePicker() {
        // The picker opens at the current happenTime with seconds cleared, so a new or edited
        // reminder starts from the shown value.
        Date curDate = new Date(happenTime);
        curDate.setSeconds(0);//秒设为0
        DateTimePickerDialog mDialogAll = new DateTimePickerDialog(this, curDate,
                new DateTimePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(Date date) {
                        // A chosen time earlier than now is rejected with a TipDialog and
                        // happenTime stays unchanged. Otherwise the text, happenTime and colours
                        // are updated.
                        date.setSeconds(0);
                        if (date.getTime() < System.currentTimeMillis()) {
                            //提醒时间非法
                            new TipDialog(AddRemindActivity.this, getResources().getString(R.string
                                    .remind_time_illegal));
                            return;
                        }
                        //设置时间
                        happenTimeText.setText(AppPaths.dateFormat.format(date));
                        happenTime = date.getTime();
                        if (happenTime >= System.currentTimeMillis()) {
                            saveText.setTextColor(Color.parseColor("#0099ff"));
                            happenTimeText.setTextColor(Color.parseColor("#0099ff"));
                        } else {
                            saveText.setTextColor(Color.parseColor("#000000"));
                            happenTimeText.setTextColor(Color.parseColor("#000000"));
                        }
                    }
                });
        //显示时间选择dialog
        mDialogAll.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The repeat result is read whatever the result code. Null data, as when the chooser
        // closes without setting a result, keeps the current repeat settings.
        if (requestCode == REQUEST_REPEAT) {
            if (data == null) {
                return;
            }
            //设置重复信息
            remindTime = data.getLongExtra("repeatTime", 0);
            repeatText.setText(data.getStringExtra("repeatName"));
        } else if (requestCode == REQUEST_CAMERA) {
            // 拍照
            if (resultCode == RESULT_OK && captureFile.exists()) {
                AttImage image = new AttImage(0,0,0,captureFile.getPath(),"");
                imageList.add(image);
                adapter.setImages(imageList);
            }
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            List<String> addedDeleted = data.getStringArrayListExtra("select_result");
            if (addedDeleted != null && addedDeleted.size() > 0) {
                //从图库选择的图片合并到选中的照片列表中
                for (String path:addedDeleted) {
                    AttImage image = new AttImage(0,0,0,path,"");
                    imageList.add(image);
                }
                adapter.setImages(imageList);
            }
        } else if (requestCode == REQUEST_IMAGE_EDIT) {
            if (data == null) {
                return;
            }
            // The editor hands back the whole list under "imgDatasBack", and it replaces
            // imageList. A null list keeps the current images.
            ArrayList<AttImage> backList = data.getParcelableArrayListExtra("imgDatasBack");
            if (backList != null) {
                imageList = backList;
                adapter.setImages(imageList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back hides the keyboard and finishes without setting a result or storing anything.
        if (id == R.id.actionbar_iv_left) {
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            //finish当前activity
            finish();
        } else if (id == R.id.iv_camera_use) {
            // 拍照
            openCamera();
        } else if (id == R.id.iv_picker_pic) {
            // 导入图片
            openImagePicker();
        } else if (id == R.id.iv_voice_use) {
            // 音频
        } else if (id == R.id.tv_time_happen) {
            showTimePicker();
        } else if (id == R.id.actionbar_tv_right) {
            //提醒时间合法性判断
            if (timeSwitch.isChecked() && happenTime < System.currentTimeMillis()) {
                //提醒时间非法
                new TipDialog(this, getResources().getString(R.string.remind_time_illegal));
                return;
            }
            // For fromFlag 1, nothing is stored through ReminderManager. A new bean is returned to
            // the caller under "reminder", with untrimmed content and no note JSON.
            if (1 == fromFlag) {
                //创建bean，通过结果返回
                RemindBean remindBean = new RemindBean(0,
                        System.currentTimeMillis(), happenTime, remindTime, contentEdit.getText().toString(), 0);
                //设置是否需要通知
                remindBean.setNeedNoti(timeSwitch.isChecked()?1:0);
                //设置图片列表
                remindBean.setLocalImgs(imageList);
                Intent intent = new Intent();
                //传递序列化数据
                Bundle bundle = new Bundle();
                bundle.putParcelable("reminder", remindBean);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }else if (2 == fromFlag || 3 == fromFlag) {
                // The passed bean is updated in place and read is reset to 0. Its id is kept, so
                // saveImages below rewrites that reminder's images.
                remindBean.setHappenTime(happenTime);
                remindBean.setCreatTime(remindBean.getCreatTime());
                remindBean.setRemindTime(remindTime);
                remindBean.setIsRead(0);
                remindBean.setRemindContent(contentEdit.getText().toString().trim());
                remindBean.setNoteJsonString(noteJson);
                remindBean.setNeedNoti(timeSwitch.isChecked()?1:0);
                remindBean.setLocalImgs(imageList);
                //未开启提醒时，发生时间设为当前时间
                if(!timeSwitch.isChecked()) {
                    //当前时间
                    remindBean.setHappenTime(System.currentTimeMillis());
                }
                new ReminderManager(this).updateReminder(remindBean);
            } else {
                //新建提醒
                ReminderManager reminderManager = new ReminderManager(AddRemindActivity.this);
                // The bean returned by addReminder replaces the field, and its id keys saveImages.
                // If addReminder returns null, the images are not stored.
                remindBean = new RemindBean(0,
                        System.currentTimeMillis(), happenTime, remindTime, contentEdit.getText().toString().trim(), 0);
                remindBean.setNoteJsonString(noteJson);
                //设置是否需要通知
                remindBean.setNeedNoti(timeSwitch.isChecked()?1:0);
                //设置图片列表
                remindBean.setLocalImgs(imageList);
                if(!timeSwitch.isChecked()) {
                    remindBean.setHappenTime(System.currentTimeMillis());
                }
                remindBean = reminderManager.addReminder(remindBean);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            }
            // Runs after the update or create path, and after the return path only when a bean
            // came with the intent.
            if (remindBean != null) {
                //保存相关图片数据
                saveImages(remindBean.getId());
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            finish();
        } else if (id == R.id.repeat_time) {
            // The chooser's answer arrives in the REQUEST_REPEAT branch of onActivityResult.
            startActivityForResult(new Intent(this, RepeatChooseActivity.class), REQUEST_REPEAT);
        } else if (id == R.id.att_delete_iv) {
            // Only the card and noteJson are cleared; saving then writes the cleared note JSON
            // to the reminder.
            noteJson = "";
            attachmentContainer.removeAllViews();
        }
    }

    /**
     * Shows the time area only while notification is on, and hides the keyboard on each toggle.
     */
    public CompoundButton.OnCheckedChangeListener timeSwitchListener = (buttonView, isChecked) -> {
        timePickerZone.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(AddRemindActivity
                .this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    };

    /**
     * 图片选择器使用的图片加载器
     */
    public class GlideLoader implements ImageLoader {

        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            // The selector's placeholder shows until the image at path loads; the result is
            // center-cropped into the view.
            com.bumptech.glide.Glide.with(context).applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions.placeholderOf(R.mipmap.imageselector_photo).centerCrop()).load(path).into(imageView);
        }
    }

    /**
     * 按内容测量尺寸的网格布局管理器
     */
    public class FullyGridLayoutManager extends GridLayoutManager {

        /**
         * A reused buffer: index 0 holds the width and index 1 the height, margins included, of
         * the last item measurement.
         */
        public int[] measuredSize = new int[2];

        public FullyGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean
                reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        /**
         * The size is built from item extents: one item extent per row along the orientation, and
         * the first item's extent across it. For example, a vertical grid of 4 columns with 6
         * items 100px tall adds at i=0 and i=4, giving 200px. Every item is measured as item 0,
         * see measureChild.
         */
        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
                              int heightSpec) {
            final int widthMode = View.MeasureSpec.getMode(widthSpec);
            final int heightMode = View.MeasureSpec.getMode(heightSpec);
            final int widthSize = View.MeasureSpec.getSize(widthSpec);
            final int heightSize = View.MeasureSpec.getSize(heightSpec);
            int width = 0;
            int height = 0;
            int count = getItemCount();
            int span = getSpanCount();
            for (int i = 0; i < count; i++) {
                measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);

                if (getOrientation() == RecyclerView.HORIZONTAL) {
                    if (i % span == 0) {
                        width = width + measuredSize[0];
                    }
                    if (i == 0) {
                        height = measuredSize[1];
                    }
                } else {
                    if (i % span == 0) {
                        height = height + measuredSize[1];
                    }
                    if (i == 0) {
                        width = measuredSize[0];
                    }
                }
            }
            // An EXACTLY spec replaces the computed size. AT_MOST and UNSPECIFIED keep it, and the
            // fall-through reaches only empty cases.
            switch (widthMode) {
                case View.MeasureSpec.EXACTLY:
                    width = widthSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }

            switch (heightMode) {
                case View.MeasureSpec.EXACTLY:
                    height = heightSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }
            // With no items and no exact spec, the grid measures 0 by 0.
            setMeasuredDimension(width, height);
        }

        private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                  int heightSpec, int[] measuredDimension) {
            // Whatever the position, the view measured is the one for position 0, so every row
            // takes the first item's size.
            if (position < getItemCount()) {
                try {
                    // 总是以第一个item的尺寸测量
                    View view = recycler.getViewForPosition(0);
                    if (view != null) {
                        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                                getPaddingLeft() + getPaddingRight(), p.width);
                        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                                getPaddingTop() + getPaddingBottom(), p.height);
                        view.measure(childWidthSpec, childHeightSpec);
                        // Margins are added so that row sums in onMeasure include the spacing
                        // between items.
                        measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                        measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                        // The view goes back to the recycler so normal layout can reuse it.
                        recycler.recycleView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onItemLongClick(View view, int position) {
        //删除图片操作
        PopupWindow popupWindow = new PopupWindow();
        TextView textView = new TextView(this);
        textView.setText("删除");
        // The popup shows a delete label. It is placed 70px right of and 70px above the item's
        // top-left corner on screen.
        textView.setHeight(DisplayUtils.dpToPx(this,14));
        textView.setBackgroundResource(R.drawable.reminder_att_pic_del);
        textView.setTextColor(Color.WHITE);
        popupWindow.setContentView(textView);
        popupWindow.setWidth((int) DisplayUtils.dpToPxF(this,54.0F));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background together with focusable lets a touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + 70, location[1] - 70);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the image at the captured position from the in-memory list only. Storage
                // changes only when saveImages runs on save.
                imageList.remove(position);
                adapter.setImages(imageList);
                adapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        //打开图片预览编辑界面
        Intent intent = new Intent(this, ImgEditGalleryActivity.class);
        // The editor gets the whole list and the tapped index. Its edited list comes back through
        // the REQUEST_IMAGE_EDIT branch.
        intent.putParcelableArrayListExtra("imgDatas", imageList);
        intent.putExtra("curPosition", position);
        startActivityForResult(intent,REQUEST_IMAGE_EDIT);
    }
}
