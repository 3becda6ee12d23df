/*
 * Drives a multi-type RecyclerView for a note's detail page. getViewType maps each Parcelable item
 * to a numeric type code, and the provider registered for that code renders the row. The
 * constructor's finishInitialize runs registerItemProvider, which fills the delegate fields. The
 * setters below then forward values and listeners to those delegates. RecommendNote rows are timed
 * from attach to detach, and notes that leave the window within one second are dropped from the
 * shared NoteDetailFragment.recommendNotes list.
 */
package app.note.detail2;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.study.home.mainpage.bean.Banner;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.fanzhou.R;

import app.attachment.popup.DynamicEventListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;

import java.util.List;

public class NoteDetailAdapter extends MultipleItemRvAdapter<Parcelable, BaseViewHolder> {
	public Context context;
	public List<Parcelable> items;
	public TopicReplyListener topicReplyListener;
	public boolean showFooter;

	/**
	 * Set in registerItemProvider and kept so that the setters below configure the same provider
	 * instances that render rows.
	 */
	public NoteHeaderHolder textDelegate;
	public NoteTextAdapter imageDelegate;
	public NoteImageAdapter headerDelegate;
	public AttachmentItemDelegate infoDelegate;
	public NoteBodyHeaderItem bodyDelegate;
	public NoteReplyDelegate replyDelegate;
	public NoteBannerAdapter bannerDelegate;
	public RecommendNoteItemDelegate recommendDelegate;
	public TopicReplyAdapter authDelegate;
	public TopicReplyAdapter2 operationDelegate;
	public ReplyMoreAdapter topicDelegate;

	/**
	 * Codes returned by getViewType. TYPE_TOPIC is also the fallback for any item that matches no
	 * other check.
	 */
	public static final int TYPE_TEXT = 100;
	public static final int TYPE_IMAGE = 200;
	public static final int TYPE_ATTACHMENT = 300;
	public static final int TYPE_TOPIC = 400;
	public static final int TYPE_REPLY = 450;
	public static final int TYPE_DETAIL_HEADER = 500;
	public static final int TYPE_DETAIL_HEADER_ALT = 600;
	public static final int TYPE_RECOMMEND = 700;
	public static final int TYPE_BANNER = 800;
	public static final int TYPE_DETAIL_FOOTER = 900;
	public static final int TYPE_REPLY_MORE = 1000;


	/**
	 * finishInitialize, from the adapter library, registers the providers and routes type lookup
	 * through getViewType, so every delegate field is non-null once the constructor returns.
	 */
	public NoteDetailAdapter(@Nullable List<Parcelable> data) {
		super(data);
		finishInitialize();
	}

	@Override
	public void registerItemProvider() {

		// 注册各条目代理
		textDelegate = new NoteHeaderHolder();
		mProviderDelegate.registerProvider(textDelegate);

		imageDelegate = new NoteTextAdapter();
		mProviderDelegate.registerProvider(imageDelegate);
		headerDelegate = new NoteImageAdapter();
		mProviderDelegate.registerProvider(headerDelegate);

		infoDelegate = new AttachmentItemDelegate();
		mProviderDelegate.registerProvider(infoDelegate);

		replyDelegate = new NoteReplyDelegate();
		mProviderDelegate.registerProvider(replyDelegate);

		bodyDelegate = new NoteBodyHeaderItem();
		mProviderDelegate.registerProvider(bodyDelegate);
		bannerDelegate = new NoteBannerAdapter();
		mProviderDelegate.registerProvider(bannerDelegate);

		recommendDelegate = new RecommendNoteItemDelegate();
		mProviderDelegate.registerProvider(recommendDelegate);
		authDelegate = new TopicReplyAdapter();
		mProviderDelegate.registerProvider(authDelegate);
		operationDelegate = new TopicReplyAdapter2();
		mProviderDelegate.registerProvider(operationDelegate);
		topicDelegate = new ReplyMoreAdapter();
		mProviderDelegate.registerProvider(topicDelegate);
	}

	/**
	 * Stores a listener of the nested TopicReplyListener type. Unlike setTopicReplyListener, it
	 * passes nothing on to the delegates.
	 */
	public void setTopicReplyListenerFor(TopicReplyListener listener) {
		topicReplyListener = listener;
	}


