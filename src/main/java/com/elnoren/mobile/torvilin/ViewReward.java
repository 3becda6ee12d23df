/*
 * Custom layout that shows a reward button and a short summary of who rewarded an item.
 * bindRewardData, or setRewardData for the default type, stores the owner ids, category and param
 * and inflates the layout that matches the type. loadRewardList then fetches the first three
 * rewarders on a plain thread and posts showRewardText to the Handler's thread. Tapping the
 * summary opens TorviLinListActivity with the extras it reads, and the loading flag keeps a second
 * fetch from starting while one runs.
 */
package com.elnoren.mobile.torvilin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;

import app.api.ApiUrls2;
import app.net.http2.HttpHelper;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.List;

public class ViewReward extends RelativeLayout {

	/**
	 * TYPE_RED_PAPER and TYPE_RED_PAPER_ALT inflate view_reward_torvilin and show a count
	 * sentence; any other value inflates view_reward and shows a list of names.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_RED_PAPER = 1;
	public static final int TYPE_RED_PAPER_ALT = 2;

	public int rewardType;
	public String ownerUid;
	public String ownerPuid;
	public int category;
	public TorviLinParam param;
	public OnRewardListener rewardListener;
	/**
	 * Set before the fetch thread starts and cleared in its finally block, whether or not the
	 * request succeeds.
	 */
	public boolean loading;

	public Button btnReward;
	public TextView tvContent;
	public View rewardViewRoot;
	/**
	 * Bound to the looper of the thread that constructs the view; fetch results are posted through
	 * it.
	 */
	public Handler rewardView = new Handler();
	
	public interface OnRewardListener {
		void onRewardClick();
	}

	public void setOnRewardListener(OnRewardListener rewardListener) {
		this.rewardListener = rewardListener;
	}

	public void hideView() {
		if (rewardViewRoot != null) {
			rewardViewRoot.setVisibility(GONE);
		}
	}

	public void showView() {
		if (rewardViewRoot != null) {
			rewardViewRoot.setVisibility(VISIBLE);
		}
	}

	public void loadRewardList() {
		// Does nothing until bindRewardData has set a param with a non-empty sid.
		if (param != null && !StringUtils3.isEmpty(param.getSid())) {
			fetchRewards(getContext().getApplicationContext());
		}
	}

	public ViewReward(Context context) {
		this(context, null);
	}

