/*
 * Shows the device's phone contacts in a lettered, expandable list, lets the user pick some of
 * them, and hands the picks back to the host activity as the "selectedItems" extra. onAttach reads
 * the arguments and builds the search and attention helpers. onCreateView then builds the list and
 * its adapter, and onActivityCreated starts the contact search. Its results go through
 * loadPersonDetails, which posts every parseable phone number to the server and swaps each
 * matching local entry for the server's record. selectedPersons is the selection that the adapter,
 * the done button, the search screen and the result intents all read.
 */
package app.contacts.select;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.SystemContactsSearchActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.fanzhou.to.TMsg;
import com.fanzhou.to.TMsgList;

import app.async.DefaultTaskCallback;
import app.async.MsgListRequest;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.net.http2.ContextUtils;
import app.core.task.TaskCallback;
import app.contacts.FlowerLoader;
import contact.repository.AttentionManager;
import contact.repository.ContactSearchManager;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.registry.ServiceRegistry;
import app.search.ui.SearchFragment;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Acts as the click listener for the search bar, back button and done button, and as the adapter's
 * person action listener. The person and department callbacks at the end have empty bodies.
 */
public class SystemContactsFragment extends SearchFragment implements View.OnClickListener, BasePersonAdapter.PersonActionListener {
    /**
     * Request codes passed to startActivityForResult. onActivityResult branches on REQUEST_SEARCH,
     * REQUEST_VALIDATE, REQUEST_INVITE and REQUEST_MEDIA.
     */
    public static final int REQUEST_CAMERA = 0xff00;
    public static final int REQUEST_MEDIA = 0xff01;
    public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";
    public static final int REQUEST_INVITE = 5;
    public static final int REQUEST_CROP = 0xff02;
    public static int REQUEST_CODE = 2046;

    public View titleBar;
    public TextView titleView;
    public TextView emptyHintView;

    public Button backButton;
    public Button doneButton;
    public ContactsPersonList personList;
    public DeptHelper personAdapter;
    public RelativeLayout contentLayout;
    public View searchBarView;
    public View loadingView;
    public ImageView loadIcon;

    /**
     * The value onAttach leaves here depends only on whether the inherited callback is set, not on
     * the "isFromSearch" argument it reads first. When true, the title bar and search header are
     * hidden and loadPersonDetails skips the empty-state screen.
     */
    public boolean fromSearch = false;
    /**
     * When true, rows can be checked and the done button is shown. When false, a row tap opens a
     * profile or starts an invite instead. onAttach forces it to false for FROM_BROWSE.
     */
    public boolean choiceMode = true;
    public boolean fromAddGroupMember;
    /**
     * Set by loadPersonDetails when the empty-state screen has been shown and never reset here. It
     * then suppresses the "no results" toast on later empty loads.
     */
    public boolean noPermissionShown = false;
    public String keywords;
    public LinearLayout selectedLayout;
    public static final int REQUEST_VALIDATE = 3;
    public static final int REQUEST_SEARCH = 1;
    /**
     * Comes from the EXTRA_FROM2 argument. When it equals Codes.FROM_INVITE, a tap in non-choice
     * mode launches an invite rather than opening the user profile.
     */
    public int choiceFlag;
    /**
     * onAttach makes sure this is non-null. It is the list placed into the done, confirm, back and
     * invite result intents and into the search screen's extras.
     */
    public ArrayList<ContactPersonInfo> selectedPersons;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public FragmentActivity hostActivity;
    public AttentionManager presenter;
    public ContactSearchManager searchManager;
    public ContactAllViewModel viewModel;
    /**
     * Each sendInvite call replaces this with a new LiveData from the view model.
     */
    public LiveData<TMsg<String>> inviteResult;

    public static Executor executor = ThreadPools.getExecutor();
    public ArrayList<ForwardPictureInfo> pictures;
    /**
     * Comes from the EXTRA_FROM argument. FROM_BROWSE turns off choice mode, FROM_SELECT and
     * FROM_INVITE let a successful invite finish with the selection, and the adapter also receives
     * it as its source type.
     */
    public int fromType;
    public RelativeLayout headerLayout;
    public TextView hintView;

