/*
 * Tracks LiveDataLoader items in a list and pushes the new item count to registered listeners
 * after each addItem or removeItem. Registering a listener does not report the current count, so a
 * listener only hears about later changes.
 */
package reader.model;

import java.util.ArrayList;
import java.util.List;

public class CounterBase {
    public List<LiveDataLoader> itemList = new ArrayList<>();
    public List<CounterListener> listenerList = new ArrayList<>();

    public void addItem(LiveDataLoader item){
        itemList.add(item);
        for (CounterListener listener : listenerList) {
            // Null entries in listenerList are skipped instead of breaking the loop.
            if(listener != null){
                listener.onItemsChanged(this,itemList.size());
            }
        }
    }

    public void removeItem(LiveDataLoader item){
        // remove drops only the first equal entry, and listeners still get the count when nothing
        // was removed.
        itemList.remove(item);
        for (CounterListener listener : listenerList) {
            if(listener != null){
                listener.onItemsChanged(this,itemList.size());
            }
        }
    }

    public void addListener(CounterListener listener){
        listenerList.add(listener);
    }

    public void removeListener(CounterListener listener){
        listenerList.remove(listener);
    }

    public int getCount(){
        return itemList.size();
    }

    public interface CounterListener{
        void onItemsChanged(CounterBase counterBase, int  itemCount);
    }
}
