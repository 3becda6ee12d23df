package app.chat.course.viewer;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.FilterItemBean;
import com.elnoren.mobile.misavio.FilterLabelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the fixed filter groups of the activity library filter: by activity type (label type 0,
 * activeType -1 for all) and by time (label type 2, timeType -1 for any time).
 */
public class LabelFactory {

    public static final int LABEL_TYPE_CATEGORY = 0;
    public static final int LABEL_TYPE_COURSE = 1;
    public static final int LABEL_TYPE_TIME = 2;

    /** Activity types offered: sign-in 2, discussion 5, vote 43, quiz 42, group task 35. */
    static final int[] ACTIVE_TYPES = {2, 5, 43, 42, 35};
    static final int[] ACTIVE_NAMES = {R.string.filter_type_sign, R.string.filter_type_discuss, R.string.filter_type_vote,
            R.string.filter_type_quiz, R.string.filter_type_group_task};

    private static FilterItemBean item(String name, int filterType) {
        FilterItemBean bean = new FilterItemBean();
        bean.setName(name);
        bean.setFilterType(filterType);
        bean.setChecked(false);
        bean.setActiveType(-1);
        bean.setTimeType(-1);
        return bean;
    }

    public FilterLabelBean createCategoryLabel(Activity activity) {
        List<FilterItemBean> items = new ArrayList<>();
        FilterItemBean all = item(activity.getString(R.string.filter_all), LABEL_TYPE_CATEGORY);
        all.setChecked(true);
        items.add(all);
        for (int i = 0; i < ACTIVE_TYPES.length; i++) {
            FilterItemBean bean = item(activity.getString(ACTIVE_NAMES[i]), LABEL_TYPE_CATEGORY);
            bean.setActiveType(ACTIVE_TYPES[i]);
            items.add(bean);
        }
        FilterLabelBean label = new FilterLabelBean();
        label.setName(activity.getString(R.string.filter_label_category));
        label.setType(LABEL_TYPE_CATEGORY);
        label.setFold(false);
        label.setFilterList(items);
        return label;
    }

    public FilterLabelBean createGradeLabel(Activity activity) {
        List<FilterItemBean> items = new ArrayList<>();
        FilterItemBean all = item(activity.getString(R.string.filter_all), LABEL_TYPE_TIME);
        all.setChecked(true);
        items.add(all);
        int[] names = {R.string.filter_time_week, R.string.filter_time_month, R.string.filter_time_earlier};
        for (int i = 0; i < names.length; i++) {
            FilterItemBean bean = item(activity.getString(names[i]), LABEL_TYPE_TIME);
            bean.setTimeType(i + 1);
            items.add(bean);
        }
        FilterLabelBean label = new FilterLabelBean();
        label.setName(activity.getString(R.string.filter_label_time));
        label.setType(LABEL_TYPE_TIME);
        label.setFold(false);
        label.setFilterList(items);
        return label;
    }
}
