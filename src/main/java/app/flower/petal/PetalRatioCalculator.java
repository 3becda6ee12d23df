/*
 * Maps a user's or a resource's raw counts onto petal stages and fill ratios, using standard-value
 * ranges read from FlowerStore. Both lists of standards are loaded lazily from the store on the
 * first calculation and kept in this shared instance. After the store changes, a caller must clear
 * a list or call loadUserStandards before new values take effect. Each count is matched by range
 * against the items of its petal type, giving a RatioData with a stage and a ratio, or stage 0 and
 * ratio 0 when nothing matches.
 */
package app.flower.petal;

import android.content.Context;

import com.elnoren.mobile.resource.flower.PetalStandardValueItem;
import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;

import app.flower.petal.store.FlowerStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 花瓣比例计算
 */
public class PetalRatioCalculator {
    // 花瓣类型
    public static final int PETALS_PV = 1;
    /**
     * User petal types. Each is matched against getPetals() of a standard item, and calcUserRatios
     * returns the ratios in this 1-to-5 order.
     */
    public static final int PETALS_TOPIC = 2;
    public static final int PETALS_FOLLOW = 3;
    public static final int PETALS_SUB = 4;
    public static final int PETALS_DURATION = 5;
    // 子花瓣类型
    public static final int SUB_PETALS_SUB = 1;
    /**
     * Sub-resource petal types, matched the same way by calcSubRatios and returned in this 1-to-4
     * order.
     */
    public static final int SUB_PETALS_PRAISE = 2;
    public static final int SUB_PETALS_TOPIC = 3;
    public static final int SUB_PETALS_READ = 4;
    // (1-标准值)
    public static final int LOAD_TYPE_USER = 1;
    // (2-子标准值)
    public static final int LOAD_TYPE_SUB = 2;

    /**
     * applyStageRatio copies stage 9 and stage 18 percentages into ratio_9 and ratio_18.
     */
    public static final int STAGE_9 = 9;
    public static final int STAGE_18 = 18;
    public static final int STAGE_27 = 27;

    public static PetalRatioCalculator instance;

    // 用户花瓣标准值
    public List<PetalStandardValueItem> userStandards = new ArrayList<>();
    // 子花瓣标准值
    public List<PetalStandardValueItem> subStandards = new ArrayList<>();

    public static PetalRatioCalculator getInstance() {
        if (instance == null) {
            instance = new PetalRatioCalculator();
        }
        return instance;
    }


    /**
     * Replaces the cached user standards with a fresh read from the store, whereas calcUserRatios
     * reads the store only when the list is empty.
     */
    public void loadUserStandards(Context context) {
        userStandards.clear();
        List<PetalStandardValueItem> temp = FlowerStore.from(context)
                .getItems(LOAD_TYPE_USER);
        userStandards.addAll(temp);
    }

    public void clearUserStandards() {
        if (userStandards != null) {
            userStandards.clear();
        }
    }


    /**
     * Returns null when neither the cache nor the store holds user standards; otherwise returns
     * five RatioData in petal-type order.
     */
    public RatioData[] calcUserRatios(Context context, UserFlowerData data) {
        if (userStandards == null) {
            userStandards = new ArrayList<>();
        }
        if (userStandards.isEmpty()) {
            List<PetalStandardValueItem> temp = FlowerStore.from(context)
                    .getItems(LOAD_TYPE_USER);
            userStandards.addAll(temp);
        }
        if (userStandards == null || userStandards.isEmpty()) {
            return null;
        }
        RatioData petalOne = this.findRatioByInt(userStandards, data.getPv(), PETALS_PV);
        RatioData petalTwo = this.findRatioByInt(userStandards, data.getNote_topic_count(), PETALS_TOPIC);
        RatioData petalThree = this.findRatioByInt(userStandards, data.getFolowCount(), PETALS_FOLLOW);
        RatioData petalFour = this.findRatioByInt(userStandards, data.getSubCount(), PETALS_SUB);
        // Duration is divided by 60 before matching, so 150 becomes 2.5. It then goes through the
        // float path, which has an exclusive lower bound.
        float minute = data.getReadDuration() / 60.0f;
        RatioData petalFive = this.findRatioByFloat(userStandards, minute, PETALS_DURATION);
        return new RatioData[]{petalOne, petalTwo, petalThree, petalFour, petalFive};
    }


