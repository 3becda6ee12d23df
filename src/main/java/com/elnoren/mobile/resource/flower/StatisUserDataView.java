/*
 * Custom view that draws up to five oval petals around a center disk, each petal's length scaled
 * by a ratio. setData, and the setFlowerData and setFlowerViewData wrappers that call it, store
 * the UserFlowerData and Account. It then asks the shared PetalRatioCalculator for RatioData
 * entries, copies each ratio into the ratios array, and invalidates so onDraw repaints from that
 * array. A tap opens FlowerDetailDialog2 for the stored data and account, unless clicks were
 * turned off or no data is set.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elnoren.study.account.model.Account;

import app.flower.petal.FlowerDetailDialog2;
import app.flower.petal.PetalRatioCalculator;

/**
 * A user's flower: five petals (visits, notes and topics, friends, subscribers, reading time), each
 * as long as the user's ratio against the standard values. A tap shows the flower in detail.
 */
public class StatisUserDataView extends View implements View.OnClickListener {

    /**
     * One color per petal index. A petal whose ratio is 0 or below is drawn light gray instead.
     */
    public static final int[] PETAL_COLORS = {0xFF4CAF50, 0xFF2196F3, 0xFFFF9800, 0xFFE91E63, 0xFF9C27B0};

    public UserFlowerData data;
    public Account account;
    /**
     * Always five slots, filled by setData. onDraw reads only the first petalCount of them.
     */
    public float[] ratios = new float[5];
    public int petalCount = 5;
    public boolean showNum;
    public boolean canClick = true;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF petal = new RectF();

    public StatisUserDataView(Context context) {
        this(context, null);
    }

    public StatisUserDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view registers itself as its own click listener, so taps reach onClick without
        // outside wiring. setCanCLick(false) suppresses the dialog.
        setOnClickListener(this);
    }

    /** Shows the user's flower; 1 when at least one petal has grown, else 0. */
    public int setData(UserFlowerData data, Account account) {
        this.data = data;
        this.account = account;
        RatioData[] result = data == null ? null : PetalRatioCalculator.getInstance().calcUserRatios(getContext(), data);
        int grown = 0;
        for (int i = 0; i < ratios.length; i++) {
            // A null result array or a null entry leaves that petal at 0. A non-null result must
            // hold at least five entries, because i runs up to 4.
            ratios[i] = result == null || result[i] == null ? 0 : result[i].getRatio();
            if (ratios[i] > 0) {
                grown++;
            }
        }
        invalidate();
        // Counts every slot, not only the petalCount drawn, and counts a slot only if its ratio is
        // above 0.
        return grown > 0 ? 1 : 0;
    }

    /** As setData; with showNum 1 the number of grown petals is written in the middle. */
    public int setFlowerData(UserFlowerData data, Account account, int showNum) {
        this.showNum = showNum == 1;
        return setData(data, account);
    }

    public void setFlowerViewData(UserFlowerData data) {
        // Reuses the account stored by an earlier call and leaves showNum as it was.
        setData(data, account);
    }

    public void setCanCLick(boolean canClick) {
        this.canClick = canClick;
    }

    /** How many of the five petals are drawn. */
    public void setStarNum(int count) {
        // Clamped to 0..5, so 7 becomes 5 and -1 becomes 0. onDraw then never indexes past the
        // five colors or ratios.
        petalCount = Math.max(0, Math.min(5, count));
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (canClick && data != null) {
            FlowerDetailDialog2 dialog = new FlowerDetailDialog2(getContext());
            dialog.setCanceledOnTouchOutside(true);
            dialog.showFlowerDataForAccount(null, data, account);
            dialog.show();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // Before layout, width and height are 0, so drawing is skipped.
        if (radius <= 0) {
            return;
        }
        int grown = 0;
        for (int i = 0; i < petalCount; i++) {
            // Length runs from 35% of the radius at ratio 0 up to the full radius at ratio 1 or
            // above. For example, radius 100 and ratio 0.5 give 100 × (0.35 + 0.325) = 67.5.
            float length = radius * (0.35f + 0.65f * Math.min(1f, ratios[i]));
            // An oval from the center upward, 0.44 of its length wide. The rotation below turns it
            // into place.
            petal.set(cx - length * 0.22f, cy - length, cx + length * 0.22f, cy);
            paint.setColor(ratios[i] > 0 ? PETAL_COLORS[i] : Color.LTGRAY);
            canvas.save();
            // Each petal is turned 72 degrees further than the last, so five petals close the
            // circle. Fewer petals leave a gap where the missing ones would be.
            canvas.rotate(72 * i, cx, cy);
            canvas.drawOval(petal, paint);
            canvas.restore();
            if (ratios[i] > 0) {
                grown++;
            }
        }
        paint.setColor(0xFFFFC107);
        canvas.drawCircle(cx, cy, radius * 0.3f, paint);
        if (showNum) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(radius * 0.4f);
            paint.setTextAlign(Paint.Align.CENTER);
            // This grown counts only the petals drawn, so after setStarNum below five it can
            // differ from the count setData returned. Adding 0.14 × radius lowers the baseline so
            // the digits sit near the center.
            canvas.drawText(String.valueOf(grown), cx, cy + radius * 0.14f, paint);
        }
    }
}