    /**
     * Called by loadPersonDetails when a non-search load returns no contacts: it swaps the list
     * area for the empty-hint view and also hides the search bar.
     */
    private void showEmptyState(String hint) {
        contentLayout.setVisibility(View.GONE);
        emptyHintView.setVisibility(View.VISIBLE);
        searchBarView.setVisibility(View.GONE);
    }

    @Override
    public void onConfirm() {
        // Returns the selection with RESULT_OK just as the done button does, but with no check for
        // an empty selection.
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedItems", selectedPersons);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onAttach because the search callback touches loadingView, which
        // only exists once onCreateView has run.
        loadSearchResults();
        boolean nyr = getActivity() instanceof SystemContactsSearchActivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_SELECTED carries the search screen's edited selection back, while RESULT_OK means
        // that screen already finished the whole pick, so this screen passes its data on and
        // closes.
        if (requestCode == REQUEST_SEARCH) {
            if (resultCode == ContactSelectFragment.RESULT_SELECTED && data != null) {
                ArrayList<ContactPersonInfo> tmpPersons = data.getParcelableArrayListExtra("selectedItems");
                if (tmpPersons != null) {
                    // The selection is updated in place instead of reassigned, so the field keeps
                    // the same list object it gave the adapter in initViews.
                    selectedPersons.clear();
                    selectedPersons.addAll(tmpPersons);
                    // Clearing the returned list happens only after addAll, so the copied entries
                    // remain in selectedPersons.
                    tmpPersons.clear();
                }
                // Redraws check marks and refreshes the done button's count for the new selection.
                personList.getExpandableListAdapter().notifyDataSetChanged();
                updateDoneButton();
            } else if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_VALIDATE) {
            // Friend status may have changed on the validation screen, so the rows are redrawn.
            personList.getExpandableListAdapter().notifyDataSetChanged();
        } else if (requestCode == REQUEST_INVITE) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful invite ends the screen only for the select and invite flows. For
                // example, with fromType FROM_BROWSE the screen stays open.
                if (fromType == Codes.FROM_SELECT || fromType == Codes.FROM_INVITE) {
                    Intent dataIt = new Intent();
                    dataIt.putParcelableArrayListExtra("selectedItems", selectedPersons);
                    getActivity().setResult(Activity.RESULT_OK, dataIt);
                    getActivity().finish();
                }
            }
        } else if (requestCode == REQUEST_MEDIA && resultCode == Activity.RESULT_OK) {
            // Media results are handed to the invite service only on RESULT_OK, and other result
            // codes are dropped.
            ServiceRegistry.inviteService().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that async callbacks can check whether the host is finishing and can show toasts
        // and dialogs.
        hostActivity = getActivity();
        // These helpers are built here because initViews (via onCreateView) and loadSearchResults
        // (via onActivityCreated) use them and both run after onAttach.
        searchManager = new ContactSearchManager(activity);
        presenter = new AttentionManager(activity);
        viewModel = ViewModelProviders.of(this).get(ContactAllViewModel.class);
        Bundle args = getArguments();

        if (null != args) {
            String from = args.getString("from");
            fromType = args.getInt(Codes.EXTRA_FROM);
            choiceFlag = args.getInt(Codes.EXTRA_FROM2);
            selectedPersons = args.getParcelableArrayList("selectedItems");
            fromAddGroupMember = FROM_ADD_GROUP_MEMBER.equals(from);
            choiceMode = args.getBoolean("choiceModel", true);
            // Browsing overrides any "choiceModel" argument, so browse mode never shows check
            // boxes.
            if (fromType == Codes.FROM_BROWSE)
                choiceMode = false;

            fromSearch = args.getBoolean("isFromSearch");
            // This overwrites the value just read from the arguments.
            if (callback == null)
                fromSearch = false;
            else
                fromSearch = true;

            keywords = args.getString("keywords");
        }


        // Covers both a missing argument bundle and a bundle without "selectedItems", so later
        // calls such as size() and clear() have a list to work on.
        if (null == selectedPersons) {
            selectedPersons = new ArrayList<ContactPersonInfo>();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back always finishes with RESULT_SELECTED and the current selection. That is the code
        // onActivityResult accepts for REQUEST_SEARCH, so a caller using this handling copies the
        // selection rather than treating it as a finished pick.
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedItems", selectedPersons);
        getActivity().setResult(ContactSelectFragment.RESULT_SELECTED, data);
        getActivity().finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(searchBarView)) {
            Intent it = new Intent(getActivity(), SystemContactsSearchActivity.class);

            // When the fragment has arguments, the extras are written into that same bundle, so
            // "choiceModel", "selectedItems" and "selCount" also stay in this fragment's
            // arguments.
            Bundle b = getArguments();
            if (b == null) {
                b = new Bundle();
            }
            b.putBoolean("choiceModel", choiceMode);
            b.putParcelableArrayList("selectedItems", selectedPersons);
            // selCount is a snapshot of the size at launch. For example, 2 checked persons give 2.
            b.putInt("selCount", selectedPersons.size());
            it.putExtras(b);
            startActivityForResult(it, REQUEST_SEARCH);
        } else if (v.equals(backButton)) {
            getActivity().onBackPressed();
        } else if (v.equals(doneButton)) {
            // Both branches build the same RESULT_OK intent, and both ignore the tap while nothing
            // is selected.
            if (fromType == Codes.FROM_SELECT) {
                if (selectedPersons.isEmpty()) {
                    return;
                }
                Intent data = new Intent();
                data.putParcelableArrayListExtra("selectedItems", selectedPersons);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else {
                if (selectedPersons.isEmpty()) {
                    return;
                }
                Intent data = new Intent();
                data.putParcelableArrayListExtra("selectedItems", selectedPersons);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The search bar is inflated before initViews because initViews attaches its click
        // listener and adds it as the list header.
        searchBarView = inflater.inflate(R.layout.search_bar_normal, null);
        View v = inflater.inflate(R.layout.system_contacts, null);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        // Releases the helper created in onAttach before the base teardown.
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the button and rows on every resume, which picks up any selection or status
        // changes made while another screen was in front.
        updateDoneButton();
        if (personAdapter != null)
            personAdapter.notifyDataSetChanged();
    }

    @Override
    public void setKeyword(String q) {
        // Each new keyword replaces the stored one and starts a fresh contact search with it.
        super.setKeyword(q);
        keywords = q;
        loadSearchResults();
    }

    private void loadSearchResults() {
        // keywords may be null when neither the arguments nor setKeyword supplied one.
        searchManager.searchContacts(keywords, new DefaultTaskCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                // The result is dropped if the host is finishing, since updating views then is
                // pointless.
                if (ContextUtils.isFinishing(hostActivity)) {
                    return;
                }
                // Only a List result gets loaded. With any other result the spinner is just hidden
                // and the list stays as it was.
                if (result instanceof List) {
                    List<ContactPersonInfo> persons = new ArrayList<>();

                    if (persons.size() > 0) {
                        persons.clear();
                    }
                    List<ContactPersonInfo> personsTemp = (List<ContactPersonInfo>) result;
                    loadPersonDetails(personsTemp);
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void updateDoneButton() {
        // Does nothing outside choice mode. For example, with 3 persons selected the text becomes
        // the done label followed by "(3)" and the button is clickable, while with 0 it shows the
        // bare label and stops taking clicks.
        if (choiceMode && selectedPersons != null) {
            int size = selectedPersons.size();
            if (size > 0) {
                doneButton.setText(getString(R.string.comment_done) + "(" + size + ")");
                doneButton.setTextColor(0xff0099ff);
                doneButton.setClickable(true);
            } else {
                doneButton.setText(getString(R.string.comment_done));
                doneButton.setTextColor(0xff999999);
                doneButton.setClickable(false);
            }
        }
    }

    private void initViews(View v) {
        titleBar = v.findViewById(R.id.titleBar);
        titleView = v.findViewById(R.id.tvTitle);
        emptyHintView = v.findViewById(R.id.tv_iscontacts_have);
        contentLayout = v.findViewById(R.id.rl_relativelayout);
        contentLayout.setVisibility(View.VISIBLE);


        titleView.setText(getString(R.string.pcenter_message_SendWeChat_PhoneContacts));
        backButton = v.findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        doneButton = v.findViewById(R.id.btnRight);
        // In non-choice mode the done button keeps whatever visibility the layout gives it.
        if (choiceMode) {
            doneButton.setVisibility(View.VISIBLE);
        }
        doneButton.setOnClickListener(this);
        v.findViewById(R.id.btnDone).setVisibility(View.GONE);
        searchBarView.setOnClickListener(this);
        personList = v.findViewById(R.id.listView);
        // A search-driven instance has no title bar or search header. Otherwise the search bar
        // becomes the list's first header row, so list positions include it.
        if (fromSearch) {
            titleBar.setVisibility(View.GONE);
            searchBarView.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            searchBarView.setVisibility(View.VISIBLE);
            personList.addHeaderView(searchBarView);
        }

        // The adapter is set up with the selection mode, the selected list, the source type, this
        // fragment as action listener and the attention helper, and only then attached to the
        // list.
        personAdapter = new DeptHelper(getActivity());
        personAdapter.setSelectable(choiceMode);
        personAdapter.setSelectedPersons(selectedPersons);
        personAdapter.setSourceType(fromType);
        personAdapter.setPersonActionListener(this);
        personAdapter.setDataHelper(presenter);
        personList.setAdapter(personAdapter);
        // Check changes made inside the list report back here so the done button count stays
        // current.
        personList.setOnSelectedItemUpdateListener(new ContactsPersonList.SelectedItemUpdateListener() {
            @Override
            public void onUpdate(List<ContactPersonInfo> selectedList) {
                updateDoneButton();
            }
        });
        loadingView = v.findViewById(R.id.pbWait);
        loadIcon = v.findViewById(R.id.ivLoad);
        loadIcon.setOnClickListener(this);
        selectedLayout = v.findViewById(R.id.llSelected);


        LetterBar bar = v.findViewById(R.id.vg_letter_bar);
        personList.setLetterBar(bar);
        personList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Taps on department children are ignored, and so are taps on any view that is not
                // a PersonItemView. Returning true consumes the click in every case.
                if (!(personList.getExpandableListAdapter().getChild(groupPosition, childPosition) instanceof ContactsDepartmentInfo)) {
                    if (v instanceof PersonItemView) {
                        PersonItemView pi = (PersonItemView) v;
                        if (!choiceMode) {
                            ContactPersonInfo p = pi.getPersonInfo();
                            // In non-choice mode the selection becomes just the tapped person, in
                            // a new list object that the adapter was not given.
                            selectedPersons = new ArrayList<>();
                            selectedPersons.add(p);
                            if (choiceFlag == Codes.FROM_INVITE) {
                                launchInvite(pi.getPersonInfo());
                            } else {
                                // Persons of type 4 get no profile opened.
                                if (p.getType() != 4) {
                                    ServiceRegistry.userService().openUserProfile(getContext(), p.getUid(), null);
                                }
                            }
                        } else {
                            pi.toggleChecked();
                        }
                    }
                }
                return true;
            }
        });

        // A long press offers an invite only for a row with status 2 and a non-empty phone.
        // loadPersonDetails gives status 2 to every local contact, and local entries keep it
        // unless a server record replaces them.
        personList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object o = parent.getItemAtPosition(position);
                if (o instanceof ContactPersonInfo) {
                    ContactPersonInfo p = (ContactPersonInfo) o;
                    if (p.getStatus() == 2) {
                        if (!TextUtils.isEmpty(p.getPhone())) {     //手机联系人邀请
                            onInvitePerson(p);
                        }
                    }
                }
                return true;
            }
        });
    }

    private void launchInvite(ContactPersonInfo person) {
        // Without fragment arguments the invite is silently skipped. Otherwise the invite service
        // receives them and reports back under REQUEST_INVITE.
        Bundle b = getArguments();
        if (b == null) {
            return;
        }
        ServiceRegistry.inviteService().invite(getActivity(), this, person, b, REQUEST_INVITE);
    }

    @Override
    public void onInvitePerson(final ContactPersonInfo p) {
        // Asks for confirmation first, and only the send button goes on to sendInvite. The message
        // and button texts are user-facing strings.
        new CustomerDialog(hostActivity).setMessageText(p.getShowName() + "还没有使用学通客户端\n快邀请你的小伙伴吧")
                .setCancelButton("取消", null)
                .setConfirmButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendInvite(p);
                    }
                })
                .show();
    }

    public void sendInvite(ContactPersonInfo p) {
        personList.showLoading();
        // Each call shows the list's loading state and observes a new LiveData tied to this
        // fragment's lifecycle, so callbacks stop once the fragment is destroyed.
        inviteResult = viewModel.requestMessage(p.getUid(), p.getPhone(), p.getEmail());
        inviteResult.observe(this, new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> result) {
                loadingView.setVisibility(View.GONE);
                if (result != null) {
                    String message;
                    // A result of 1 counts as success. If the server text is empty, a built-in
                    // success or failure message is used, and a null result shows no toast at all.
                    if (result.getResult() == 1) {
                        message = result.getMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "发送邀请成功";
                        }
                    } else {
                        message = result.getErrorMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "发送邀请失败";
                        }
                    }
                    ToastUtils2.showToast(hostActivity, message);
                }
            }
        });
    }

    @Override
    public void onValidateFriend(ContactPersonInfo person, boolean addFriend) {
        Intent intent = new Intent(getActivity(), ValidateFriendActivity.class);
        // The account sent is the phone number, or the email when the phone is empty.
        String acc = person.getPhone();
        if (TextUtils.isEmpty(acc)) {
            acc = person.getEmail();
        }
        intent.putExtra("account", acc);
        intent.putExtra("name", person.getName());
        // removeFriend is the inverse of addFriend. The outcome returns under REQUEST_VALIDATE,
        // which redraws the list.
        intent.putExtra("removeFriend", !addFriend);
        intent.putExtra("friendid", person.getUid());
        intent.putExtra("friendPid", person.getPuid());
        intent.putExtra("animType", -1);
        startActivityForResult(intent, REQUEST_VALIDATE);
    }

    private void savePersons(List<ContactPersonInfo> persons) {
        // With no matched persons there is nothing to enrich, so no request is made.
        if (persons == null || persons.isEmpty()) {
            return;
        }
        List<ContactPersonInfo> allPerson = new ArrayList<>();
        // Collects the puids of the matched persons, then asks the attention helper about them and
        // redraws the rows when it finishes.
        new FlowerLoader(hostActivity).collectPuids(persons);
        presenter.queryContacts(persons, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                personAdapter.notifyDataSetChanged();
            }
        });
    }

    private void applyFlowerData(ContactPersonInfo p,
                                 List<FriendFlowerData> flowerDatas) throws ConcurrentModificationException {
        for (FriendFlowerData f : flowerDatas) {
            if (!TextUtils.isEmpty(f.getPuid()) && !TextUtils.isEmpty(p.getPuid())) {
                // Only the first flower entry whose non-empty puid equals the person's sets the
                // count. A person with an empty puid never matches.
                if (TextUtils.equals(f.getPuid(), p.getPuid())) {
                    p.setUserFlowerData(f.getCount());
                    break;
                }
            }
        }
    }

    private void loadPersonDetails(List<ContactPersonInfo> persons) {

        // An empty result outside search mode is read as a possible missing contacts permission,
        // so the empty-state screen is shown and the toast below is suppressed.
        if (!fromSearch && persons.isEmpty()) {
            showEmptyState("请检查是否开启手机通讯录访问权限?");
            noPermissionShown = true;
        }
        String url = ApiUrls2.userStatusUrl(1);
        List<org.apache.http.NameValuePair> params = new ArrayList<>();
        // The list is hidden whenever there are no persons, whether or not the toast was shown.
        if (persons == null || persons.isEmpty()) {
            if (!noPermissionShown) {
                ToastUtils2.showToast(hostActivity, "抱歉，没找到相应的结果");
            }
            personList.setVisibility(View.GONE);
        } else {
            personList.setVisibility(View.VISIBLE);
            TaskCallback taskCallback = new TaskCallback() {

                @Override
                public void onComplete(Object result) {
                    TMsgList<ContactPersonInfo> tMsgList = (TMsgList<ContactPersonInfo>) result;
                    List<ContactPersonInfo> tempList = tMsgList.getMsg();
                    List<ContactPersonInfo> list = new ArrayList<>();
                    if (tMsgList.getResult() == 1 && tempList != null) {
                        // For each server record, the first local entry with the same non-empty
                        // phone is replaced at the same index, and continue outer stops after one
                        // match. Because the replacement now holds that phone, a later record with
                        // the same phone matches this slot again.
                        outer:
                        for (ContactPersonInfo resultPerson : tempList) {
                            for (int i = 0; i < persons.size(); i++) {
                                ContactPersonInfo p = persons.get(i);
                                if (!TextUtils.isEmpty(p.getPhone()) && TextUtils.equals(p.getPhone(), resultPerson.getPhone())) {
                                    resultPerson.setShowDesc(p.getName());
                                    // Removing and then inserting at i keeps the list order. The
                                    // server record also carries the local contact name as its
                                    // showDesc.
                                    persons.remove(i);
                                    persons.add(i, resultPerson);
                                    list.add(resultPerson);
                                    continue outer;
                                }
                            }
                        }
                    }
                    // Shows the merged list, then enriches only the records returned by the
                    // server.
                    personList.setListPerson(persons);
                    savePersons(list);
                }

                @Override
                public void onError(Throwable throwable) {
                    // On a request error the local contacts are still shown, unmerged.
                    personList.setListPerson(persons);
                }
            };
            JSONArray array = new JSONArray();
            for (ContactPersonInfo info : persons) {
                // Every local contact starts with status 2 before the request. The status of any
                // entry later replaced comes from the server record instead.
                info.setStatus(2);
                try {
                    if (!TextUtils.isEmpty(info.getPhone())) {
                        // Phones that Long.parseLong rejects are skipped with their stack trace
                        // printed. For example, "138 0000 0000" fails because of the spaces, as
                        // does any number with more than 19 digits.
                        array.put(Long.parseLong(info.getPhone()));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // If no phone parsed, no request is sent and the local contacts are shown as they are.
            if (array.length() == 0) {
                personList.setListPerson(persons);
                return;
            }
            // The parsed numbers are sent together as one JSON array string in the "phones"
            // parameter, and the server's records are read as ContactPersonInfo.
            params.add(new BasicNameValuePair("phones", array.toString()));
            new MsgListRequest<>(hostActivity, url, params, ContactPersonInfo.class, null).execute(taskCallback);
        }
    }

    /**
     * The adapter callbacks from here to the end have empty bodies, so these actions have no
     * effect on this screen.
     */
    @Override
    public void onPersonCheck(ContactPersonInfo person, boolean checked) {

    }

    @Override
    public void onPersonSelected(ContactPersonInfo person) {

    }

    @Override
    public void onOpenDept(ContactsDepartmentInfo dept) {

    }

    @Override
    public void onPersonDelete(ContactPersonInfo person) {

    }

    @Override
    public void onChatWithDept(ContactsDepartmentInfo dept) {

    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo dept) {

    }

    @Override
    public void onTeamChat(ContactsDepartmentInfo dept) {

    }

    @Override
    public void onDeptItemClick(DeptItemView deptItemView) {

    }

    @Override
    public void onEditDept(ContactsDepartmentInfo dept) {

    }
}
