/*
 * Binds downloaded courses to list rows. Each row shows the category, name, count and total size
 * of chapters that are downloaded and unzipped, the expiry date with the days left, an expired
 * badge, and the cover image. Each bind runs a chapter database query for the current account and
 * writes the computed remaining text back into the course with setRemainingTime. Days left are
 * counted from the course time stamp, and only when that stamp is within one day of the device
 * clock; otherwise errorText is shown.
 */
package app.valsazo.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.valsazo.RkChapterEntity;
import com.elnoren.mobile.valsazo.RkCourseInfoEntity;
import com.elnoren.study.account.AccountManager;

import app.log.Logger;
import app.util2.ImageLoader2;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineCourseAdapter extends RecyclerView.Adapter<OfflineCourseAdapter.CourseViewHolder> {

    /**
     * Returned by formatRemainingTime in place of a day count when the stored time stamp and the
     * device clock differ by a day or more; onBindViewHolder compares against it to choose the
     * colouring.
     */
    public static final String errorText = "系统时间有误";

    public Context context;

    public List<RkCourseInfoEntity> courses;

    public OfflineCourseAdapter(Context context, List<RkCourseInfoEntity> courses) {
        this.context = context;
        this.courses = courses;
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        final RkCourseInfoEntity courseInfo = this.courses.get(position);
        String classifyInfo = courseInfo.getClassify();
        try {
            JSONObject jsonObject = new JSONObject(classifyInfo);
            String classify = jsonObject.getString("cname");
            holder.typeView.setText(classify);
        } catch (JSONException e) {
            Logger.error("", Log.getStackTraceString(e));
        }
        holder.nameView.setText(courseInfo.getCourseName());

        // Counts only chapters with download_status 2 and unzip_status 1, the same filter
        // openReplayOrLocal uses before opening a local replay.
        String sql = "puid=" + AccountManager.getInstance().getCurrentAccount().getPuid() + " and course_id=" + courseInfo.getId()
                + " and download_status=2 and unzip_status=1";
        List<RkChapterEntity> chapters = ChapterDao.getInstance(context).query(sql);
        String totalSize = formatTotalSize(chapters);
        StringBuilder downloadInfo = new StringBuilder();
        downloadInfo.append("").append(chapters.size()).append("(").append(totalSize).append("")
                .append(courseInfo.getChapterCount());
        holder.countView.setText(downloadInfo);

        // Keeps the part before the first space, which is the date in a yyyy-MM-dd HH:mm:ss value.
        String date = courseInfo.getExpiryTime().split(" ")[0];
        String remaining = formatRemainingTime(courseInfo);
        courseInfo.setRemainingTime(remaining);
        if (errorText.equals(remaining)) {
            // Colours the date, then the next four characters, then the rest of the error text.
            SpannableStringBuilder spannableText = new SpannableStringBuilder(date + "" + remaining);
            int dateLen = date.length();
            spannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_cc_publisher)), 0, dateLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_999999)), dateLen, dateLen + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_cc_publisher)), dateLen + 4, spannableText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.remainingView.setText(spannableText);
        } else {
            SpannableStringBuilder spannableText = new SpannableStringBuilder(date + " 到期 距离到期还有" + remaining + "");
            // lastIndexOf finds the appended day count even when the same digits also appear
            // inside the date, because nothing follows the count.
            int startIndex = spannableText.toString().lastIndexOf(remaining);
            int dateLen = date.length();
            spannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_cc_publisher)), 0, dateLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_999999)), dateLen, startIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_cc_publisher)), startIndex, startIndex + remaining.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_999999)), startIndex + remaining.length(), startIndex + remaining.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.remainingView.setText(spannableText);

        }

        // The badge shows only when the day count is exactly "0", which includes an expiry at or
        // before the time stamp.
        holder.expiredView.setVisibility("0".equals(remaining) ? View.VISIBLE : View.GONE);
        ImageLoader2.load(context, courseInfo.getCoverImg(), holder.coverView, com.fanzhou.R.drawable.icon_user_head_portrait);
    }

    @Override
    public int getItemCount() {
        return null == this.courses ? 0 : this.courses.size();
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rk_offline_download, null);
        return new CourseViewHolder(view);
    }

    /**
     * Parses the course time stamp. If parsing fails, startTime stays 0, the gap to now exceeds a
     * day, and errorText is returned. Otherwise the result is the whole days from the stamp to the
     * expiry, plus one: a 36-hour gap gives 1 + 1 = 2 and a 10-minute gap gives 1. An expiry that
     * fails to parse or is not later than the stamp gives 0.
     */
    private String formatRemainingTime(RkCourseInfoEntity course) {
        String today = course.getTimeStamp();
        long startTime = 0;
        try {
            // SimpleDateFormat 非线程安全
            startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(today).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long sysTime = System.currentTimeMillis();
        long diff = sysTime - startTime;
        if (Math.abs(diff) < 24 * 60 * 60 * 1000) {
            long endTime = 0;
            try {
                endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(course.getExpiryTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long remain = endTime - startTime;
            int value = remain > 0 ? (int) (remain / 1000 / 60 / 60 / 24) + 1 : 0;
            return value + "";
        } else {
            return errorText;
        }
    }

    /**
     * Sums the chapter sizes in bytes and formats them as megabytes with one decimal; an empty
     * list gives 0.0.
     */
    private String formatTotalSize(List<RkChapterEntity> chapters) {
        double totalSize = 0;
        for (RkChapterEntity chapter : chapters) {
            totalSize += chapter.getTotalSize();
        }
        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
        return decimalFormat.format(totalSize / 1024 / 1024);
    }


    public static class CourseViewHolder extends RecyclerView.ViewHolder {

        public TextView typeView;
        public TextView nameView;
        public TextView countView;
        public TextView remainingView;
        public ImageView coverView;
        public ImageView expiredView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            typeView = itemView.findViewById(R.id.course_type);
            nameView = itemView.findViewById(R.id.course_name);
            countView = itemView.findViewById(R.id.download_count);
            remainingView = itemView.findViewById(R.id.remaining_time);
            coverView = itemView.findViewById(R.id.course_image);
            expiredView = itemView.findViewById(R.id.expired);
        }
    }

}
