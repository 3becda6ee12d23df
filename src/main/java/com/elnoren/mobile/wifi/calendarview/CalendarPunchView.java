/*
 * Shows a horizontally paged calendar of months as a RecyclerView, with a header band above the
 * pages where the week names are drawn. Each adapter position stands for one month, counted from
 * startMonth of startYear, and the setters turn a year and month into that position, scroll to it
 * and rebind the pages. Every bind reads the selected date, the range fields and the adapter's
 * shared scheme list, so these must be set before notifyDataSetChanged runs. When a page finishes
 * layout, the schemes are cleared and the listener gets the month's first and last day, so a
 * caller can fetch fresh marks and push them back through updateSchemes or a setter that takes
 * schemes.
 */
package com.elnoren.mobile.wifi.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import app.log.Logger;
import app.media.ListUtils;
import app.core.mobile.attendance.calendar.CalendarLayoutManager;
import app.core.mobile.attendance.calendar.CalendarMonthView;
import app.core.main.attendance.date.CalendarUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class CalendarPunchView extends RecyclerView {

    public static final  int MIN_YEAR = 2015;

    public static final  int MAX_YEAR = 2095;

    private static final String TAG   = CalendarPunchView.class.getSimpleName();

    private final CalendarLayoutManager layoutManager = new CalendarLayoutManager(getContext().getApplicationContext(), HORIZONTAL, false);

    private CalendarAdapter adapter;

    private int    selectedYear  = CalendarUtils.getYear(); //选中的时间
    private int    selectedMonth = CalendarUtils.getMonth();  //从1开始
    private int    selectedDay   = CalendarUtils.getDay();

    /**
     * Range bounds start as the full MIN_YEAR..MAX_YEAR span; only the constructor clamps years to
     * it, while setRange stores its values as given.
     */
    private int startYear = MIN_YEAR;

    private int endYear = MAX_YEAR;

    private int startMonth = 1;

    private int endMonth = 12;

    private CharSequence[] weekNames;

    private int textColor   = Color.BLACK;

    private float textSize   = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,  16, getResources().getDisplayMetrics());

    private int headerColor = Color.WHITE;

    private Handler handler;

    private Paint textPaint;

    private Paint bodyPaint;

    private Paint headerPaint;

    private OnCalendarChangeListener listener;

    /**
     * The layout-complete callback in initLayout always passes false for the last two flags.
     */
    public interface OnCalendarChangeListener {
        /**
         * 日历变化回调
         *
         * @param year  年
         * @param month 月
         * @param start 开始的日期
         * @param end   结束的日期
         */
        void onCalendarChanged(int year, int month, int start, int end, boolean b, boolean isNext);
    }

    /**
     * Set this before the first pages are created, because onCreateViewHolder hands the listener
     * only to pages made after it is set.
     */
    public void setOnCalendarChangeListener(OnCalendarChangeListener listener) {
        this.listener = listener;
    }

    public CalendarPunchView(@NonNull Context context) {
        this(context, null);
    }

    public CalendarPunchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        handler = new Handler(Looper.getMainLooper());

        // Default header height is 30dp converted to pixels, used when the attribute is absent.
        float paddingTop = 30 * getResources().getDisplayMetrics().density;

        TypedArray typedArray = null;
        try {
            // Attributes are read by fixed styleable indices; any exception is logged and the
            // field defaults already assigned stay in effect.
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.CalendarPunchView);

            selectedDay = typedArray.getInt(10 , selectedDay);

            startYear = typedArray.getInt(6 ,startYear);

            endYear = typedArray.getInt(4 ,endYear);

            // Years outside MIN_YEAR..MAX_YEAR are pulled back to the nearest bound; months are
            // taken as given.
            if (startYear <= MIN_YEAR) {
                startYear = MIN_YEAR;
            }
            if (endYear >= MAX_YEAR) {
                endYear = MAX_YEAR;
            }

            startMonth = typedArray.getInt(7 ,startMonth);

            endMonth = typedArray.getInt(5 ,endMonth);


            paddingTop = typedArray.getDimension(17 , paddingTop);

            textColor = typedArray.getColor(18 , textColor);

            textSize = typedArray.getDimension(19 , textSize);

            headerColor = typedArray.getColor(15 , headerColor);

            weekNames = typedArray.getTextArray(20);

        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        } finally {
            if(typedArray != null) {
                // Recycled in finally so the TypedArray is released even when reading throws.
                typedArray.recycle();
            }
        }
        // The top padding becomes the header band; onDraw and dispatchTouchEvent both treat
        // getPaddingTop() as the bottom edge of the header.
        setPadding(getLeft(), (int) (getTop() + paddingTop), getRight(), getBottom());

        // Paints are built after the attributes are read so they pick up the styled color and
        // size.
        initPaints();

        initLayout();
    }


    private void initLayout() {
        // The layout manager and adapter must be in place before any setter scrolls or notifies,
        // which is why this runs in the constructor.
        layoutManager.setStackFromEnd(true);
        setLayoutManager(layoutManager);
        setHasFixedSize(true);
        // With no view cache, pages that leave the screen go through onBindViewHolder again on
        // return and so pick up the current selection and schemes.
        setItemViewCacheSize(0);
        adapter = new CalendarAdapter();
        setAdapter(adapter);

        // Runs only for pages that have day models; empty pages trigger neither the scheme reset
        // nor the callback.
        layoutManager.setOnLayoutCompleteListener((monthView, startPosition, endPosition, isNext, fromUser) -> {
            List<CalendarModel> days = monthView.getModelList();
            if (days != null && days.size() != 0) {
                int year = monthView.getYear();
                int month = monthView.getMonth();
                Calendar calendar = CalendarUtils.getCalendar();
                // The day is pinned to 1 so a current day such as 31 cannot roll February into
                // March when the fields resolve; MONTH takes month - 1 because Calendar months are
                // zero-based.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                int maxV = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                //清除已经过时的历史数据
                adapter.setSchemes(null);

                // Reports the whole month as 1..maxV, e.g. 2024/2 gives 1..29, so the caller can
                // load marks for the full page.
                if(listener != null) {
                    listener.onCalendarChanged(year , month , 1 , maxV , false , false);
                }
            }
        });
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches inside the header band are refused, so the pages never receive or scroll from
        // them.
        if(event.getY() <= getPaddingTop()) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    public long getSelectDate() {
        return CalendarUtils.getDateMillis(selectedYear , selectedMonth , selectedDay);
    }


    /**
     * 重新置为今天
     */
    public void resetToToday() {
        // Delegates to setYearMonthDay, which both moves the selection and scrolls to today's
        // month.
        setYearMonthDay(CalendarUtils.getYear(), CalendarUtils.getMonth(), CalendarUtils.getDay());
    }

    private void initPaints() {
        //text
        textPaint = createPaint(textColor, textSize);

        //header
        headerPaint = createPaint(headerColor, textSize);

        //body
        bodyPaint = createPaint(Color.WHITE, textSize);
    }

    private Paint createPaint(int color, float textSize) {
        // Center alignment makes the x passed to drawText the middle of a week column.
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setFakeBoldText(false);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        return textPaint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // RecyclerView draws its children after onDraw, so the white body rectangle acts as a
        // background beneath the month pages.
        canvas.drawRect(0, 0, getWidth(), getPaddingTop(), headerPaint); //H
        drawWeekNames(canvas);
        canvas.drawRect(0, getPaddingTop(), getWidth(), getHeight(), bodyPaint); //B
    }

    private void drawWeekNames(Canvas canvas) {
        // The text is placed at half the header height plus a third of the font height, which sits
        // roughly centered in the band.
        float baseline2 = (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 3;
        // Integer division leaves any remainder pixels empty at the right edge; names are drawn
        // only when exactly seven are supplied.
        int weekWidth = getWidth() / 7;
        float firstBaseline = (getPaddingTop() / 2f);

        //绘制星期
        if (weekNames != null && weekNames.length == 7) {
            for (int i = 0; i < 7; i++) {
                canvas.drawText((String) weekNames[i], (weekWidth * i) + (weekWidth / 2f), (firstBaseline + baseline2), textPaint);
            }
        }
    }

    /**
     * 设置起始的年、月、日
     */
    public void setYearMonthDay(int year, @IntRange(from = 1, to = 12) int month, int day) {
        // Only the ordering of the years and the month bounds are checked; the requested year and
        // month are not compared with the range.
        if (endYear < startYear || startMonth < 1 || endMonth > 12) {
            throw new RuntimeException("初始化参数错误");
        }

        //校准
        this.selectedDay = day;
        this.selectedYear = year;
        this.selectedMonth = month;

        int position;

        if (year == startYear) {//同一年
            // In the start year the position is the month offset from startMonth.
            position = month - startMonth;
        } else {
            position = (((year - startYear) * 12) - startMonth) + (month);
        }
        // Position example with range 2015/1: 2016/3 gives (1*12 - 1) + 3 = 14, and 2015/3 gives 3
        // - 1 = 2.
        layoutManager.scrollToPositionWithOffset(position, 0);

        // RecyclerView rejects adapter notifications during a layout pass, so in that case the
        // refresh is posted to the main looper.
        if (isComputingLayout()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * 设置起始的年、月、日
     */
    public void setYearMonthDayWithSchemes(int year, @IntRange(from = 1, to = 12) int month, int day , List<CalendarModel.SchemeModel> schemes) {
        if (endYear < startYear || startMonth < 1 || endMonth > 12) {
            throw new RuntimeException("初始化参数错误");
        }

        //校准
        this.selectedDay = day;
        this.selectedYear = year;
        this.selectedMonth = month;

        int position;

        if (year == startYear) {//同一年
            position = month - startMonth;
        } else {
            position = (((year - startYear) * 12) - startMonth) + (month);
        }
        layoutManager.scrollToPositionWithOffset(position, 0);
        // Schemes are stored before the notify so that the rebound pages receive them.
        adapter.setSchemes(schemes);

        if (isComputingLayout()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 跳到某一年月并设置其标记数据
     */
    public void setYearMonthWithSchemes(int year, @IntRange(from = 1, to = 12) int month, List<CalendarModel.SchemeModel> schemes) {
        if (endYear < startYear || startMonth < 1 || endMonth > 12) {
            throw new RuntimeException("初始化参数错误");
        }

        // Unlike the other setters, this one keeps the current selected date and only moves to the
        // month and its marks.
        int position;

        if (year == startYear) {//同一年
            position = month - startMonth;
        } else {
            position = (((year - startYear) * 12) - startMonth) + (month);
        }
        layoutManager.scrollToPositionWithOffset(position, 0);
        adapter.setSchemes(schemes);

        if (isComputingLayout()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 設置日期(時分秒)
     * @param time
     */
    public void setDate(long time) {
        CalendarDay day = CalendarDay.from(new Date(time));
        // One is added to the month to match the 1-based months this view uses.
        setYearMonthDay(day.getYear(), day.getMonth() + 1 , day.getDay());
    }

    /**
     * 直接滑动到某一个年月处
     */
    @Override
    public void scrollTo(int year, @IntRange(from = 1, to = 12) int month) {
        // Overrides View.scrollTo so its two ints mean year and month, not pixel offsets; it
        // throws when no adapter is attached.
        if (getAdapter() == null || endYear < startYear || startMonth < 1 || endMonth > 12) {
            throw new RuntimeException("初始化参数错误");
        }
        if (year == startYear) {//同一年
            // Uses the same position formula as the setters, but animates there instead of
            // jumping.
            smoothScrollToPosition(month - startMonth);
        } else {
            smoothScrollToPosition((((year - startYear) * 12) - startMonth) + (month));
        }
    }


    /**
     * 设置外部可设置日历范围
     *
     * @param startYear 开始年
     * @param startMonth 开始的月
     * @param endYear   结束的年
     * @param endMonth   结束的月 最小1
     */
    public void setRange(int startYear, @IntRange(from = 1, to = 12) int startMonth, int endYear, @IntRange(from = 1, to = 12) int endMonth) {
        // The fields change here, the item count cached in the tag is cleared and pages are
        // rebound.
        this.startYear = startYear;
        this.endYear = endYear;
        this.startMonth = startMonth;
        this.endMonth = endMonth;
        setTag(null);
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新当前的绑定X
     * @param schemes
     */
    public void updateSchemes(List<CalendarModel.SchemeModel> schemes) {
        try {
            // Only the first visible page is updated; other pages get schemes through a setter and
            // a rebind.
            int position = layoutManager.findFirstVisibleItemPosition();
            if(position < 0) {
                return;
            }
            View view = layoutManager.findViewByPosition(position);
            if(view instanceof BaseCalendarView) {
                BaseCalendarView calendarView = (BaseCalendarView) view;
                List<CalendarModel> models = calendarView.getModelList();
                if(ListUtils.isEmpty(models)) {
                    return;
                }
                if(!ListUtils.isEmpty(schemes)) {
                    for(CalendarModel.SchemeModel scheme : schemes) {
                        for(CalendarModel calendarModel : models) {
                            // A scheme matches every model whose key is a prefix of the scheme
                            // key, so one scheme can land on several days.
                            if(scheme.getKey().startsWith(calendarModel.getKey())) {
                                calendarModel.setSchemeModel(scheme);
                            }
                        }
                    }
                }
                // postInvalidate redraws the page with the new marks and can be called from any
                // thread.
                calendarView.postInvalidate();
            }
        } catch (Exception e) {
            Logger.error(TAG , e.getMessage() , e);
        }
    }


    private static final class CalendarViewHolder extends ViewHolder {

        public CalendarViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class CalendarAdapter extends Adapter<ViewHolder> {

        /**
         * One list is shared by every bound page; null means no marks.
         */
        private List<CalendarModel.SchemeModel> schemes;

        public void setSchemes(List<CalendarModel.SchemeModel> schemes) {
            this.schemes = schemes;
        }

        @Override
        public int getItemCount() {
            // The count is cached in the RecyclerView's own tag, so any other setTag on this view
            // would change the page count.
            if(getTag() != null) {
                return (int) getTag();
            }
            // An invalid range yields a single page instead of a negative count.
            if (endYear < startYear) {
                return 1;
            } else {
                if (startMonth < 1) {
                    return 1;
                } else {
                    if (endMonth > 12) {
                        return 1;
                    }
                }
            }
            // Item count spans from startMonth of startYear to endMonth of endYear inclusive. With
            // 2015/1 to 2095/12 it is 79*12 + 12 + 12 = 972 months. The result is cached in the
            // view tag until setRange clears it.
            int cc = (endYear - startYear - 1) * 12 + (12 - startMonth + 1) + endMonth;
            // When startYear equals endYear the formula reduces to endMonth - startMonth + 1, e.g.
            // months 3..5 give 3 pages.
            setTag(cc);
            return cc;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            BaseCalendarView view = (CalendarMonthView) holder.itemView;

            view.setSelectedDate(selectedYear, selectedMonth, selectedDay);

            // With startMonth 1: position 0 gives m 0, n 1, so 2015/1; position 11 gives m 1, n 0,
            // which the branch below turns into 2015/12; position 12 gives 2016/1.
            int m = (startMonth + position) / 12;

            int n = (position + startMonth) % 12;

            int year = startYear + m, month = n;

            if (n == 0) {
                year--;
                month = 12;
            }
            view.setYearMonth(year, month, schemes);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each page gets match-parent width so a single month fills the horizontal list.
            CalendarMonthView view = new CalendarMonthView(getContext().getApplicationContext());
            if(listener != null) {
                view.setOnCalendarChangeListener(listener);
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CalendarViewHolder(view);
        }
    }
}
