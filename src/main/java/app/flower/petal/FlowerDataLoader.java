/*
 * Fetches per-resource statistics for one cataId on a lifecycle-bound background task and delivers
 * a FlowerDataList to the callback. The keys come from the local resource table for the signed-in
 * account when useLocal is set. Otherwise they come from the resources list, keeping only entries
 * whose cataid equals "100000001". The keys are joined with commas and posted as the "ids" form
 * field, and the JSON reply is parsed into SubFlowerData. The task reads useLocal and resources
 * when it runs, so set them before calling loadFlowers.
 */
package app.flower.petal;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.mobile.resource.FlowerDataList;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.study.account.AccountManager;

import app.api.ApiUrls2;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.course.list.ResourceParser;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;
import app.resource.table.ResourceDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 专门用于加载子花的详细数据
 */
public class FlowerDataLoader {
    public List<Resource>resources;
    public boolean useLocal=false;
    public Context context;
    public FlowerDataLoader(Context context) {
        this.context = context;
    }

    /**
     * Keeps, in list order, the keys of resources whose cataid is exactly "100000001" and skips
     * all others.
     */
    private List<String>extractKeys(List<Resource>flows){
        List<String>keys=new ArrayList<>();
        for (int i = 0; i < flows.size(); i++) {
            if(StringUtils3.isEqual(flows.get(i).getCataid(),"100000001")){
                keys.add(flows.get(i).getKey());
            }
        }
        return keys;
    }
    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }
    /**
     * 传入一个cataId和多个资源的ids,获取子花数据
     * @param cataId  cataId
     * @param callback 回调
     */
    public void loadFlowers(
            final LifecycleOwner owner,final String cataId, TaskCallback callback){
        TaskExecutor.getLifecycleInstance().execute(new BackgroundTask<FlowerDataList<SubFlowerData>>() {
            @Override
            public FlowerDataList<SubFlowerData> doInBackground() {
                // A null cataId or an empty key list makes the callback receive null instead of a
                // FlowerDataList.
                if(cataId==null)return null;
                    List<String>keys=null;
                    if(useLocal){
                        //从数据库获取资源的key，之后通过key获取相关统计信息
                        keys=extractKeysInData(cataId);
                    }else{
                        keys=extractKeys(resources);
                    }
                    if(keys==null||keys.isEmpty())return null;
                String ids=joinIds(keys);
                String url= ApiUrls2.recDatasCntsUrl(cataId);
                FlowerDataList<SubFlowerData> flowerDataList=new FlowerDataList<>();
                try{
                    String resultData= HttpHelper.postForm(url,buildIdParams(ids));
                    List<SubFlowerData>subFlowers=new ArrayList<>();
                    if(!StringUtils3.isEmpty(resultData)){

                        JSONObject jsonObject=new JSONObject(resultData);
                        // The result field is copied as is: only 1 leads to parsing "data", and
                        // any other value records "errorMsg" instead. An empty reply leaves the
                        // list with its default result and no data.
                        int result=jsonObject.optInt("result");
                        flowerDataList.setResult(result);
                        if(result==1){

                            String dataString=jsonObject.optString("data");
                            // parseSubFlowers gets the key list as well and fills subFlowers in
                            // place.
                            ResourceParser.parseSubFlowers(keys,dataString,subFlowers);

                            flowerDataList.setData(subFlowers);

                        }else{

                            flowerDataList.setErrorMsg(jsonObject.optString("errorMsg"));
                        }
                    }
                }catch (Exception e){
                    // Any failure in the request or the parse is reported as result 0 with a fixed
                    // message instead of being thrown to the caller.
                    e.printStackTrace();
                    flowerDataList.setResult(0);
                    flowerDataList.setErrorMsg("获取数据出错");
                }
                if(keys!=null&&!keys.isEmpty())
                    keys.clear();
                return flowerDataList;
            }
        }).observe(owner,callback);
    }


    /**
     * Reads the keys stored for the signed-in account's uid under the given cataId.
     */
    private List<String> extractKeysInData(String cataId) {
        ResourceDao resourceDao=ResourceDao.getInstance(context);
        String uid=AccountManager.getInstance().getAccount().getUid();
        List<String>keys=resourceDao.listKeys(uid,cataId);
        return keys;
    }

    /**
     * Builds a comma-separated list with no trailing comma, e.g. [k1, k2, k3] gives "k1,k2,k3" and
     * [k1] gives "k1". A null or empty list gives null.
     */
    private String joinIds(List<String> ids) {
        if (ids == null || ids.isEmpty())
            return null;
        String idString = "";
        for (int i = 0; i < ids.size(); i++) {
            if (i == ids.size() - 1) {
                idString += ids.get(i);
            } else {
                idString += ids.get(i) + ",";
            }
        }
        return idString;
    }
    private List<NameValuePair> buildIdParams(String  ids) {
        List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("ids", ids));
        return params;
    }

    public void setUseLocal(boolean useLocal) {
        this.useLocal = useLocal;
    }
}
