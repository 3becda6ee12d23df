/*
 * Hosts one KnowledgeCardFragment inside a lazily loaded page. The knowledge and card ids come
 * from arguments written by newInstance. The child card is built and put into fl_container only
 * when LazyLoadFragment sees that the view exists and the page is visible. CardPagerAdapter calls
 * removeCardFragment when the page is destroyed.
 */
package app.chapter.card;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

/**
 * 在子容器中懒加载 KnowledgeCardFragment
 */

public class CardWrapperFragment extends LazyLoadFragment {

    public Fragment cardFragment;
    public String knowledgeId, cardId;

    @Override
    public void loadContent() {
        try {
            // Each call makes a new card instance, and replace swaps out any earlier one, so a
            // forced reload gives a fresh card. commitAllowingStateLoss lets the transaction run
            // even after state was saved.
            cardFragment = KnowledgeCardFragment.newInstance(knowledgeId, cardId);
            getChildFragmentManager().beginTransaction().replace(R.id.fl_container,
                    cardFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Keys must match those written in newInstance.
        knowledgeId = args.getString("knowledgeid");
        cardId = args.getString("cardid");
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.fragment_chapter_card_wrapper, container, false);
    }

    public Fragment getCardFragment() {
        return cardFragment;
    }

    public void removeCardFragment() {
        try {
            // The isAdded check skips removal when the child never reached the manager, for
            // example when the page was never visible.
            if (null != cardFragment && cardFragment.isAdded()) {
                getChildFragmentManager().beginTransaction().remove(cardFragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CardWrapperFragment newInstance(String knowledgeId, String cardId) {
        CardWrapperFragment f = new CardWrapperFragment();
        Bundle args = new Bundle();
        args.putString("knowledgeid", knowledgeId);
        args.putString("cardid", cardId);
        f.setArguments(args);
        return f;
    }
}
