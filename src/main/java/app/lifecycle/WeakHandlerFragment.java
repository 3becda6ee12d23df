/*
 * Gives fragments a WeakHandler whose messages arrive in the overridable handleMessage, and passes
 * activity results on to child fragments. The handler is created in onAttach, so getWeakHandler
 * returns null before the first attach.
 */
package app.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.v4.app.Fragment;

import app.ui.WeakHandler;

import java.util.List;

public 	class WeakHandlerFragment extends Fragment
{
	private WeakHandler<Fragment> weakHandler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        List<Fragment> childs = getChildFragmentManager().getFragments();
        if(childs != null && childs.size() > 0){
            for(Fragment fragment : childs){
                // Every child gets every result, with no check of requestCode, and super is not
                // called.
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
        weakHandler = new WeakHandler<Fragment>(this) {
            @Override
            public void onMessage(Fragment reference, Message msg) {
                WeakHandlerFragment.this.handleMessage(msg);
            }
        };
	}

    @MainThread
    public void handleMessage(Message msg){

    }

	public WeakHandler<Fragment> getWeakHandler()
	{
		return weakHandler;
	}

	@Override
	public void onDestroyView()
	{
		if (weakHandler != null)
		{
			// Pending callbacks and messages are removed with a null token before the view is torn
			// down.
			weakHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}
}
