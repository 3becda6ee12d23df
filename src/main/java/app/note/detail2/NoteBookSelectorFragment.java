/*
 * Lets the user pick a destination notebook and returns it to the host activity as a one-element
 * "selectedNotebooks" list. The view is filled from local storage under the parent notebook given
 * in the arguments, with a synthetic root or parent entry placed first, and opening a notebook
 * starts a new instance of this fragment for result. onAttach must run before onCreateView because
 * it creates the list, DAO and sorter that loading relies on. There are two modes, chosen by
 * whether setCallback set pickerListener before the view was created. With a picker, the toolbar
 * and search header are hidden and rows appear only through setKeyword; without one, the local
 * list loads on creation and again on every resume. A result from the search screen or a child
 * folder screen is passed up as this activity's result, and the activity then finishes.
 */
package app.note.detail2;

import lib.app.ui.note.adapter.NoteBookListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.NoteBookEditActivity;
import com.elnoren.mobile.note.ui.NoteBookSelectorSearchActivity;

import app.base2.Codes;
import app.lifecycle.FragmentLauncher;
import app.net.http2.StringUtils3;
import app.attachment.popup.NoteForwarder;
import app.attachment.popup.NoteSorter;
import app.note.store.NoteBookDao;
import app.note.sync.NoteManager;
import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.base.BaseFragment;
import topic.body.ForwardToGroupSender;

import java.util.ArrayList;
import java.util.List;

