/*
 * Writes favorite-folder resources to the local ResourceDao, stamping each one with the current
 * account's uid and fid. Each synchronous method has an Async twin that runs it on a new Thread
 * and posts the boolean outcome to a fresh MutableLiveData, so callers observe the result rather
 * than block. The Context is taken from AppManager once, when the single shared instance is built.
 */
package app.resource.v1.remote;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SortResource;
import com.elnoren.study.account.AccountManager;

import app.lifecycle.AppManager;
import app.course.list.CollectionManager;
import app.resource.table.ResourceDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource 数据仓库 (V1)
 * 封装本地资源（收藏夹）的业务逻辑操作。
 */
public class ResourceRepository {

    /**
     * Application context from AppManager, used for every ResourceDao and CollectionManager
     * lookup.
     */
    public Context context;

    public static volatile ResourceRepository instance;

    public static ResourceRepository getInstance() {
        if (instance == null) {
            synchronized (ResourceRepository.class) {
                if (instance == null) {
                    instance = new ResourceRepository();
                }
            }
        }
        return instance;
    }

    public ResourceRepository() {
        context = AppManager.getInstance().getApp();
    }

    // ==================== Resource 增（本地） ====================

    /**
     * 添加收藏夹的(文件或文件夹),Resource为文件或文件夹对象
     */
    public LiveData<Boolean> addResourceAsync(Resource resource) {
        // A null resource posts false without starting a thread; postValue delivers it on the main
        // thread later, and LiveData keeps it for observers attached after return.
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        if (resource != null)
            new Thread(() -> {
                liveData.postValue(addResource(resource));
            }).start();
        else
            liveData.postValue(false);
        return liveData;
    }

    /**
     * 添加收藏夹的(文件或文件夹),Resource为文件或文件夹对象
     */
    public boolean addResource(Resource resource) {
        if (resource != null) {
            resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            resource.setUnitId(AccountManager.getInstance().getCurrentAccount().getFid());
            resource.setOrder(ResourceDao.getInstance(context).getNextOrder());
            // The order value is read from the DAO just before the insert, and the insert's own
            // boolean is returned as the outcome.
            return ResourceDao.getInstance(context).insert(resource);
        }
        return false;
    }

    // ==================== Resource 改 ====================

    /*
     * 更新资源内容；若所在文件夹(cfid)的分享类型与资源不同，则同步更新文件夹的分享类型
     */
    public boolean updateResourceShare(Resource resource, String cfid) {
        if (resource != null) {
            resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            resource.setUnitId(AccountManager.getInstance().getCurrentAccount().getFid());
            ResourceDao.getInstance(context).updateContent(resource);

            // The containing folder is looked up by the type "100000017" and cfid; when none is
            // found, only the content update happens.
            Resource oldfolder = CollectionManager.getInstance(context).findResource("100000017", cfid);
            if (oldfolder != null) {
                // Both contents are cast to FolderInfo, so the found folder and the resource must
                // each hold FolderInfo contents.
                int oldtype = ((FolderInfo) oldfolder.getContents()).getShareType();
                int newtype = ((FolderInfo) resource.getContents()).getShareType();
                if (oldtype != newtype) {
                    CollectionManager.getInstance(context).updateShareType(context, oldfolder, newtype);
                }
            }

            // true is returned for any non-null resource, whatever the DAO or share-type updates
            // did.
            return true;
        }
        return false;
    }

    public LiveData<Boolean> updateResourceShareAsync(Resource resource, String cfid) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        if (resource != null)
            new Thread(() -> {
                liveData.postValue(updateResourceShare(resource, cfid));
            }).start();
        else
            liveData.postValue(false);
        return liveData;
    }

    /**
     * 保存收藏夹的排序
     */
    public boolean saveSortOrder(List<SortResource> sortResources) {
        // Null or empty input returns false and writes nothing.
        if (sortResources != null && !sortResources.isEmpty()) {
            List<Resource> resources = new ArrayList<>();
            for (SortResource resource : sortResources) {
                // Each bean carries only owner, unit, cataid, key and order; no other field of the
                // resource is copied into what updateOrders receives.
                Resource bean = new Resource();
                bean.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
                bean.setUnitId(AccountManager.getInstance().getCurrentAccount().getFid());
                bean.setCataid(resource.getCataid());
                bean.setKey(resource.getKey());
                bean.setOrder(resource.getNorder());
                resources.add(bean);
            }
            ResourceDao.getInstance(context).updateOrders(resources);
            return true;
        }
        return false;
    }

    public LiveData<Boolean> saveSortOrderAsync(List<SortResource> sortResources) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // Only null is rejected here; an empty list still starts a thread, and saveSortOrder then
        // posts false.
        if (sortResources != null)
            new Thread(() -> {
                liveData.postValue(saveSortOrder(sortResources));
            }).start();
        else
            liveData.postValue(false);
        return liveData;
    }
}