    public RatioData[] calcSubRatios(Context context, SubFlowerData data) {
        if (subStandards.isEmpty()) {
            List<PetalStandardValueItem> temp = FlowerStore.from(context)
                    .getItems(LOAD_TYPE_SUB);
            subStandards.addAll(temp);
        }
        if (subStandards.isEmpty()) {
            return null;
        }
        RatioData petalOne = this.findRatioByInt(subStandards, data.getSubCount(), SUB_PETALS_SUB);
        RatioData petalTwo = this.findRatioByInt(subStandards, data.getPraiseCount(), SUB_PETALS_PRAISE);
        RatioData petalThree = this.findRatioByInt(subStandards, data.getTopicCount(), SUB_PETALS_TOPIC);
        RatioData petalFour = this.findRatioByInt(subStandards, data.getReadCount(), SUB_PETALS_READ);
        return new RatioData[]{petalOne, petalTwo, petalThree, petalFour};
    }

    /**
     * Scans items in list order and returns on the first item of the requested type whose
     * inclusive range [svalue, evalue] holds the value. Same-type items passed before that match
     * record their stage-9 and stage-18 ratios into the result. If nothing matches, a fresh zero
     * RatioData is returned and those recorded ratios are dropped. Zero or negative values return
     * zero at once.
     */
    private RatioData findRatioByInt(List<PetalStandardValueItem> items, int value, int type) {
        if (value <= 0) {
            return new RatioData(0, 0);
        }
        RatioData data = new RatioData(0, 0);
        for (int i = 0; i < items.size(); i++) {
            PetalStandardValueItem item = items.get(i);
            if (item.getPetals() == type) {
                if (value >= item.getSvalue() && value <= item.getEvalue()) {
                    // Percentages above 1 are read as whole percents and scaled, so 35 becomes
                    // 0.35, while 0.35 or exactly 1 is kept as a fraction.
                    float ratio = item.getPercentage() > 1 ? item.getPercentage() / 100f
                            : item.getPercentage();
                    data.setStage(item.getStage());
                    data.setRatio(ratio);
                    return data;
                } else {
                    this.applyStageRatio(data, item);
                }
            }
        }
        return new RatioData(0, 0);
    }

    private void applyStageRatio(RatioData data, PetalStandardValueItem item) {
        if (item.getStage() == STAGE_9) {
            float ratio = item.getPercentage() > 1 ? item.getPercentage() / 100f
                    : item.getPercentage();
            data.setRatio_9(ratio);
        } else if (item.getStage() == STAGE_18) {
            float ratio = item.getPercentage() > 1 ? item.getPercentage() / 100f
                    : item.getPercentage();
            data.setRatio_18(ratio);
        }
    }


    /**
     * Works like findRatioByInt except that the lower bound is exclusive. With svalue 2 and evalue
     * 5, a value of 2.0 falls through while 2.5 matches.
     */
    private RatioData findRatioByFloat(List<PetalStandardValueItem> items, float value, int type) {
        if (value <= 0) {
            return new RatioData(0, 0);
        }
        RatioData data = new RatioData(0, 0);
        for (int i = 0; i < items.size(); i++) {
            PetalStandardValueItem item = items.get(i);
            if (item.getPetals() == type) {
                if (value > item.getSvalue() && value <= item.getEvalue()) {
                    float ratio = item.getPercentage() > 1 ? item.getPercentage() / 100f
                            : item.getPercentage();
                    data.setStage(item.getStage());
                    data.setRatio(ratio);
                    return data;
                } else {
                    this.applyStageRatio(data, item);
                }

            }
        }
        return new RatioData(0, 0);
    }

    public void clearSubStandards() {
        if (subStandards != null) {
            subStandards.clear();
        }
    }
}