public class NoteBookSelectorFragment extends BaseFragment
		implements NoteBookListAdapter.NoteBookActionListener, BackHandler {

	@Override
	public void onReset() {

	}

	public ChoiceController pickerListener;

	public NoteForwarder noteBookLoader;

	/**
	 * Request codes given to startActivityForResult and startFragmentForResult; onActivityResult
	 * forwards results only for the search and folder-pick codes.
	 */
	public static final int REQUEST_SEARCH_NOTEBOOK = 0xff18;
	public static final int REQUEST_CREATE_NOTEBOOK = 0xff22;
	public static final int REQUEST_PICK_FOLDER = 0xff20;

	public int from;

	public NoteBook parentNoteBook;
	/**
	 * Read from "curNoteBookCid" with "-2" as the default; a tap on a row with this cid is
	 * ignored.
	 */
	public String currentCid;

	public Button leftButton;
	public TextView titleView;
	public Button rightButton;
	public View searchBarView;
	public View loadingView;
	public View loadingView2;
	public View reloadView;

	public ListView listView;
	public NoteBookListAdapter adapter;

	public Bundle arguments;
	public List<NoteBook> noteBooks;
	/**
	 * Defaults to -1; loadNoteBooks adds the root entry only while this is 0 or less and there is
	 * no parent notebook.
	 */
	public int openedState = -1;
	public NoteBookDao noteBookManager;
	public NoteSorter pathHelper;
	public Handler handler;
	public FragmentActivity activity;
	public String title;
	public int sourceType;

	/**
	 * Tags the editor as started from the selector and passes the current parent notebook, when
	 * there is one, together with openedState.
	 */
	private void openNoteBookEditor() {
		Intent noteBookIntent = new Intent(activity, NoteBookEditActivity.class);
		noteBookIntent.putExtra(Codes.EXTRA_FROM, Codes.FROM_SELECTOR);
		if (parentNoteBook != null) {
			noteBookIntent.putExtra("pNoteBook", parentNoteBook);
		}
		noteBookIntent.putExtra("openedState", openedState);
		startActivityForResult(noteBookIntent, REQUEST_CREATE_NOTEBOOK);
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = activity.getCurrentFocus();
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	/**
	 * 先获取本地笔记本列表数据
	 */
	private void loadNoteBooks() {
		// noteBooks is the same list the adapter shows, so it is rebuilt in place; clearing first
		// keeps repeated loads on each resume from adding duplicate rows.
		noteBooks.clear();

		String parentCid = null;
		if (parentNoteBook != null) {
			parentCid = parentNoteBook.getCid();
		}

		// parentCid stays null when there is no parent notebook, and that null is what
		// listByParent receives at the top level.
		List<NoteBook> list = noteBookManager.listByParent(parentCid);
		if (list != null && !list.isEmpty()) {
			noteBooks.addAll(list);
		}
		// The local rows are sorted before the synthetic entries are inserted, which keeps those
		// entries at index 0.
		pathHelper.sortAndCheck(noteBooks);

		// Example: openedState -1 with no parent gives the list [root entry with cid "-1", then
		// the sorted notebooks]. This branch needs a null parent and the next one needs a non-null
		// parent, so at most one synthetic entry is added.
		if (openedState <= 0 && parentNoteBook == null) {
			// “根目录”
			NoteBook nb = new NoteBook();
			nb.setCid("-1");
			String rootName = getString(R.string.comment_root_folder);
			nb.setName(rootName);

			nb.setOpenedState(-1);
			nb.setShowIcon(false);
			noteBooks.add(0, nb);//插入到列表的最前面
		}

		// A parent entry at the top lets the user choose the folder currently being browsed; it
		// copies only the cid and name.
		if (parentNoteBook != null) {
			// 当前上级笔记本
			NoteBook pNb = new NoteBook();
			pNb.setCid(parentNoteBook.getCid());
			pNb.setName(parentNoteBook.getName());
			pNb.setShowIcon(false);
			noteBooks.add(0, pNb);
		}

		adapter.notifyDataSetChanged();
	}

	/** 初始化各控件 */
	private void initViews(View rootView) {
		// In picker mode the toolbar is hidden.
		if (pickerListener != null) {
			rootView.findViewById(com.fanzhou.R.id.viewToolbar).setVisibility(View.GONE);
		}

		leftButton = (Button) rootView.findViewById(R.id.btnLeft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.onBackPressed();
			}
		});
		titleView = (TextView) rootView.findViewById(R.id.tvTitle);
		titleView.setText(R.string.note_foward_to);

		rightButton = (Button) rootView.findViewById(R.id.btnRight);
		rightButton.setBackgroundResource(R.drawable.create_folder);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openNoteBookEditor();
			}
		});

		listView = (ListView) rootView.findViewById(R.id.lvNoteBook);
		// The search header and the create button appear only without a picker; the header shifts
		// row positions by one, which getItemAtPosition in the click listener accounts for.
		if (pickerListener == null) {
			rightButton.setVisibility(View.VISIBLE);
			searchBarView = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
			searchBarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent notebookSearch = new Intent(activity, NoteBookSelectorSearchActivity.class);

					// A copy of the arguments is handed to the search screen so it receives the
					// same extras this fragment was started with.
					Bundle extras = (Bundle) arguments.clone();
					notebookSearch.putExtras(extras);
					startActivityForResult(notebookSearch, REQUEST_SEARCH_NOTEBOOK);
				}
			});
			listView.addHeaderView(searchBarView);

		}

		listView.setOnItemClickListener(new NoteBookItemClickListener());
		loadingView = rootView.findViewById(R.id.viewLoading);
		loadingView2 = rootView.findViewById(R.id.viewLoading2);
		reloadView = rootView.findViewById(R.id.viewReload);
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNoteBooks();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both cases pass the returned data on unchanged as this activity's result, so a selection
		// made in search or in a nested folder reaches the original caller.
		if (requestCode == REQUEST_SEARCH_NOTEBOOK && resultCode == Activity.RESULT_OK) {
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		} else if (requestCode == REQUEST_PICK_FOLDER && resultCode == Activity.RESULT_OK) {
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = getActivity();
		handler = new Handler();
		noteBooks = new ArrayList<>();
		noteBookManager = NoteBookDao.getInstance(this.activity);
		pathHelper = new NoteSorter(activity);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notebook_selector, null);

		arguments = getArguments();
		if (arguments == null) {
			arguments = new Bundle();
		}
		from = arguments.getInt("from");
		parentNoteBook = arguments.getParcelable("pNoteBook");
		// Without arguments, an empty Bundle gives from 0, no parent, openedState -1, currentCid
		// "-2" and no title.
		openedState = arguments.getInt("openedState", -1);
		currentCid = arguments.getString("curNoteBookCid", "-2");
		title = arguments.getString("title");
		sourceType = arguments.getInt(Codes.EXTRA_FROM);

		// The move helper gets the full arguments and reports its progress through
		// NoteBookMoveCallback, which toggles the create button and the second loading view.
		noteBookLoader = new NoteForwarder(activity, arguments);
		noteBookLoader.setCallback(new NoteBookMoveCallback());

		adapter = new NoteBookListAdapter(activity, noteBooks);
		adapter.setActionListener(this);
		// Passing currentCid to the adapter lets it mark the current notebook; taps on that row
		// are also rejected in NoteBookItemClickListener.
		adapter.setCurrentCid(currentCid);

		initViews(view);

		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		listView.setAdapter(adapter);
		// In picker mode, touching the list hides the keyboard; returning false lets the touch
		// still scroll the list and select rows.
		if (pickerListener != null) {
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent e) {
					hideSoftInput();
					return false;
				}
			});
		} else {
			// 从列表加载数据
			loadNoteBooks();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on resume shows notebooks created in the editor; this is safe to repeat
		// because loadNoteBooks clears the list first.
		if (pickerListener == null) {
			loadNoteBooks();
		}
	}

	@Override
	public void setKeyword(String text) {
		searchNoteBooks(text);
	}


	/**
	 * The arguments are read in onCreateView, so they must be set through this method or
	 * setArguments before the view is created.
	 */
	public static NoteBookSelectorFragment newInstance(Bundle args) {
		NoteBookSelectorFragment instance = new NoteBookSelectorFragment();
		instance.setArguments(args);
		return instance;
	}

	private void finishWithSelection(NoteBook noteBook) {
		List<NoteBook> locations = new ArrayList<>();
		locations.add(noteBook);

		Bundle bundle = new Bundle();
		// The cast holds because locations was created as an ArrayList.
		bundle.putParcelableArrayList("selectedNotebooks", (ArrayList<NoteBook>) locations);

		Intent intent = new Intent();
		intent.putExtras(bundle);

		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/**
	 * The child screen inherits every argument, with pNoteBook replaced by the opened notebook, so
	 * its list is scoped to that folder and keeps the same currentCid and openedState.
	 */
	@Override
	public void onNoteBookOpened(NoteBook notebook) {
		// 总是开启一个新的Fragment来查看子目录

		Bundle openArgs = new Bundle();
		Bundle args = getArguments();
		if (args != null) {
			openArgs.putAll(args);
		}

		openArgs.putParcelable("pNoteBook", notebook);
		FragmentLauncher.startFragmentForResult(this, NoteBookSelectorFragment.class, openArgs, REQUEST_PICK_FOLDER);
	}

	@Override
	public void setCallback(ChoiceController pickerListener) {
		this.pickerListener = pickerListener;
	}

	public final class NoteBookItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition maps the raw position through the search header, so this is the
			// notebook row itself.
			NoteBook noteBook = (NoteBook) parent.getItemAtPosition(position);

			// 不要操作当前笔记本
			if (noteBook.getCid().equals(currentCid)) {
				return;
			}

			// 不可操作
			if (noteBook.getOperable() == 0) {
				return;
			}

			// 通知选择器
			if (pickerListener != null) {
				// The picker is told the search has finished before the activity closes with the
				// selection.
				pickerListener.finishSearch();
			}

			finishWithSelection(noteBook);
		}
	}

	/**
	 * Blank keywords leave the current rows untouched; otherwise the trimmed text is searched
	 * within the parent notebook, and a null result shows an empty list.
	 */
	public void searchNoteBooks(String keywords) {
		if (StringUtils3.isEmpty(keywords)) {
			return;
		}

		keywords = keywords.trim();

		List<NoteBook> list = NoteManager.getInstance(activity).findBooksWithCount(keywords, parentNoteBook);
		if (list == null) {
			list = new ArrayList<NoteBook>();
		}

		showNoteBooks(list);
	}

	/**
	 * The sort happens first, and the contents are then replaced in place so the adapter, which
	 * holds noteBooks, sees the new rows.
	 */
	private void showNoteBooks(List<NoteBook> list) {
		pathHelper.sortAndCheck(list);

		noteBooks.clear();
		noteBooks.addAll(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * onStart disables the create button and shows the second loading view, onComplete reverses
	 * both, and onSuccess finishes the activity with RESULT_OK and no data.
	 */
	public final class NoteBookMoveCallback implements ForwardToGroupSender.ForwardListener {
		@Override
		public void onComplete() {
			rightButton.setEnabled(true);
			loadingView2.setVisibility(View.GONE);
		}

		@Override
		public void onStart() {
			rightButton.setEnabled(false);
			loadingView2.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess() {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
