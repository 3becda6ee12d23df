/*
 * Handles each result of a reply-list request for a notice detail screen, reading and changing the
 * fragment's state through static accessors from NoticeDetailFragment. On success with result 1 it
 * updates paging flags, drops replies already held, appends the new page, refreshes views and may
 * schedule a delayed scroll to the replies. It then shows or hides the sort, header, load-previous
 * and footer views. A failing result shows a toast, and any finished response can complete
 * pull-to-refresh once both readiness flags are set.
 */
package notice.folder.edit;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.mobile.group.TopicReply;
import com.fanzhou.to.TDataList;

import app.base2.Codes;
import app.network.Resource2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.List;

import static notice.folder.edit.NoticeDetailFragment.*;

public class ReplyListObserver implements Observer<Resource2<TDataList<TopicReply>>> {

    /**
     * Fragment whose state is read and changed on every response; the observer holds it for its
     * own lifetime.
     */
    public final NoticeDetailFragment fragment;

    public ReplyListObserver(NoticeDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(@Nullable Resource2<TDataList<TopicReply>> response) {
        // A loading response matches neither branch here nor the end block, so it changes nothing.
        if (response.isSuccess()) {
            getLoadMoreFooter(fragment).onLoadComplete();
            TDataList<TopicReply> data = response.data;
            // A success with no body returns early, so the refresh-completion step at the end is
            // skipped as well.
            if (data == null) return;
            if (data.getResult() == 1) {
                int page = data.getData().getPage();
                // For source code 29 with everything loaded, the load-previous row is shown on
                // every page except page 1, which has no earlier page.
                if (getFromType(fragment) == Codes.CODE_29 && hasLoadAll(fragment)) {
                    if (page == 1) {
                        fragment.noticeAdapter.setLoadPreviousVisibility(View.GONE);
                    } else {
                        fragment.noticeAdapter.setLoadPreviousVisibility(View.VISIBLE);
                    }
                }
                setLoadingMore(fragment, false);
                List<TopicReply> temp = data.getData().getList();
                if (temp != null && !temp.isEmpty()) {
                    // A pull-to-refresh clears the old replies only once a non-empty page arrives,
                    // so an empty refresh keeps the old list.
                    if (isRefreshing(fragment)) {
                        setRefreshing(fragment, false);
                        getReplies(fragment).clear();
                    }
                    if (getReplies(fragment).isEmpty()) {
                        // The total count is recorded only when a page lands in an empty list,
                        // which is the first page after a refresh.
                        setLoadedCount(fragment, data.getData().getAllCount());
                    }
                    int pageAllCount = data.getData().getPageCount();
                    // Example: page 3 with pageCount 3 gives no more pages, so the next
                    // page is requested only while the current page is below the page count.
                    if (page >= pageAllCount) {
                        setHasMore(fragment, false);
                    } else {
                        setHasMore(fragment, true);
                        loadNextPage(fragment);
                    }
                    // Removes from the new page each reply whose id matches one already held, one
                    // match per held reply; for example, held ids 5 and 6 with new ids 6 and 7
                    // leave only 7.
                    for (int i = 0; i < getReplies(fragment).size(); i++) {
                        TopicReply reply = getReplies(fragment).get(i);
                        // 是否已经存在
                        for (int j = 0; j < temp.size(); ++j) {
                            TopicReply tmp = temp.get(j);
                            if (reply.getId() == tmp.getId()) {
                                temp.remove(j);
                                break;
                            }
                        }
                    }
                    // 评论内容若为空格直接去掉
                    for (int i = 0; i < getReplies(fragment).size(); i++) {
                        TopicReply reply = getReplies(fragment).get(i);
                        String strReply = reply.getContent();
                        if (!StringUtils3.isBlank(strReply)) {
                            reply.setContent(strReply.trim());
                        }
                    }
                    // end 评论内容若为空格直接去掉
                    setReplies(fragment, temp);
                    getReplies(fragment).addAll(temp);
                    refreshReplyViews(fragment);
                    refreshFooter(fragment);

                    // 到评论界面
                    if ((getFromType(fragment) == Codes.CODE_29) && (getReplyCount(fragment) != 0)
                            && getReplies(fragment).size() > 0
                            && !isPendingScroll(fragment)) {
                        setScrolling(fragment, true);
                        // The target row is the notice's embedded reply count plus the header
                        // count plus one; for example, 2 replies and 1 header give row 4, used
                        // only when it lies inside the adapter's count.
                        int position = (getNotice(fragment).getReply() == null ? 0 : getNotice(fragment).getReply().size()) + getHeaderCount(fragment)
                                + 1;
                        if (position >= 0 && position < getTopicListView(fragment).getAdapter().getCount()) {
                            // Marked before posting so that later pages do not queue a second
                            // scroll; the scroll runs 300 ms later through the fragment's handler.
                            markScrollPending(fragment);
                            int index = position;
                            fragment.getWeakHandler().postDelayed(new ScrollToReplyTask(this, index), 300L);
                        }
                    }
                    // end 到达评论
                    fragment.noticeAdapter.notifyDataSetChanged();
                } else {
                    // A page with no replies means there are no further pages.
                    setHasMore(fragment, false);
                }

                if (!getLoadingFinished(fragment)) {
                    getLoadAllLayout(fragment).setVisibility(View.GONE);
                    // Once at least a full page of replies is held, the load-previous row is
                    // hidden.
                    if (getReplies(fragment).size() >= getPageSize(fragment)) {
                        fragment.noticeAdapter.setLoadPreviousVisibility(View.GONE);
                    }
                    getLoadMoreFooter(fragment).setLoadMoreEnable(false);
                    if (getReplies(fragment).size() == 0) {
                        fragment.noticeAdapter.setSortVisibility(View.GONE);
                        getLoadMoreFooter(fragment).setHintText("");
                        // The reply header stays visible when there are no replies but praise
                        // users exist.
                        if (getNotice(fragment).getPraise_users() == null || getNotice(fragment).getPraise_users().isEmpty()) {
                            fragment.noticeAdapter.setReplyHeaderVisibility(View.GONE);
                        }
                    } else {
                        fragment.noticeAdapter.setReplyHeaderVisibility(View.VISIBLE);
                        if (getReplies(fragment).size() > 1) {
                            fragment.noticeAdapter.setSortVisibility(View.VISIBLE);
                        } else {
                            fragment.noticeAdapter.setSortVisibility(View.GONE);
                        }
                        updateReplyVisibility(fragment);
                    }
                } else {
                    getLoadMoreFooter(fragment).setLoadMoreEnable(true);
                }
                // For source type 1000 in letter mode "1" with no replies, the load-more footer is
                // removed from the list entirely.
                if (getNotice(fragment).getSourceType() == 1000
                        && "1".equals(getNotice(fragment).getLetterMode())
                        && getReplies(fragment).size() == 0) {
                    getTopicListView(fragment).removeFooterView(getLoadMoreFooter(fragment));
                }
            } else {
                String errMsg = data.getMsg();
                if (StringUtils3.isEmpty(errMsg)) {
                    // Falls back to a fixed message when the server returns none.
                    errMsg = "评论加载失败";
                }
                ToastUtils2.showText(getHostContext(fragment), errMsg);
            }
        } else if (response.isError()) {
            getLoadMoreFooter(fragment).onLoadComplete();
        }
        if (response.isSuccess() || response.isError()) {
            // Pull-to-refresh finishes only when the reply-ready flag is also set; otherwise the
            // net-data flag is left set.
            if (isRequesting(fragment)) {
                setNetDataReady(fragment, true);
                if (isReplyReady(fragment)) {
                    setReplyPending(fragment, false);
                    setPendingFlag(fragment, false);
                    setNetDataReady(fragment, false);
                    getTopicListView(fragment).refreshComplete();
                }
            }
        }

    }

}
