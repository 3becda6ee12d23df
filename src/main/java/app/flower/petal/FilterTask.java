/*
 * Finds which requested puids have no user flower yet, off the main thread, and hands that list
 * back through the manager's handler. run skips null puids and checks each remaining one against
 * manager.userFlowers. It drops duplicates, then posts a PostTask with the result so
 * notifyListener runs on the handler's thread.
 */
package app.flower.petal;

import android.arch.lifecycle.LifecycleOwner;

import com.elnoren.mobile.resource.flower.UserFlower;

import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public   class FilterTask implements Runnable {
    final List<String> puids;
    final UserFlowerManager manager;
    final LifecycleOwner owner;

    public FilterTask(UserFlowerManager manager,List<String> puids, LifecycleOwner owner) {
        this.puids = puids;
        this.manager=manager;
        this.owner=owner;
    }

    @Override
    public void run() {
        // Example: puids [a, null, b, a], where b already has a flower, give needAdd [a].
        List<String>needAdd=new ArrayList<>();
          for(String puid:puids){
            if(puid==null){
                continue;
            }
            boolean exist=false;
            // Each puid scans a fresh copy of the shared list rather than the list itself.
            List<UserFlower>unsafe=new ArrayList<>();
                unsafe.addAll(manager.userFlowers);
              for(UserFlower flower:unsafe){
                if(StringUtils3.isEqual(puid,flower.getPuid())){
                    exist=true;
                    break;
                }
            }
            if(!exist){
                //过滤添加的puid
                boolean added=false;
                for(String addedPuid:needAdd){
                    if(StringUtils3.isEqual(addedPuid,puid)){
                        added=true;
                        break;
                    }
                }
                if(!added)
                   needAdd.add(puid);
            }
        }
        manager.handler.post(new PostTask(this,needAdd));
    }


}
