/*
 * Binds course, class and invite data to a dialog layout and lets the user copy the invite code or
 * ask to rename the class. The views exist only after onCreate, so each display setter stores its
 * value and calls bind, which returns early until then. onCreate and show both call bind, so
 * values set before the first show still appear. A long press on the code copies it to the
 * clipboard; a tap on the class name goes to the edit listener when editing is allowed.
 */
package app.course.data.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.R;

/**
 * Shows the QR code and invite code of a class so students can join it. The dialog may be kept
 * and shown again; the setters refresh what it shows.
 */
public class InviteCodeDialog extends Dialog {

    public interface OnEditClazzNameListener {
        void onEditClazzName(String clazzId, String clazzName);
    }

    private CourseQrCode qrCode;
    private String clazzId;
    private String clazzName;
    private String courseName;
    private Course course;
    private boolean editable;
    private boolean nonClassType;
    private OnEditClazzNameListener editListener;

    private TextView tvCourseName;
    private TextView tvClazzName;
    private TextView tvInviteCode;
    private ImageView ivQrCode;

    public InviteCodeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invite_code);
        setCanceledOnTouchOutside(true);
        tvCourseName = findViewById(R.id.tv_invite_course_name);
        tvClazzName = findViewById(R.id.tv_invite_clazz_name);
        tvInviteCode = findViewById(R.id.tv_invite_code);
        ivQrCode = findViewById(R.id.iv_invite_qrcode);
        // Returning true consumes the long press, so no click handling follows the copy.
        tvInviteCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyInviteCode();
                return true;
            }
        });
        tvClazzName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and listener are read at tap time, so setEditable needs no rebind and
                // takes effect on the next tap.
                if (editable && editListener != null) {
                    editListener.onEditClazzName(clazzId, clazzName);
                }
            }
        });
        // Applies any values that setters stored before the views existed.
        bind();
    }

    @Override
    public void show() {
        // The first show runs onCreate inside super.show, so this bind sees the views; calling
        // bind twice just sets the same values again.
        super.show();
        bind();
    }

    private void bind() {
        // Null views mean onCreate has not run yet; the stored values are shown by the bind at the
        // end of onCreate.
        if (tvCourseName == null) {
            return;
        }
        // An explicit course name wins; the course's name is used only when it is null or empty.
        // Example: courseName "" and course.name "Math" shows "Math".
        String name = courseName;
        if (TextUtils.isEmpty(name) && course != null) {
            name = course.name;
        }
        tvCourseName.setText(name == null ? "" : name);
        // A course-level invite (not a class) shows no class name.
        tvClazzName.setVisibility(nonClassType || TextUtils.isEmpty(clazzName) ? View.GONE : View.VISIBLE);
        tvClazzName.setText(clazzName == null ? "" : clazzName);
        String code = getInviteCode();
        // Only a null code blanks the text. An empty code still goes through the label format,
        // showing the label with nothing after it.
        tvInviteCode.setText(code == null ? "" : getContext().getString(R.string.invite_code_label, code));
        if (qrCode != null && !TextUtils.isEmpty(qrCode.getQrcode())) {
            try {
                Glide.with(getContext()).load(qrCode.getQrcode()).into(ivQrCode);
            } catch (RuntimeException e) {
                // The context may be a destroyed activity.
                ivQrCode.setImageDrawable(null);
            }
        } else {
            // Clearing the image keeps a reused dialog from showing the previous class's QR code
            // when the new one has none.
            ivQrCode.setImageDrawable(null);
        }
    }

    private void copyInviteCode() {
        String code = getInviteCode();
        // A null or empty code copies nothing and shows no toast.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The toast appears only when the clipboard service was obtained and the copy was made.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("invitecode", code));
            Toast.makeText(getContext(), R.string.invite_code_copied, Toast.LENGTH_SHORT).show();
        }
    }

    public String getInviteCode() {
        // The invite code is read from the QR code data on each call; it has no field of its own.
        return qrCode == null ? null : qrCode.getInvitecode();
    }

    public CourseQrCode getQrCode() {
        return qrCode;
    }

    public void setQrCode(CourseQrCode qrCode) {
        this.qrCode = qrCode;
        bind();
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        // No rebind, because the id is never shown; it is only passed to the edit listener.
        this.clazzId = clazzId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
        bind();
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
        bind();
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
        bind();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isNonClassType() {
        return nonClassType;
    }

    public void setNonClassType(boolean nonClassType) {
        this.nonClassType = nonClassType;
        bind();
    }

    public void setOnEditClazzNameListener(OnEditClazzNameListener listener) {
        this.editListener = listener;
    }
}
