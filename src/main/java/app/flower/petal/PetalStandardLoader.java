/*
 * Runs on a background task to decide whether petal standard values must be fetched, stores
 * fetched items in FlowerStore, and keeps version markers in SharedPreferences. A full fetch
 * happens when no petal version is stored, the flower marker does not match moduleId, or
 * FlowerManager reports no flower data; otherwise a version request decides. The result delivered
 * to the TaskCallback has loadResult 2 after a successful full load, 0 when the body is empty,
 * result is not 1, or JSON parsing fails, and 1 when the stored version is still current.
 */
package app.flower.petal;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.resource.flower.PetalStandardValueItem;
import com.elnoren.mobile.resource.flower.PetalsStandardValue;

import app.api.ApiUrls2;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.flower.petal.store.FlowerStore;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;
import e.g.u.v0.topicutil.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 花瓣标准值本地存储、读取
 */
public class PetalStandardLoader {
    public Context context;
    /**
     * Holds "petalVersion", which reads as -1 when never saved, and "flowerVersion", which is
     * compared against moduleId.
     */
    public SharedPreferences preferences;
    /**
     * Used both as the request parameter and as the value written under "flowerVersion".
     */
    public final int moduleId=7;

    public PetalStandardLoader(Context context) {
        this.context = context;
        preferences=context.getSharedPreferences("sf_petalstandardvalue", Context.MODE_PRIVATE);
    }

    /**
     * 解析获取花瓣标准值的接口，获取其version值并返回
     * @param resultData 接口返回结果
     * @return 返回version值，发生错误时返回-50
     */
   private int parseVersion(String resultData){
        // The same -50 is returned for an empty body, a result other than 1, and a JSON parse
        // error.
        if(StringUtils3.isEmpty(resultData)){
            return -50;
        }else{
            try {
                JSONObject jsonObject = new JSONObject(resultData);
                if(jsonObject.optInt("result")==1){
                    JSONObject jmsg = jsonObject.optJSONObject("msg");
                    return jmsg.optInt("version");
                }else
                    return -50;
            } catch (JSONException e) {
                e.printStackTrace();
                return -50;
            }
        }
    }
    /**
     * 存储当前花的版本
     */
    private void saveFlowerVersion(){
        // commit writes synchronously, which is acceptable here because callers run inside the
        // background task.
        preferences.edit().putInt("flowerVersion",moduleId).commit();
    }
    /**
     * 从网络加载花瓣值，并且存储在本地
     */
   private PetalsStandardValue loadStandardValue(){
       // Full configuration request; the version check builds the same URL with 0,1 instead.
       String url= ApiUrls2.getSuperFlowerConfigs(0,0,moduleId);
       String resultData= HttpHelper.fetchTextSafe(url,false);
       PetalsStandardValue standardValue=parseStandardValue(resultData);
       // Items are stored before both versions, so if storing items throws, no version is recorded
       // and the next run fetches everything again.
       if(standardValue.getLoadResult()==2){
           //花瓣标准值加载成功
           saveFlowerItems(standardValue.getFlower());
           savePetalVersion(standardValue.getVersion());
           saveFlowerVersion();
       }
       return standardValue;
   }

    /**
     * 加载花瓣标准值
     *
     * @param callback 回调
     */
    public void loadAsync(TaskCallback callback) {
        TaskExecutor.getInstance().execute(new BackgroundTask<PetalsStandardValue>() {
            @Override
            public PetalsStandardValue doInBackground() {
                PetalsStandardValue petalsStandardValue = null;
                FlowerManager  flowerManager=FlowerManager.getInstance();
                boolean hasFlower=flowerManager.hasFlowerData(context);
                // Any missing local state forces a full fetch without first asking for the remote
                // version.
                if(getPetalVersion()==-1||!isFlowerVersionSet()||!hasFlower){
                    //还没获取过花的标准值或本地没有花的数据时
                    petalsStandardValue=loadStandardValue();
                    return petalsStandardValue;
                }else{
                    //先调一个version接口确定是否过期
                    String url = ApiUrls2.getSuperFlowerConfigs(0, 1, moduleId);
                    String resultData= HttpHelper.fetchTextSafe(url,false);
                    int version=parseVersion(resultData);
                    // Example: stored 3 and remote 5 triggers a reload; a failed check yields -50,
                    // which is not newer than a stored 3, so the method reports loadResult 1
                    // without reloading.
                    if(isOutdated(version)){
                        petalsStandardValue=loadStandardValue();
                        return petalsStandardValue;
                    }else{
                        // Carries no flower list or version, only loadResult 1.
                        petalsStandardValue=new PetalsStandardValue();
                        petalsStandardValue.setLoadResult(1);
                    }
                }
                return petalsStandardValue;
            }
        }).observe(callback);
    }

    /**
     * 解析从网络获取的花的标准值
     * @param resultData 接口返回结果
     */
    private PetalsStandardValue parseStandardValue(String resultData) {
        PetalsStandardValue standardValue = new PetalsStandardValue();
        if (StringUtils3.isEmpty(resultData)) {
            standardValue.setLoadResult(0);
            return standardValue;
        }
        try {
            JSONObject jObj = new JSONObject(resultData);
            int result = jObj.optInt("result");
            if (result == 1) {
                JSONObject jMsg = jObj.optJSONObject("msg");
                // optInt gives 0 when "version" is absent.
                int version = jMsg.optInt("version");
                // "flower" is read as a JSON string and converted into a list of items.
                List<PetalStandardValueItem> flowerItems = JsonUtils.fromJsonList(jMsg.optString("flower"), PetalStandardValueItem.class);
                standardValue.setFlower(flowerItems);
                standardValue.setLoadResult(2);
                standardValue.setVersion(version);
            }else
                standardValue.setLoadResult(0);
        } catch (JSONException e) {
            e.printStackTrace();
            standardValue.setLoadResult(0);
        }
        return standardValue;
    }


    private  boolean isOutdated(int versionA){
        int versionB=getPetalVersion();
        // Equal versions count as current; only a strictly newer remote version is outdated.
        return versionB<versionA;
    }

    private  boolean isFlowerVersionSet(){
        // The default 0 differs from moduleId, so a marker that was never saved counts as unset.
        return preferences.getInt("flowerVersion",0)==moduleId;
    }

    private void savePetalVersion(int version){
        preferences.edit().putInt("petalVersion",version).commit();
    }

    private int getPetalVersion(){
        return preferences.getInt("petalVersion",-1);
    }
    /**
     * 存储花瓣标准值
     * @param flowerItems 花瓣标准值
     */
    private void saveFlowerItems(List<PetalStandardValueItem>flowerItems){
        FlowerStore flowerStore=FlowerStore.getInstance(context);
        // Both types are cleared before inserting, so each full load replaces the stored items
        // instead of adding to them.
        flowerStore.clearType("2");
        flowerStore.clearType("1");
        for(int i=0;i<flowerItems.size();i++){
            flowerStore.insert(flowerItems.get(i));
        }
    }
}
