/*
 * Orders mixed lists of notebooks and notes and repairs notebook sort values. COMPARATOR puts the
 * notebook with cid "-2" first, then notebooks ahead of notes, then pinned items ahead of
 * unpinned. Notebooks are then ordered by ascending non-zero sort with 0 last, and the final
 * tie-break is newer update time first. sortAndCheck sorts a list this way, and if a notebook has
 * sort 0 or repeats the value before it in its pinned or unpinned group, it renumbers the
 * notebooks by position and returns true. saveAll writes each notebook's pin and sort through
 * NoteBookDao, and minSortOf reports the smallest sort among a folder's children.
 */
package app.attachment.popup;

import android.content.Context;
import android.os.Parcelable;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;

import app.base2.BaseManager;
import app.net.http2.StringUtils3;
import app.note.store.NoteBookDao;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoteSorter extends BaseManager {

    public NoteSorter(Context context) {
        super(context);
    }

    /**
     * 获取 排序的类型，目录-笔记
     */
    public static int getTypeRank(Object object) {
        return getTypeOrder(object);
    }

    public static boolean isDefaultBook(Object object) {
        return isDefaultBookCid(object);
    }

    /**
     * 获取 置顶标识
     */
    public static int getTopFlag(Object object) {
        return getTopValue(object);
    }

    /**
     * 获取 更新时间
     */
    public static long getUpdateTime2(Object object) {
        return getUpdateTimeValue(object);
    }

    /**
     * 获取sort值
     */
    public static double getSortValue(Object object) {
        // An object that is neither a NoteBook nor a Note gets 1.
        double value = 1;
        if (object instanceof NoteBook) {
            value = ((NoteBook) object).getSort();
        } else if (object instanceof Note) {
            value = ((Note) object).getSort();
        }
        return value;
    }

    public static void setSortValue(Object object, double sort) {
        if (object instanceof NoteBook) {
             ((NoteBook) object).setSort(sort);
        } else if (object instanceof Note) {
             ((Note) object).setSort(sort);
        }
    }

    public static long getUpdateTimeValue(Object object) {
        long updateTime = 0;
        if (object instanceof NoteBook) {
            updateTime = ((NoteBook) object).getUpdateTime();
        } else if (object instanceof Note) {
            updateTime = ((Note) object).getUpdateTime();
        }
        return updateTime;
    }

    public static int getTopValue(Object object) {
        int top = 0;
        if (object instanceof NoteBook) {
            top = ((NoteBook) object).getTop();
        } else if (object instanceof Note) {
            top = ((Note) object).getTop();
        }
        return top;
    }

    /**
     * 顺序：文件夹排笔记前面
     */
    public static int getTypeOrder(Object object) {
        // NoteBook is 0 and Note is 1, so subtracting ranks in the comparator puts notebooks
        // first. Any other type also ranks 0 and sorts among the notebooks.
        if (object instanceof NoteBook) {
            return 0;
        } else if (object instanceof Note) {
            return 1;
        } else {
            return 0;
        }
    }

    public static boolean isDefaultBookCid(Object object) {
        if (object instanceof NoteBook) {
            // Cid "-2" marks the notebook that COMPARATOR moves ahead of everything else.
            return StringUtils3.isEqual(((NoteBook) object).getCid(), "-2");
        }
        return false;
    }

    /**
     * Absolute tolerance of 1e-12. For example, 2.0 and 2.0000000000001 count as equal.
     */
    public static boolean nearlyEqual(double a, double b) {
        double diff = Math.abs(b - a);
        return diff < (Math.pow(10, -12));
    }

    public double minSortOf(String cid, boolean isTop) {
        // Starting at 3 caps the result at 3, both for an empty folder and when every child's sort
        // is larger. isTop true considers only children with top 1, and false considers only those
        // with top 0.
        double minSort = 3;
        List<NoteBook> noteBooks = NoteBookDao.getInstance(context).listChildren(cid);
        if (noteBooks != null && !noteBooks.isEmpty()) {
            for (Object book: noteBooks) {
                if (isTop) {
                    if (getTopValue(book) == 1 && getSortValue(book) < minSort) {
                        minSort = getSortValue(book);
                    }
                    continue;
                }
                if (getTopValue(book) == 0 && getSortValue(book) < minSort) {
                    minSort = getSortValue(book);
                }
            }
        }
        return minSort;
    }

    public void saveAll(List<? extends Parcelable> list) {
        NoteBookDao subbookDao = NoteBookDao.getInstance(context);
        for (Object object: list) {
            if (object instanceof NoteBook) {
                // Only notebooks are written; notes in the list are skipped.
                subbookDao.updateStickAndSort((NoteBook) object);
            } else if (object instanceof Note) {
                // 笔记不用更新
            }
        }
    }

    public static Comparator<Object> COMPARATOR = new Comparator<Object>() {
        // 排序组成
        // 笔记本在前，笔记在后
        // 排序在后，更新时间在后
        @Override
        public int compare(Object lhs, Object rhs) {
            int lDefaultType = getTypeRank(lhs);
            boolean lDefault = isDefaultBook(lhs);
            // A default notebook on the left wins at once, before any other key is consulted.
            if (lDefault) return -1;// 默认笔记本置顶

            int rDefaultType = getTypeRank(rhs);
            boolean rDefault = isDefaultBook(rhs);
            if (rDefault) return 1;// 默认笔记本置顶

            if (lDefaultType != rDefaultType) {
                // A notebook against a note gives 0 - 1 = -1, so the notebook comes first.
                return lDefaultType - rDefaultType;
            }

            // if top, top up
            int lStick = getTopFlag(lhs);
            int rStick = getTopFlag(rhs);

            if (lStick != rStick) {
                // The reversed subtraction puts pinned first: lStick 1 against rStick 0 gives -1.
                return rStick-lStick;
            }

            // compare by sort
            if (lDefaultType == 0) {
                // 都是 目录类型
                double lSort = getSortValue(lhs);
                double rSort = getSortValue(rhs);

                if (lSort != rSort) {
                    // Example: sorts 0 and 2 return 1, placing the 0 after the 2, while sorts 2
                    // and 5 return -1. Exact equality is used here, not nearlyEqual.
                    if (lSort == 0) {
                        // sort of 0 comes after
                        return 1;
                    } else if (rSort == 0) {
                        return -1;
                    }
                    return lSort<rSort?-1:1;
                }
            }

            // if same, compare by update time
            long lTime = getUpdateTime2(lhs);
            long rTime = getUpdateTime2(rhs);

            if (lTime != rTime)
                return lTime<=rTime?1:-1;
            return 0;
        }
    };

    /**
     * After sorting, each notebook gets sort = index + 2, so index 0 gets 2 and index 1 gets 3.
     * Notes keep their own values but still occupy indices.
     */
    private void assignSortValues(List<? extends Parcelable> list) {
        Collections.sort(list, COMPARATOR);
        for (int idx = 0; idx < list.size(); idx++) {
            Object object = list.get(idx);
            if (object instanceof NoteBook) {
                ((NoteBook) object).setSort(idx + 2);
            } else if (object instanceof Note) {
            }
        }
    }

    /**
     * 返回（置顶）值是否有调整过
     */
    public boolean sortAndCheck(List<? extends Parcelable> list) {
        // 为了保存置顶内上次的值
        double lastSortValue = 1;
        // 非为置顶内上次的值
        double normalSortValue = 1;
        if (list == null) {
            return false;
        }
        Collections.sort(list, COMPARATOR);
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            // Notes and the default notebook are not checked.
            if (getTypeOrder(object) == 1 || isDefaultBookCid(object)) {
                continue;
            }
            double sortValue = getSortValue(object);
            if (sortValue == 0) {// 有sort为0的，排序，并返回true
                assignSortValues(list);
                return true;
            }
            // Both trackers start at 1, so a first pinned or unpinned notebook with sort 1 also
            // triggers renumbering. Example: unpinned sorts 2, 2 trigger on the second entry,
            // while 2, 3 pass.
            if (getTopValue(object) == 1) {
                if (nearlyEqual(lastSortValue, sortValue)) {
                    assignSortValues(list);
                    return true;
                } else {
                    lastSortValue = sortValue;
                }
            } else {
                if (nearlyEqual(normalSortValue, sortValue)) {
                    assignSortValues(list);
                    return true;
                }
                normalSortValue = sortValue;
            }
        }
        // False means the list was sorted but no sort value was changed.
        return false;
    }
}
