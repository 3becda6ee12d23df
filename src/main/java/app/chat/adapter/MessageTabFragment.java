/*
 * Tab page that hosts a single MessageListFragment, created with a null bundle in
 * onActivityCreated. It forwards tab selection to that child as setActive(true) or
 * setActive(false), but only once the child exists and has been added.
 */
package app.chat.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fanzhou.widget.FragmentTabHost;

import app.search.ui.HubFragment;

public class MessageTabFragment extends HubFragment implements FragmentTabHost.OnTabSelectedListener {
	public MessageListFragment messageListFragment;

	@Override
	public void onTabUnselected() {
		if (messageListFragment != null && messageListFragment.isAdded()) {
			messageListFragment.setActive(false);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		messageListFragment = MessageListFragment.newInstance((Bundle) null);
		addFragmentWithAnim(messageListFragment, MessageListFragment.class.getName(), true, false);
	}

	@Override
	public void onTabSelected() {
		if (messageListFragment != null && messageListFragment.isAdded()) {
			messageListFragment.setActive(true);
		}
	}
}
