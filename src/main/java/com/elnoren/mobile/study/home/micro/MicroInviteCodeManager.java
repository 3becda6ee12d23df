/*
 * Fetches the invite-code list through a repository, fills in a missing data object or list with
 * empty ones, sorts the list and pushes it to listeners registered per lifecycle owner. One shared
 * instance holds a requesting flag that blocks overlapping loads until the repository reports
 * success or error. It also holds a LinkedHashMap of listeners keyed by owner; each entry is
 * removed when its owner reaches ON_DESTROY. New data goes to every listener, while an error
 * message stops at the first listener that returns true. The static sortList and addInviteCode let
 * other code reorder or edit a list directly.
 */
package com.elnoren.mobile.study.home.micro;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeData;

import app.invitecode.InviteCodeRepository;
import exception.message.ExceptionMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 邀请码数据管理类，该类负责从服务器端请求邀请码数据，进行排序处理，并通知所有监听者。
 * <p>
 * 这是一个单例类，同时负责所有界面的数据更新通知。
 * <p>
 * 请求邀请码列表的逻辑移交由{@link InviteCodeRepository}执行。
 */
public class MicroInviteCodeManager {


    /**
     * Returning true from onMessage marks the message as consumed, and notifyMessage then stops
     * passing it to later listeners.
     */
    public interface InviteCodeListener {

        boolean onMessage(String msg);

        void onDataChanged(InviteCodeData data);
    }

    /**
     * getInstance creates this lazily with double-checked locking, and volatile makes the
     * constructed instance visible to other threads.
     */
    public static volatile MicroInviteCodeManager instance;

    public static MicroInviteCodeManager getInstance() {
        if (instance == null) {
            synchronized (MicroInviteCodeManager.class) {
                if (instance == null) {
                    instance = new MicroInviteCodeManager();
                }
            }
        }
        return instance;
    }


    // 标志是否在执行请求操作
    public boolean requesting;

    // 存储数据的改变监听集合
    public Map<LifecycleOwner, InviteCodeListener> listeners = new LinkedHashMap<>();

    /**
     * 外部可调用方法，进行邀请码列表信息请求
     */
    public void loadInviteCodes() {
        // The unlocked check is only a fast path. The second check under the class lock makes sure
        // just one caller sets the flag and starts a fetch.
        if (requesting) {   // 如果请求操作已经执行，直接返回
            return;
        }
        synchronized (MicroInviteCodeManager.class) {
            if (requesting) {   // 如果请求操作已经执行，直接返回
                return;
            }
            requesting = true;
        }

        // observeForever has no owner, so this observer stays attached. Only the success and error
        // branches clear requesting, so any other state keeps later loads blocked.
        InviteCodeRepository.getInstance().fetchInviteCodes().observeForever(dataModelResource -> {
            if (dataModelResource.isSuccess()) {
                requesting = false;
                DataModel<InviteCodeData> data = dataModelResource.data;    // 获取网络请求数据
                // A null body or a result other than 1 clears the flag but notifies no one.
                if (data != null && data.getResult() == 1) {    // 网络请求数据存在，且返回请求到了数据，进行有效处理
                    // Null data or a null list is replaced with an empty one, so sortList and the
                    // listeners never receive null.
                    if (data.getData() == null) {
                        data.setData(new InviteCodeData());
                    }
                    if (data.getData().getList() == null) {
                        data.getData().setList(new ArrayList<>());
                    }
                    sortList(data.getData());   // 这里进行排序处理
                    notifyDataChanged(data.getData());  // 这里发出通知
                }
            } else if (dataModelResource.isError()) {   // 请求遇到错误
                requesting = false;
                notifyMessage(ExceptionMessages.getErrorMessage(dataModelResource.error));
            }
        });
    }

