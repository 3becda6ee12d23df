/*
 * Draws a round pad with a smaller knob and turns touches into joystick directions. A press or
 * drag moves the knob to the finger, held inside the pad's edge, and directionOf maps the offset
 * from the centre to a sector. The listener hears onStart on press and onDirection only when the
 * sector changes. On release or cancel it hears CENTER, then onFinish. Touch handling and drawing
 * share the knob position; the last reported direction is kept so repeats stay silent.
 */
package com.elnoren.study.screencast.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A joystick: a disc with a knob the finger drags. It reports the direction the knob points to
 * (4 or 8 sectors, CENTER when released or near the middle).
 */
public class RockerView extends View {

    public enum DirectionMode {
        DIRECTION_4, DIRECTION_8
    }

    public enum Direction {
        DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN,
        DIRECTION_UP_LEFT, DIRECTION_UP_RIGHT, DIRECTION_DOWN_LEFT, DIRECTION_DOWN_RIGHT,
        DIRECTION_CENTER
    }

    public interface RockerListener {
        void onStart();

        void onDirection(Direction direction);

        void onFinish();
    }

    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Eight sectors unless init chooses four.
     */
    private DirectionMode mode = DirectionMode.DIRECTION_8;
    private RockerListener listener;
    /**
     * The last direction sent; report compares against it, so moves that stay inside one sector
     * send nothing.
     */
    private Direction current = Direction.DIRECTION_CENTER;
    /**
     * -1 on either axis means no touch, and onDraw then puts the knob at the centre.
     */
    private float knobX = -1;
    private float knobY = -1;

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaPaint.setColor(0x55FFFFFF);
        knobPaint.setColor(0xFF3A8BFF);
    }

    public void init(DirectionMode mode, RockerListener listener) {
        this.mode = mode;
        this.listener = listener;
    }

    public void setRockerListener(RockerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The pad fits the shorter side: in a 200 by 100 view r is 50 and the knob's radius is
        // about 16.7.
        float r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, areaPaint);
        canvas.drawCircle(knobX < 0 ? cx : knobX, knobY < 0 ? cy : knobY, r / 3f, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStart();
                }
                // fall through: the touch point moves the knob at once
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - cx;
                float dy = event.getY() - cy;
                double len = Math.hypot(dx, dy);
                // A touch outside the pad is pulled back onto its rim along the same line. With r
                // = 100 and the finger at dx = 200, dy = 0, len is 200 and dx becomes 100.
                if (len > r) {
                    dx = (float) (dx * r / len);
                    dy = (float) (dy * r / len);
                }
                knobX = cx + dx;
                knobY = cy + dy;
                report(directionOf(dx, dy, r));
                invalidate();
                // Returning true on the down event is what keeps later MOVE and UP events coming
                // to this view.
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = -1;
                knobY = -1;
                // CENTER is sent before onFinish, and only if another direction was last reported.
                report(Direction.DIRECTION_CENTER);
                if (listener != null) {
                    listener.onFinish();
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The sector of the offset (dx, dy); inside a fifth of the radius it is CENTER. Screen y grows
     * downwards.
     */
    public Direction directionOf(float dx, float dy, float radius) {
        // Dead zone: with radius 100, any offset shorter than 20 counts as CENTER.
        if (Math.hypot(dx, dy) < radius / 5f) {
            return Direction.DIRECTION_CENTER;
        }
        // dy is negated so that up on screen gives 90 degrees, and the result is folded into 0 to
        // 360.
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        if (mode == DirectionMode.DIRECTION_4) {
            // Adding half a sector centres each sector on its axis. An offset of dx = 0, dy = -50
            // gives 90 degrees, so (90 + 45) / 90 = 1 is UP here, and (90 + 22.5) / 45 = 2 is UP
            // in the eight-way table below.
            int sector = (int) (((angle + 45) % 360) / 90);
            return new Direction[]{Direction.DIRECTION_RIGHT, Direction.DIRECTION_UP,
                    Direction.DIRECTION_LEFT, Direction.DIRECTION_DOWN}[sector];
        }
        int sector = (int) (((angle + 22.5) % 360) / 45);
        return new Direction[]{Direction.DIRECTION_RIGHT, Direction.DIRECTION_UP_RIGHT, Direction.DIRECTION_UP,
                Direction.DIRECTION_UP_LEFT, Direction.DIRECTION_LEFT, Direction.DIRECTION_DOWN_LEFT,
                Direction.DIRECTION_DOWN, Direction.DIRECTION_DOWN_RIGHT}[sector];
    }

    private void report(Direction direction) {
        if (direction != current) {
            current = direction;
            if (listener != null) {
                listener.onDirection(direction);
            }
        }
    }
}
