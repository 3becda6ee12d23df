/*
 * Places square floating windows by keeping named occupied slots and computing where the next
 * window goes. The first non-null slot stored into an empty registry becomes the anchor that later
 * placements copy or offset from. getLayoutPosition picks the topmost of three stacked candidates
 * near the top right that no registered window conflicts with. findFreePosition instead extends
 * below the lowest slot or steps left of the anchor. Both return new Slot objects, and the
 * registry changes only through putSlot and removeSlot.
 */
package app.course.api;

import android.content.Context;

import app.speech.ScreenUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FloatLayoutManager {
    /**
     * Built lazily by getInstance under double-checked locking; volatile keeps other threads from
     * seeing a half-built instance.
     */
    public static volatile FloatLayoutManager instance;
    public Map<String, Slot> slots = new HashMap<>();
    /**
     * Set only by putSlot on an empty registry; removeSlot never clears it.
     */
    public Slot anchor;

    public static FloatLayoutManager getInstance() {
        if (instance == null) {
            synchronized (FloatLayoutManager.class) {
                if (instance == null) {
                    instance = new FloatLayoutManager();
                }
            }
        }
        return instance;

    }

    /**
     * Three 72dp candidates in one column at x = w with 10dp gaps. At 3 px per dp (size 216, gap
     * 30) their tops are h, h + 246 and h + 492, listed top first.
     */
    private List<Slot> createSlots(Context context, int w, int h) {
        int size = ScreenUtils.dpToPx(context, 72);

        List<Slot> slotList = new ArrayList<>();

        slotList.add(
                new Slot()
                        .setPosX(w)
                        .setPosY(h)
                        .setSize(ScreenUtils.dpToPx(context, 72))
        );

        slotList.add(
                new Slot()
                        .setPosX(w)
                        .setPosY(h + size + ScreenUtils.dpToPx(context, 10))
                        .setSize(ScreenUtils.dpToPx(context, 72))
        );

        slotList.add(
                new Slot()
                        .setPosX(w)
                        .setPosY(h + 2 * size + ScreenUtils.dpToPx(context, 20))
                        .setSize(ScreenUtils.dpToPx(context, 72))
        );

        return slotList;
    }


    /**
     * @param slot 需要注意第一个插入时会认为是锚点
     */
    public void putSlot(String name, Slot slot) {
        if (this.slots.isEmpty() && slot != null) {
            anchor = slot;
        }

        this.slots.remove(name);
        this.slots.put(name, slot);
    }

    public void removeSlot(String name) {
        if (!slots.isEmpty()) {
            slots.remove(name);
        }
    }

    /**
     * With an empty registry this returns the default 72dp slot at (w, h); otherwise it reads
     * this.anchor, so the anchor must already be set.
     */
    public Slot findFreePosition(Context context, int w, int h) {

        if (slots.size() >= 1) {

            // A copy, so moving the returned slot leaves the stored anchor in place.
            Slot anchor = new Slot().setSize(this.anchor.getSize()).setPosX(this.anchor.posX).setPosY(this.anchor.posY);
            Collection<Slot> findSlots = slots.values();


            // Y轴差最大悬浮窗位置
            int screenHeight = ScreenUtils.getScreenHeightPixels(context);

            List<Slot> newSlots = new ArrayList<>();
            newSlots.addAll(findSlots);
            Collections.sort(newSlots, new Comparator<Slot>() {
                @Override
                public int compare(Slot o1, Slot o2) {
                    return o1.posY - o2.posY;
                }
            });

            Slot endSlotByY = newSlots.get(newSlots.size() - 1);

            // X轴差最大悬浮窗位置
            List<Slot> newSlots2 = new ArrayList<>();
            newSlots2.addAll(findSlots);
            Collections.sort(newSlots2, new Comparator<Slot>() {
                @Override
                public int compare(Slot o1, Slot o2) {
                    return o1.posX - o2.posX;
                }
            });

            Slot endSlotByX = newSlots2.get(newSlots2.size() - 1);


            // If the lowest slot is above the anchor, or the rightmost slot is right of it, the
            // anchor position counts as free.
            if (endSlotByY.getPosY() < anchor.getPosY() || endSlotByX.getPosX() > anchor.getPosX()) {
                endSlotByX.getPosX();
                int endSize = endSlotByX.size;
                anchor.getPosX();
                return anchor;
            } else if (endSlotByY.posY + endSlotByY.getSize() * 2 + ScreenUtils.dpToPx(context, 10) <= screenHeight) {
                // There is room below the lowest slot for one more window plus the gap. For
                // example, screen 2000, lowest top 1500, size 216 and gap 30 give 1500 + 432 + 30
                // = 1962 ≤ 2000, so the slot goes to y = 1746 at x = w.
                Slot slotByY = new Slot()
                        .setSize(endSlotByY.getSize())
                        .setPosX(w)
                        .setPosY(endSlotByY.posY +
                                endSlotByY.getSize() +
                                ScreenUtils.dpToPx(context, 10));
                return slotByY;

            } else {
                Slot slot = new Slot()
                        .setSize(this.anchor.getSize())
                        .setPosX(w)
                        .setPosY(endSlotByY.posY +
                                endSlotByY.getSize() +
                                ScreenUtils.dpToPx(context, 10));
                // The column is full, so the slot moves to the anchor's row, one window plus the
                // gap to its left. For example, anchor x 800, size 216 and gap 30 give x = 554; a
                // result of zero or less becomes 0.
                slot.setPosY(this.anchor.getPosY());

                if (this.anchor.getPosX() - this.anchor.getSize() - ScreenUtils.dpToPx(context, 10) > 0) {
                    slot.setPosX(this.anchor.getPosX() - this.anchor.getSize() - ScreenUtils.dpToPx(context, 10));
                } else {
                    slot.setPosX(0);
                }

                return slot;
            }

        } else {
            return new Slot().setSize(ScreenUtils.dpToPx(context, 72)).setPosX(w).setPosY(h);
        }
    }

    /**
     * w leaves a 72dp window 15dp from the right edge, and h is 92dp minus the status bar height.
     * Once all three candidates are taken, the result falls back to the anchor copy, or to the
     * default slot when there is no anchor.
     */
    public Slot getLayoutPosition(Context context) {
        // 根据手机屏幕大小，计算出悬浮窗口的位置
        int w = ScreenUtils.getScreenWidthPixels(context) - ScreenUtils.dpToPx(context, 87);
        int h = ScreenUtils.dpToPx(context, 92) - ScreenUtils.getStatusBarHeight(context);

        Slot startSlot = new Slot()
                .setSize(ScreenUtils.dpToPx(context, 72))
                .setPosX(w)
                .setPosY(h);
        if (this.anchor != null) {
            startSlot = new Slot()
                    .setSize(this.anchor.getSize()).setPosX(this.anchor.getPosX())
                    .setPosY(this.anchor.getPosY());
        }
        // 输入的3个slot
        List<Slot> exepSlots = createSlots(context, w, h);


        if (!slots.isEmpty()) {

            Collection<Slot> findSlots = slots.values();

            // Every conflicting window removes the candidate it overlaps.
            for (Slot slot : findSlots) {
                if (isSlotInConflict(context, slot, w, h)) {
                    // 悬浮窗口在冲突的位置,此时把占用位置的定位点移除
                    removeOverlappingSlot(exepSlots, slot);
                }
            }
        }

        // Candidates keep top-to-bottom order, so get(0) is the topmost free one.
        return exepSlots.isEmpty() ? startSlot : exepSlots.get(0);
    }

    // 此处是三个悬浮窗口的位置的计算code
    private void removeOverlappingSlot(List<Slot> exepSlots, Slot slot) {

        // Removes at most one candidate: the first whose square, edges included, contains the
        // slot's top-left corner. A conflicting slot whose corner lies outside every candidate
        // removes none.
        for (Iterator<Slot> iterator = exepSlots.iterator(); iterator.hasNext(); ) {
            Slot adjuster = iterator.next();
            if (slot.posX < adjuster.posX ||
                    slot.posX > adjuster.posX + adjuster.size) {
                continue;
            }

            if (slot.posY < adjuster.posY ||
                    slot.posY > adjuster.posY + adjuster.size) {
                continue;
            }

            iterator.remove();
            break;
        }
    }


    // 此处是检查三个悬浮窗口的位置是否有冲突的code
    private boolean isSlotInConflict(Context context, Slot slot, int w, int h) {
        // Each test passes when the slot's right edge goes past w and its vertical span strictly
        // overlaps one band. Bands are sized by the slot's own size rather than the candidate's.
        // This band is [h, h + size).
        if (slot.getPosX() + slot.size > w &&
                slot.getPosY() < slot.size + h &&
                slot.getPosY() + slot.getSize() > h) {

            // 有冲突
            return true;
        }

        if (slot.getPosX() + slot.size > w &&
                slot.getPosY() < (slot.size * 2 + h + ScreenUtils.dpToPx(context, 10)) &&
                slot.getPosY() + slot.getSize() > slot.size + h + ScreenUtils.dpToPx(context, 10)) {
            // 有冲突
            return true;
        }

        // Third band, after two windows and two 10dp gaps.
        return slot.getPosX() + slot.size > w &&
                slot.getPosY() < (slot.size * 3 + h + ScreenUtils.dpToPx(context, 20)) &&
                slot.getPosY() + slot.getSize() > (h + slot.size * 2 + ScreenUtils.dpToPx(context, 20));
    }

    /**
     * posX/posY are the top-left corner in pixels, and size is both width and height; setters
     * return this for chaining.
     */
    public static class Slot {
        public int posX;
        public int posY;
        public int size;

        public Slot() {
        }

        public Slot setSize(int size) {
            this.size = size;
            return this;
        }

        public int getPosX() {
            return posX;
        }

        public int getPosY() {
            return posY;
        }

        public int getSize() {
            return size;
        }

        public Slot setPosX(int posX) {
            this.posX = posX;
            return this;
        }

        public Slot setPosY(int posY) {
            this.posY = posY;
            return this;
        }
    }
}