	public ViewReward(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewReward(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initRewardView(int type, Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Removing old children keeps a rebind from stacking layouts; inflate with attachToRoot
		// true returns this view itself, so rewardViewRoot is the ViewReward and hideView hides
		// the whole view.
		removeAllViews();
		if (type == TYPE_RED_PAPER || type == TYPE_RED_PAPER_ALT) {
			rewardViewRoot = layoutInflater.inflate(R.layout.view_reward_torvilin, this, true);
		} else {
			rewardViewRoot = layoutInflater.inflate(R.layout.view_reward, this, true);
		}
		// Clears any click listener on the root; each bind replaces the copy of the previous bind.
		rewardViewRoot.setOnClickListener(null);

		btnReward = (Button) rewardViewRoot.findViewById(R.id.btn_reward);
		btnReward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rewardListener != null) {
					rewardListener.onRewardClick();
				}
			}
		});
		// For TYPE_RED_PAPER the button keeps its inflated visibility; other types hide it when
		// the signed-in puid equals the owner puid.
		if (type != TYPE_RED_PAPER) {
			if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), ownerPuid)) {
				btnReward.setVisibility(GONE);
			} else {
				btnReward.setVisibility(VISIBLE);
			}
		}

		tvContent = (TextView) rewardViewRoot.findViewById(R.id.tv_content);
		// Stays hidden until showRewardText has data to show.
		tvContent.setVisibility(View.GONE);
	}

	public void setRewardData(String uid, String puid, int category, TorviLinParam param) {
		bindRewardData(TYPE_DEFAULT, uid, puid, category, param);
	}

	public void bindRewardData(int rtype, String uid, String puid, int category, TorviLinParam param) {
		this.rewardType = rtype;
		this.ownerUid = uid;
		this.ownerPuid = puid;
		this.category = category;
		this.param = param;
		initRewardView(rtype, getContext());
	}

	private void fetchRewards(final Context context) {
		if (loading) {
			return;
		}
		loading = true;

		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Page 1 with size 3 yields at most three rewarders for the names, while
				// getAllCount supplies the total.
				String apiUrl = ApiUrls2.getRewardUserListUrl(AccountManager.getInstance().getAccount().getUid(), category, param.getSid(), 1, 3);
				try {
					String response = HttpHelper.get(apiUrl);
					if (!StringUtils3.isEmpty(response)) {
						Result result = new Result();
						result.setRawData(response);
						DataParser.parseList(appContext, result, TorviLin.class);
						if (result.getStatus() == 1) {
							final ListData listData = (ListData) result.getData();
							// Posts only for status 1, so an empty response, a failed status or an
							// exception leaves the text hidden.
							if (rewardView != null && getContext() != null) {
								rewardView.post(new Runnable() {
									public void run() {
										// Skips the update when the view's context has been
										// destroyed by the time the post runs.
										if (ImageLoader2.isContextDestroyed(getContext())) {
											return;
										}
										showRewardText(listData.getList(), listData.getAllCount());
									}
								});
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					loading = false;
				}
			}
		}).start();
	}

	private void showRewardText(List<TorviLin> data, final int allCount) {
		if (rewardType == TYPE_RED_PAPER) {
			// The count sentence comes from how_user_reward formatted with allCount; the fetched
			// rows are not used.
			String tipText = String.format(getContext().getString(R.string.how_user_reward), allCount);
			tvContent.setText(tipText);
			tvContent.setVisibility(View.VISIBLE);
			tvContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (param == null) {
						return;
					}
					Intent intent = new Intent(getContext(), TorviLinListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("byUid", ownerUid);
					bundle.putString("byPuid", ownerPuid);
					bundle.putInt("category", category);
					bundle.putString("sid", param.getSid());
					bundle.putInt("torviLinCount", allCount);
					intent.putExtras(bundle);
					getContext().startActivity(intent);
				}
			});
		} else if (rewardType == TYPE_RED_PAPER_ALT) {
			String tipText = String.format(getContext().getString(R.string.how_user_reward), allCount);
			tvContent.setText(tipText);
			tvContent.setVisibility(View.VISIBLE);
			tvContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (param == null) {
						return;
					}
					Intent intent = new Intent(getContext(), TorviLinListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("byUid", ownerUid);
					bundle.putString("byPuid", ownerPuid);
					bundle.putInt("category", category);
					bundle.putString("sid", param.getSid());
					bundle.putInt("torviLinCount", allCount);
					intent.putExtras(bundle);
					getContext().startActivity(intent);
				}
			});
		} else {
			if (!data.isEmpty()) {
				String maxShowNames = "";
				// Appends up to two names followed by commas, never including the last row, then
				// the last row's name; rows A, B, C give "A, B, C", and a single row A gives "A".
				for (int i = 0; i < data.size() - 1 && i < 2; i++) {
					maxShowNames += data.get(i).getName() + ", ";
				}
				maxShowNames += data.get(data.size() - 1).getName();
				String reward = getContext().getString(R.string.user_reward);
				// The prefix character before the count appears only when allCount is above 3,
				// e.g. 5 gives it before "5" and 3 does not.
				String rewardText = " " + (allCount > 3 ? "等" : "") + allCount + reward;
				SpannableString sp = new SpannableString(maxShowNames + rewardText);
				// The names and the count text get separate colors, each span set by the length of
				// its part of the string.
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, maxShowNames.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0099FF")), maxShowNames.length(), maxShowNames.length() + rewardText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvContent.setText(sp);
				tvContent.setVisibility(View.VISIBLE);
				tvContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (param == null) {
							return;
						}
						// Same extras as TorviLinListActivity reads; allCount becomes its title
						// count.
						Intent intent = new Intent(getContext(), TorviLinListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("byUid", ownerUid);
						bundle.putString("byPuid", ownerPuid);
						bundle.putInt("category", category);
						bundle.putString("sid", param.getSid());
						bundle.putInt("torviLinCount", allCount);
						intent.putExtras(bundle);
						getContext().startActivity(intent);
					}
				});
			} else {
				// With no rewarders the summary stays hidden.
				tvContent.setVisibility(View.GONE);
			}
		}
	}

}
