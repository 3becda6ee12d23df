/*
 * Shows a course curriculum as a header row set: course name, teach plan, weeks, class or teacher,
 * and local and online rooms. The constructors inflate the layout and look up every child view
 * once. After that, bindCurriculum fills text, colours, icons and visibility from one Curriculum
 * and a role flag, and can be called again on the same header. Clicks are forwarded to the
 * OptionListener read from the field at click time, so setOnOptionListener may be called before or
 * after binding.
 */
package com.elnoren.mobile.course.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.Curriculum;

import app.util2.CommonUtils2;

public class CourseCurriculumHeader extends ConstraintLayout {

    /**
     * Because inflate is given this header as the parent, it attaches the layout to the header and
     * returns the header itself, so rootView is this view.
     */
    public View rootView;
    public TextView courseNameText;
    public TextView editView;

    public TextView localRoomText;
    public TextView onlineRoomText;
    public View locationLayout;
    public TextView teachPlanText;
    public View planLayout;
    public View weekLayout;
    public View classLayout;
    public TextView weekText;
    public TextView classNameText;
    public TextView classText;

    public View classLocationLayout ;

    /**
     * May be null; every click handler checks it before forwarding, so clicks before a listener is
     * set are ignored.
     */
    public OptionListener optionListener;

    public CourseCurriculumHeader(Context context) {
        this(context, null);
    }

    public CourseCurriculumHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both chain here, so initViews runs exactly once per
     * instance, whichever constructor is used.
     */
    public CourseCurriculumHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        rootView = ViewGroup.inflate(getContext(), R.layout.course_curriculum_header, this);
        courseNameText = rootView.findViewById(R.id.tv_course_name);
        editView = rootView.findViewById(R.id.tv_edit);
        localRoomText = rootView.findViewById(R.id.tv_local_class_room);
        onlineRoomText = rootView.findViewById(R.id.tv_online_class_room_name);
        locationLayout = rootView.findViewById(R.id.ll_location);

        teachPlanText = rootView.findViewById(R.id.tv_teach_plan_name);
        planLayout = rootView.findViewById(R.id.rl_plan);

        weekLayout = rootView.findViewById(R.id.rl_week);
        classLayout = rootView.findViewById(R.id.rl_class);
        weekText = rootView.findViewById(R.id.tv_week_name);
        classNameText = rootView.findViewById(R.id.tv_class_name);
        classText = rootView.findViewById(R.id.tv_class);

        classLocationLayout = rootView.findViewById(R.id.rl_class_location);