    /**
     * 对邀请码列表信息进行排序
     * <p>
     * 这是一个静态方法，所排序的对象也可以通过该类以外的代码进行手动的排序操作
     *
     * @param data 邀请码列表信息
     */
    public static void sortList(InviteCodeData data) {
        if (data.getList().isEmpty()) { // 列表为空时无需排序
            return;
        }
        // The sort order is: dwcode "000000" first, then entries with isActive 1, then the rest by
        // sort in descending order. For example, inactive entries with sort values 3, 7 and 5 end
        // up as 7, 5, 3. Collections.sort is stable, so ties keep their input order.
        Collections.sort(data.getList(), new Comparator<InviteCode>() {
            @Override
            public int compare(InviteCode o1, InviteCode o2) {
                // Two entries both coded 000000 compare as equal, whichever order they arrive in.
                if ("000000".equals(o1.getDwcode())) {   // 单位号为000000的邀请码始终排在第一位
                    return "000000".equals(o2.getDwcode()) ? 0 : -1;
                }
                if ("000000".equals(o2.getDwcode())) {
                    return 1;
                }

                // Likewise, two active entries compare as equal, so they keep their relative
                // order.
                if (o1.getIsActive() == 1) { // 使用中的邀请码第二顺位
                    return o2.getIsActive() == 1 ? 0 : -1;
                }
                if (o2.getIsActive() == 1) {
                    return 1;
                }

                if (o1.getSort() == o2.getSort()) { // 排序值越大越在前
                    return 0;
                } else if (o1.getSort() > o2.getSort()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * 将一个新的邀请码添加到数据列表中
     * <p>
     * 新邀请码插入到第一位；若第一位是默认邀请码，则插入到第二位
     * <p>
     * 这是一个静态方法，一般用于手动更新数据的单一操作，可在该类以外的代码使用
     *
     * @param data       数据列表
     * @param inviteCode 当前新找到的邀请码
     */
    public static void addInviteCode(InviteCodeData data, InviteCode inviteCode) {
        // Null arguments are ignored. The list in data must not be null.
        if (data == null || inviteCode == null) {
            return;
        }
        List<InviteCode> list = data.getList();
        // Only the first active entry found is cleared, before the new active code is inserted.
        if (inviteCode.getIsActive() == 1) {    // 新的邀请码是活跃的，将前者活跃状态取消
            for (InviteCode code : list) {
                if (code.getIsActive() == 1) {
                    code.setIsActive(0);
                    break;
                }
            }
        }

        // 判断当前是否已将该邀请码保存到列表中，如果为真则进行移除
        for (int i = 0; i < list.size(); i++) {
            // Objects.equals also matches two null dwcodes. Only the first match is removed, so
            // adding a code again moves it to the front instead of duplicating it.
            if (Objects.equals(list.get(i).getDwcode(), inviteCode.getDwcode())) {
                list.remove(i);
                break;
            }
        }

        // For example, adding C to [000000, A, B] gives [000000, C, A, B], while adding C to [A,
        // B] gives [C, A, B].
        if (list.size() > 0 && "000000".equals(list.get(0).getDwcode())) {   // 判断默认邀请码是否存在，插入在第二位
            list.add(1, inviteCode);
        } else {
            list.add(0, inviteCode);
        }
    }

    /**
     * 添加数据的监听器
     *
     * @param owner    生命周期持有者
     * @param listener 监听器
     */
    public void addListener(LifecycleOwner owner, InviteCodeListener listener) {
        // Adding the same listener again for an owner does nothing. A different listener replaces
        // the map value and attaches one more destroy observer.
        if (listeners.get(owner) != listener) {
            // On destroy, the observer drops the owner's entry and detaches itself, so a destroyed
            // screen is no longer held or notified.
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeListener(owner);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
            listeners.put(owner, listener);
        }
    }

    /**
     * 移除数据监听
     *
     * @param owner 生命周期持有者
     */
    public void removeListener(LifecycleOwner owner) {
        // Owners are matched by identity, and only the first matching entry is removed.
        for (Iterator<Map.Entry<LifecycleOwner, InviteCodeListener>> iterator =
             listeners.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<LifecycleOwner, InviteCodeListener> entry = iterator.next();
            if (entry.getKey() == owner) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * 通知所有存在的数据监听器，数据已经发生改变
     */
    private void notifyDataChanged(InviteCodeData data) {
        // Listeners are called in registration order, and null values are skipped.
        for (InviteCodeListener l : listeners.values()) {
            if (l != null) {
                l.onDataChanged(data);
            }
        }
    }

    /**
     * 通知所有存在的数据监听器，需要处理message
     */
    private void notifyMessage(String msg) {
        // If no listener returns true, every listener sees the message.
        for (InviteCodeListener l : listeners.values()) {
            if (l != null && l.onMessage(msg)) {
                break;
            }
        }
    }
}
