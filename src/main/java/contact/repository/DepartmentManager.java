/*
 * Recomputes stored department head counts by rolling counts up from the deepest sub-departments
 * of one parent to the top-level departments. Each changed department is saved through
 * DepartmentDao, and registered listeners are then notified. The single instance and the listener
 * set are static and shared. getInstance must run before computeUserCounts because it sets the
 * store that method reads.
 */
package contact.repository;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.contacts.ContactsDepartmentInfo;

import app.base2.BaseManager;
import app.contacts.dao.DepartmentDao;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DepartmentManager extends BaseManager {
    public static DepartmentDao departmentStore;
    /**
     * Shared across all instances; because it is a HashSet, adding the same listener twice
     * registers it once.
     */
    public static Set<DataChangeListener> listeners = new HashSet<>();
    public static DepartmentManager instance;
    public static DepartmentManager getInstance(Context context) {
        if (instance == null) {
            instance = new DepartmentManager(context.getApplicationContext());
        }
        // Rebound on every call, so the store follows whichever context was passed last.
        departmentStore = DepartmentDao.getInstance(context);
        return instance;
    }

    public DepartmentManager(Context context) {
        super(context);
    }
    public void removeListener(DataChangeListener listener){
        listeners.remove(listener);
    }

    /**
     * 递增计算部门用户数量
     */
    public void computeUserCounts(String uid, Map<String, Integer> userCountMap, boolean update) {
        // Departments whose custom value is 1 are left out of every count and update.
        List<ContactsDepartmentInfo> depList = new ArrayList<>();
        List<ContactsDepartmentInfo> deps = departmentStore.listAll();
        if(deps!=null && deps.size()>0){
            for (int i = 0; i < deps.size(); i++) {
                ContactsDepartmentInfo c = deps.get(i);
                if(c.getCustom() == 1){
                    continue;
                }
                depList.add(deps.get(i));
            }
        }
        List<ContactsDepartmentInfo> uidChildList = new ArrayList<>();
        if (depList.size() > 0) {
            //查找非一级 并且 和 uid 相同 的子部门
            for (int i = 0; i < depList.size(); i++) {
                // Only sub-departments whose fid equals uid take part. An empty uid selects none,
                // and then nothing is saved or notified.
                if (depList.get(i).getLevel() != 1 && !TextUtils.isEmpty(uid) && depList.get(i).getFid().equals(uid)) {
                    uidChildList.add(depList.get(i));
                }
            }
            if (uidChildList.size() > 0) {
                TreeMap<Integer, List<ContactsDepartmentInfo>> levelMap = new TreeMap<>();
                //按 level 分组
                for (int i = 0; i < uidChildList.size(); i++) {
                    int level = uidChildList.get(i).getLevel();
                    if (levelMap.get(level) == null) {
                        List<ContactsDepartmentInfo> infoList = new ArrayList<>();
                        infoList.add(uidChildList.get(i));
                        levelMap.put(level, infoList);
                    } else {
                        levelMap.get(level).add(uidChildList.get(i));
                    }
                }
                //递减 level 查找
                if (levelMap.size() > 0) {
                    // Levels are processed deepest first, so a department's total is complete
                    // before it is added to its parent.
                    Map<Integer, List<ContactsDepartmentInfo>> levelMapSorted = sortLevelsDescending(levelMap);
                    TreeMap<String, Integer> childMap = new TreeMap<>();
                    //计算level下人数
                    for (int level : levelMapSorted.keySet()) {
                        List<ContactsDepartmentInfo> list = levelMapSorted.get(level);
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                String pid = list.get(i).getPid();
                                int usercount = list.get(i).getUsercount();
                                // The first child seen for a parent seeds that parent's total with
                                // userCountMap's entry for it, if there is one; later children add
                                // to the running total.
                                if (childMap.get(pid) == null) {
                                    if(userCountMap != null && !TextUtils.isEmpty(pid)) {
                                        if(userCountMap.get(pid) != null) {
                                            usercount += userCountMap.get(pid);
                                        }
                                    }
                                    childMap.put(pid, usercount);
                                } else {
                                    childMap.put(pid, usercount + childMap.get(pid));
                                }
                            }
                        }
                        //更新 level-1 下 人数
                        level -= 1;
                        // Departments one level up that are also sub-departments of uid take their
                        // children's total in place of their own count. Because those objects are
                        // changed in place, the next, shallower pass adds the new count to their
                        // parent. Example: level 3 has A (pid B, 2) and C (pid B, 3), and level 2
                        // has B (pid R, 0). The level-3 pass gives B=5, B is saved with 5, the
                        // level-2 pass gives R=5, and level-1 R is then saved with 5. If a level
                        // is absent, this step saves nothing.
                        if(level>1){
                            List<ContactsDepartmentInfo> levelDepts = levelMapSorted.get(level);
                            if(levelDepts != null && levelDepts.size()>0){
                                for(ContactsDepartmentInfo info : levelDepts){
                                    Integer mapCount = childMap.get(info.getId());
                                    if(mapCount != null) {
                                        info.setUsercount(mapCount);
                                        departmentStore.saveDepartment(info);
                                    }
                                }
                            }
                        }
                    }
                    //更新 level=1 下 人数
                    if(depList.size()>0) {
                        // Top-level departments are taken from the whole filtered list, not only
                        // from uid's sub-departments, and each gets the total gathered for its id.
                        for (ContactsDepartmentInfo c : depList) {
                            if (c.getLevel() != 1) {
                                continue;
                            }
                            Integer mapCount = childMap.get(c.getId());
                            if(mapCount != null) {
                                c.setUsercount(mapCount);
                                departmentStore.saveDepartment(c);
                            }
                        }
                    }

                }

                // Listeners are told only when update is true and at least one sub-department of
                // uid was found.
                if(update){
                    notifyListeners();
                }
            }
        }
    }
    //level 降序排列
    public Map<Integer, List<ContactsDepartmentInfo>> sortLevelsDescending(Map<Integer, List<ContactsDepartmentInfo>> map) {
        // Returns null for null or empty input; computeUserCounts only calls it with a non-empty
        // map.
        if(map == null || map.isEmpty()){
            return null;
        }
        // 创建一个带有自定义 Comparator 的 TreeMap，用于降序排序
        Map<Integer, List<ContactsDepartmentInfo>> sortedMap = new TreeMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o2.compareTo(o1); // 降序
            }
        });

        // 将原始 Map 的内容放入新的 TreeMap 中
        sortedMap.putAll(map);

        // For example, keys {2, 3, 4} come back in the order 4, 3, 2.
        return sortedMap;
    }

    public void addListener(DataChangeListener li){
        listeners.add(li);
    }

    public void notifyListeners(){
        // Each listener is called synchronously, in the HashSet's unspecified order.
        Set<DataChangeListener> lis = listeners;
        if(lis != null) {
            for (DataChangeListener l : lis) {
                l.onDataChanged();
            }
        }
    }
}