        // Default state before any bind: the week row shows, while the location and plan rows stay
        // hidden until bindCurriculum finds data for them.
        weekLayout.setVisibility(VISIBLE);
        locationLayout.setVisibility(GONE);
        planLayout.setVisibility(GONE);
    }

    public void bindCurriculum(Curriculum curriculum,
                               boolean isStudentView) {
        // A null curriculum returns before touching any view, so the header keeps whatever the
        // last bind or initViews left.
        if (curriculum == null) return;
        courseNameText.setText(curriculum.getCourseName());
        // A new listener object replaces the previous one on each bind; it forwards to whatever
        // optionListener holds when the click happens.
        courseNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionListener != null) {
                    optionListener.onCourseNameClick();
                }
            }
        });

        teachPlanText.setText(curriculum.getTeachPlanName());
        // The plan row hides only when both the plan id and the PPT are blank. For example, an id
        // with no PPT still shows the row, just without the icon set below.
        if (CommonUtils2.isBlank(curriculum.getTeachPlanId()) && CommonUtils2.isBlank(curriculum.getTeachPlanPPT())) {
            planLayout.setVisibility(GONE);
        } else {
            planLayout.setVisibility(VISIBLE);
        }
        // The logo icon depends on the PPT alone; passing 0 for every side removes any icon left
        // from an earlier bind.
        if (CommonUtils2.isNotBlank(curriculum.getTeachPlanPPT())) {
            teachPlanText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_teach_plan_logo,0,0,0);
        } else {
            teachPlanText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
        // The weeks row and its text move together, so a blank weeks value hides the row instead
        // of showing an empty label.
        if (CommonUtils2.isNotBlank(curriculum.getWeeks())) {
            weekLayout.setVisibility(VISIBLE);
            weekText.setText(curriculum.getWeeks());
        } else {
            weekLayout.setVisibility(GONE);
        }

        // The same row means different things by role. A student sees the class name, with a click
        // listener. A teacher sees the teacher name, with the listener cleared here.
        if (isStudentView) {
            // Student styling: the course name, class name and label all turn blue, and the label
            // uses the class string.
            courseNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
            classNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
            classText.setText(getResources().getString(R.string.curriculum_class));
            classText.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
            // The class row appears only when the class name is non-blank; only then is the click
            // listener that fires onClassClick attached.
            if (CommonUtils2.isNotBlank(curriculum.getClassName())) {
                classNameText.setText(curriculum.getClassName());
                classLayout.setVisibility(VISIBLE);
                classLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (optionListener != null) {
                            optionListener.onClassClick();
                        }
                    }
                });
            } else {
                classLayout.setVisibility(GONE);
            }
        } else {
            // This branch clears the listener on classLayout, so a listener from an earlier
            // student bind does not stay in place.
            classLayout.setOnClickListener(null);
            // Teacher styling uses the teach label in grey, a darker grey course name, and the
            // teacher's name in the same row.
            classText.setText(getResources().getString(R.string.curriculum_teach));
            classText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
            courseNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            classNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
            if (CommonUtils2.isNotBlank(curriculum.getTeacherName())) {
                classNameText.setText(curriculum.getTeacherName());
                classLayout.setVisibility(VISIBLE);
            } else {
                classLayout.setVisibility(GONE);
            }
        }

        // The teach plan and edit listeners are set on every bind, whatever the role, so these
        // clicks always reach optionListener when it is set.
        teachPlanText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionListener != null) {
                    optionListener.onTeachPlanClick();
                }
            }
        });

        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionListener != null) {
                    optionListener.onEditClick();
                }
            }
        });

        // Both location rows are hidden only when the local and online values are both blank.
        // Otherwise both rows show, and the branches below pick which room texts appear.
        if (CommonUtils2.isBlank(curriculum.getLocation()) && CommonUtils2.isBlank(curriculum.getOnlineLocation())) {
            locationLayout.setVisibility(GONE);
            classLocationLayout.setVisibility(GONE);
        } else {
            locationLayout.setVisibility(VISIBLE);
            classLocationLayout.setVisibility(VISIBLE);
            // With both rooms present, the online room gets the rounded background, room icon,
            // blue text and a click listener, and the local room is shown beside it in grey.
            if (!CommonUtils2.isEmpty(curriculum.getOnlineLocation()) && !CommonUtils2.isEmpty(curriculum.getLocation())){
                onlineRoomText.setVisibility(VISIBLE);
                onlineRoomText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_circular_bead_fff5f6f8));
                onlineRoomText.setText(curriculum.getOnlineLocation());
                onlineRoomText.setTextColor(getContext().getResources().getColor(R.color.elnoren_blue));
                onlineRoomText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_class_room_logo,0,0,0);
                onlineRoomText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (optionListener != null) {
                            optionListener.onOnlineRoomClick();
                        }
                    }
                });
                localRoomText.setText(curriculum.getLocation());
                localRoomText.setTextColor(getContext().getResources().getColor(R.color.color_666666));
                localRoomText.setVisibility(VISIBLE);

            } else if (!CommonUtils2.isEmpty(curriculum.getLocation()) && CommonUtils2.isEmpty(curriculum.getOnlineLocation())){
                // Local room only: the local room is shown in grey and the online text is hidden,
                // so a clickable online room from an earlier bind disappears.
                localRoomText.setText(curriculum.getLocation());
                localRoomText.setTextColor(getContext().getResources().getColor(R.color.color_666666));
                localRoomText.setVisibility(VISIBLE);
                onlineRoomText.setVisibility(GONE);
            } else if (CommonUtils2.isEmpty(curriculum.getLocation()) && !CommonUtils2.isEmpty(curriculum.getOnlineLocation())){
                // Online room only: the local text is hidden, and the online text is given the
                // same styling and listener as in the two-room case.
                localRoomText.setVisibility(GONE);
                onlineRoomText.setVisibility(VISIBLE);
                onlineRoomText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_circular_bead_fff5f6f8));
                onlineRoomText.setText(curriculum.getOnlineLocation());
                onlineRoomText.setTextColor(getContext().getResources().getColor(R.color.elnoren_blue));
                onlineRoomText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_class_room_logo,0,0,0);
                onlineRoomText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (optionListener != null) {
                            optionListener.onOnlineRoomClick();
                        }
                    }
                });
            }
        }

    }

    /**
     * Only stores the reference; the handlers attached in bindCurriculum read this field when
     * clicked, so no rebind is needed.
     */
    public void setOnOptionListener(OptionListener listener) {
        this.optionListener = listener;
    }

    /**
     * Each callback matches one clickable view: the course name, class row, teach plan text, edit
     * view and online room text.
     */
    public interface OptionListener {
        void onCourseNameClick();

        void onClassClick();

        void onTeachPlanClick();

        void onEditClick();

        void onOnlineRoomClick();
    }


}
