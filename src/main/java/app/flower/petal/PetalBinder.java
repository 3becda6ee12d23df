/*
 * Keeps a list of sub-flower records and binds one of them, looked up by key, to a ViewSubPetal
 * view. loadSubFlowers fills and merges the list through FlowerManager, or setSubFlowers replaces
 * it. The list must hold the key before bindPetal is called, otherwise bindPetal returns without
 * touching the view. bindPetal hands four ratio/stage pairs to the view and stores the record as
 * the view's tag. The click handler reads that tag back and opens a detail dialog that is
 * registered with PopupManager.
 */
package app.flower.petal;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.view.View;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.flower.ViewSubPetal;

import app.base.popup.PopupManager;

import java.util.ArrayList;
import java.util.List;

public class PetalBinder {
    public Context context;
    public PetalRatioCalculator ratioProvider;
    public FlowerManager flowerLoader;
    /**
     * Shared by loading, lookup and binding; setSubFlowers swaps in the caller's list itself, so
     * later merges change that same list.
     */
    public List<SubFlowerData> subFlowers;

    public PetalBinder(Context context) {
        this.context = context;
        this.ratioProvider = PetalRatioCalculator.getInstance();
        flowerLoader=FlowerManager.getInstance();
        subFlowers =new ArrayList<>();
    }

    public void setSubFlowers(List<SubFlowerData> subFlowers) {
        this.subFlowers = subFlowers;
    }

    //加载子花数据
    public void loadSubFlowers(LifecycleOwner owner, List<Resource> resources, final FlowerLoadCallback callback){
        //数据为空不处理
        if(resources==null||resources.isEmpty())return;
        // Results arrive through the listener; the fixed string is passed through unchanged.
        flowerLoader.loadSubFlowers(context, owner, "100000001", resources, new FlowerManager.SubFlowerListener() {
            @Override
            public void onSuccess(List<SubFlowerData> flowerDataList) {
                // Entries with a key present in the new results are replaced; others are kept.
                if(flowerDataList!=null&&!flowerDataList.isEmpty()){
                    // Walking backwards lets remove(i) shift only entries already checked.
                    // Example: current [A,B,C] and new [B']: C is kept, B is removed, A is kept,
                    // then B' is appended, giving [A,C,B'].
                    for (int i = subFlowers.size() - 1; i >= 0; i--) {
                        for (SubFlowerData data : flowerDataList) {
                            if (subFlowers.get(i).getKey().equals(data.getKey())) {
                                subFlowers.remove(i);
                                break;
                            }
                        }
                    }
                    subFlowers.addAll(flowerDataList);
                    // The callback receives only the newly loaded entries, not the merged list; a
                    // null or empty success result neither merges nor calls back.
                    if(callback!=null)
                        callback.onLoaded(flowerDataList);
                }
            }

            @Override
            public void onError(String error) {
                if(callback!=null)
                    callback.onError(error);
            }
        });

    }

    //把子花数据绑定到花瓣视图，title用作详情对话框的标题
    public void bindPetal(final ViewSubPetal viewPetal, String subKey, final String title,
                          PetalBindCallback callback) {
        // A null view or an unknown key leaves the view's visibility and listener unchanged and
        // skips the callback.
        final SubFlowerData subFlowerData = findSubFlower(subKey);
        if (viewPetal == null || subFlowerData == null)
            return;
        RatioData[] ratios = ratioProvider.calcSubRatios(viewPetal.getContext(), subFlowerData);
        if (ratios == null)
            return;
        viewPetal.setVisibility(View.VISIBLE);
        // The click handler reads the record from this tag, so a rebind with another key also
        // changes what the dialog shows.
        viewPetal.setTag(subFlowerData);
        // Reads exactly indices 0 to 3; more entries are ignored and fewer throw
        // ArrayIndexOutOfBoundsException.
        float[] floatRatios = new float[]{ratios[0].getRatio(), ratios[1].getRatio(), ratios[2].getRatio(), ratios[3].getRatio()};
        int[] stages = new int[]{ratios[0].getStage(), ratios[1].getStage(), ratios[2].getStage(), ratios[3].getStage()};
        viewPetal.setRatios(floatRatios, stages);
        // setOnClickListener replaces any earlier listener, so rebinding does not stack handlers;
        // the title is the one from the latest bind.
        bindClick(viewPetal,title);
        if(callback!=null){
            callback.onBound();
        }
    }

    private void bindClick(final ViewSubPetal viewPetal,final String title) {
        viewPetal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubFlowerData  subFlowerData  = (SubFlowerData)v.getTag();
                showDetailDialog(title,subFlowerData);
            }
        });
    }

    /**
     * 根据子花key查找子花
     * @param key 子花key
     * @return 存在则返回子花不存在返回空
     */
    private SubFlowerData findSubFlower(String key) {
        SubFlowerData subFlowerData=null;
        if (subFlowers == null || subFlowers.isEmpty())
            return subFlowerData;
        // Linear scan where the first matching key wins; a null key never matches because
        // equals(null) is false.
        for (int i = 0; i < subFlowers.size(); i++) {
            if (subFlowers.get(i).getKey().equals(key)) {
                subFlowerData = subFlowers.get(i);
                return subFlowerData;
            }
        }
        return  subFlowerData;
    }
    //显示子花详情
    private void showDetailDialog(String title,SubFlowerData subFlowerData) {
        // Built with the binder's context rather than the clicked view's context.
        FlowerDetailDialog dialog = new FlowerDetailDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.showData(title,subFlowerData);
        dialog.show();
        // Added after show so PopupManager tracks a dialog that is already visible.
        PopupManager.getInstance().add(dialog);
    }

    public interface PetalBindCallback{
        void onBound();
    }
    public interface FlowerLoadCallback{
        //出错时回调
        void onError(String error);
        //加载子花成功时，回调
        void onLoaded(List<SubFlowerData>subFlowers);
    }
}