	@Override
	public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		// Turns the adapter position into a data index by subtracting the header views: adapter
		// position 5 with one header is mData index 4. The range check also rejects -1, which
		// RecyclerView returns for a holder that is not bound.
		if (holder.getItemViewType() == TYPE_RECOMMEND) {
			int position = holder.getAdapterPosition() - this.getHeaderLayoutCount();
			if (position >= 0 && position < this.mData.size()) {
				Object data = this.mData.get(position);
				if (data instanceof RecommendNote) {
					RecommendNote note = (RecommendNote) data;
					// Example: attached at 10000 ms and detached at 10600 ms gives 600, which is
					// under 1000, so the tag is reset and the note removed. Detached at 11500 ms,
					// the note stays in the list.
					if (System.currentTimeMillis() - note.getTimeTag() < 1000) {// 展示不足1秒则不计入
						note.setTimeTag(0);
						if (NoteDetailFragment.recommendNotes.contains(note)) {
							NoteDetailFragment.recommendNotes.remove(note);
						}
					}
				}
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	public void setHeaderExpanded(boolean expanded) {
		headerDelegate.setReadOnly(expanded);
	}

	public void setBodyExpanded(boolean expanded) {
		bodyDelegate.setButtonEnabled(expanded);
	}

	public void setTextExpanded(boolean saved) {
		textDelegate.setShowOpenState(saved);
	}

	public void setBodyLoading(boolean loading) {
		bodyDelegate.setReplyEnabled(loading);
	}

	/**
	 * One value configures two delegates: setViewMode on textDelegate and setOwnerType on
	 * bodyDelegate.
	 */
	public void setFontSize(int fontSize) {
		textDelegate.setViewMode(fontSize);
		bodyDelegate.setOwnerType(fontSize);
	}

	public void setBodyLayout(int layout) {
		bodyDelegate.setLoadAllVisibility(layout);
	}

	public void setBodyState(int state) {
		bodyDelegate.setPraiseVisibility(state);
	}

	public void setBodyOffset(int offset) {
		bodyDelegate.setReplyCount(offset);
	}

	/**
	 * One value goes to both reply delegates: setIndex on authDelegate and setHighlightedReplyId
	 * on operationDelegate.
	 */
	public void setAuthorMode(int authorMode) {
		authDelegate.setIndex(authorMode);
		operationDelegate.setHighlightedReplyId(authorMode);
	}

	public void setBodyMode(int bodyMode) {
		bodyDelegate.setReplyOrder(bodyMode);
	}

	/**
	 * Checks run in order and the first match wins. A NoteDetailHeader with number 0 maps to
	 * TYPE_DETAIL_HEADER, with 2 to TYPE_DETAIL_FOOTER, and with any other number to
	 * TYPE_DETAIL_HEADER_ALT. A TopicReply with parent_id -1 maps to TYPE_TOPIC and any other
	 * parent_id to TYPE_REPLY.
	 */
	@Override
	protected int getViewType(Parcelable item) {
		if (item instanceof NoteDetailHeader) {
			if (((NoteDetailHeader) item).getNumber() == 0) {
				return TYPE_DETAIL_HEADER;
			} else if (((NoteDetailHeader) item).getNumber() == 2) {
				return TYPE_DETAIL_FOOTER;
			}
			return TYPE_DETAIL_HEADER_ALT;
		}
		if (item instanceof NoteText) {
			return TYPE_TEXT;
		} else if (item instanceof NoteImage) {
			return TYPE_IMAGE;
		} else if (item instanceof AttachmentList) {
			return TYPE_ATTACHMENT;
		} else if (item instanceof Banner) {
			return TYPE_BANNER;
		} else if (item instanceof RecommendNote) {
			return TYPE_RECOMMEND;
		} else if (item instanceof NoteReplyMoreBean) {
			return TYPE_REPLY_MORE;
		} else if (item instanceof TopicReply) {
			if (((TopicReply) item).getParent_id() == -1) {
				return TYPE_TOPIC;
			}
			return TYPE_REPLY;
		} else {
			return TYPE_TOPIC;
		}
	}

	/**
	 * Takes app.group.TopicReplyListener, a different type from the nested interface, and hands it
	 * to both reply delegates and to topicDelegate.
	 */
	public void setTopicReplyListener(app.group.TopicReplyListener l) {
		authDelegate.setListener(l);
		operationDelegate.setListener(l);
		topicDelegate.setReplyListener(l);
	}

	public void bindNoteInfo(NoteInfo mNoteInfo) {
		headerDelegate.setNote(mNoteInfo);
		infoDelegate.setNoteInfo(mNoteInfo);
	}

	public void setNoteBodyListener(ViewNoteBody.NoteBodyListener mNoteBodyListener) {
		textDelegate.setListener(mNoteBodyListener);
		bodyDelegate.setListener(mNoteBodyListener);
	}

	public void setBodyText(String ownerName, int showFavorite) {
		bodyDelegate.setRewardInfo(ownerName, showFavorite);
	}

	public void setDynamicEventListener(DynamicEventListener eventListener) {
		imageDelegate.setListener(eventListener);
		headerDelegate.setListener(eventListener);
		recommendDelegate.setListener(eventListener);
	}

	public void setUserAuth(UserAuth mUserAuth) {
		authDelegate.setUserAuth(mUserAuth);
		operationDelegate.setUserAuth(mUserAuth);
	}

	public void setOperationAuth(OperationAuth operationAuth) {
		authDelegate.setOperationAuth(operationAuth);
		operationDelegate.setOperationAuth(operationAuth);
	}

	@Override
	public void onViewAttachedToWindow(BaseViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		// Each time a text row attaches, the enabled state of its tv_item is switched off and back
		// on, so it ends enabled.
		if (holder.getItemViewType() == TYPE_TEXT) {
			TextView itemView = (TextView) holder.getView(R.id.tv_item);
			itemView.setEnabled(false);
			itemView.setEnabled(true);
		} else if (holder.getItemViewType() == TYPE_RECOMMEND) {


			// Uses the same index mapping and bounds check as onViewDetachedFromWindow, then
			// stamps the current time. The note is added to the shared list only if it is not
			// already there, but its stamp is renewed on every attach.
			int layoutPosition = holder.getAdapterPosition() - this.getHeaderLayoutCount();
			if (layoutPosition >= 0 && layoutPosition < mData.size()) {
				Object data = mData.get(layoutPosition);
				if (data instanceof RecommendNote) {
					RecommendNote note = (RecommendNote) data;
					note.setTimeTag(System.currentTimeMillis());
					if (!NoteDetailFragment.recommendNotes.contains(note)) {
						NoteDetailFragment.recommendNotes.add(note);
					}
				}
			}
		}
	}

	public interface TopicReplyListener {
		void onTopicReplyClick(TopicReply mReply);
	}

}
