/*
 * Counts down on a Handler, reposting one TickRunnable every intervalSeconds and reporting each
 * step to an optional CountdownListener until the count reaches zero or cancel is called.
 */
package app.user.profile;

import android.os.Handler;

public class CountdownTimer
{
    public class TickRunnable implements Runnable
    {

        @Override
        public void run()
        {
            if(cancelled)
                return;
            // Each tick subtracts one whatever intervalSeconds is; e.g. start(3, 1) calls
            // onTick(2), onTick(1), then onFinish, so onTick never reports zero.
            remainingSeconds--;
            if(remainingSeconds == 0)
            {
                if(listener != null)
                    listener.onFinish();
            } else
            {
                // The next tick is posted before onTick runs.
                handler.postDelayed(tick, intervalSeconds * 1000);
                if(listener != null)
                    listener.onTick(remainingSeconds);
            }
        }

        public void cancel()
        {
            cancelled = true;
        }

        public boolean cancelled;

        public TickRunnable()
        {
            cancelled = false;
        }

    }

    public static interface CountdownListener
    {

        public abstract void onTick(int i);

        public abstract void onStart();

        public abstract void onFinish();
    }


    public void start(int totalSeconds, int intervalSeconds)
    {
        // totalSeconds should be at least 1, because finishing depends on the count equalling zero
        // exactly.
        remainingSeconds = totalSeconds;
        this.intervalSeconds = intervalSeconds;
        handler.postDelayed(tick, intervalSeconds * 1000);
        if(listener != null)
            listener.onStart();
    }

    public void cancel()
    {
        handler.removeCallbacks(tick);
        tick.cancel();
    }

    public void setListener(CountdownListener listener)
    {
        this.listener = listener;
    }

    public int remainingSeconds;
    public int intervalSeconds;
    public Handler handler;
    public TickRunnable tick;
    public CountdownListener listener;

    public CountdownTimer()
    {
        // new Handler() binds to the constructing thread's Looper, so ticks and listener calls run
        // on that thread.
        handler = new Handler();
        tick = new TickRunnable();
        intervalSeconds = 1;
    }
}
