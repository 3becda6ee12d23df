/*
 * Lists the account's labels from ScheduleDao in one single-choice dialog, with a "none" row first
 * and a "new label" row last, and checks the row whose name equals selectedLabel. Picking "none"
 * or an existing label goes straight to select. The last row opens a second dialog, which reuses a
 * stored label of the same name or inserts a new one. Every path that picks a label ends in
 * select, which records the choice and tells the listener.
 */
package app.schedule2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.elnoren.mobile.mobileoa.schedule.ScheduleLabelInfo;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the label of a to-do item among the account's labels: none, one of them, or a new one
 * typed here (stored at once, uploaded with the next push). The label is handed on by its server id
 * once it has one, else by its local id.
 */
public class LabelDialog {

    public interface OnLabelSelectedListener {
        void onLabelSelected(int scheduleLabelId, String label);
    }

    private final Context context;
    private OnLabelSelectedListener listener;
    private int selectedLabelId;
    /**
     * Only this name, not selectedLabelId, decides which row show() checks.
     */
    private String selectedLabel = "";

    public LabelDialog(Context context) {
        this.context = context;
    }

    public void setSelectedLabelId(int selectedLabelId) {
        this.selectedLabelId = selectedLabelId;
    }

    public void setSelectedLabel(String selectedLabel) {
        this.selectedLabel = selectedLabel;
    }

    public void setOnLabelSelectedListener(OnLabelSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        final String account = AccountManager.getInstance().getAccount().getUid();
        final List<ScheduleLabelInfo> labels = ScheduleDao.getInstance(context).listLabelsByAccount(account);
        final List<String> names = new ArrayList<>();
        names.add("不设置");
        // Stays 0 ("none") when no name matches, and with two labels of the same name the later
        // one wins. Example: labels A, B and selectedLabel "B" give i = 1, so row 2 is checked.
        int checked = 0;
        for (int i = 0; i < labels.size(); i++) {
            names.add(labels.get(i).getLabelname());
            if (TextUtils.equals(labels.get(i).getLabelname(), selectedLabel)) {
                checked = i + 1;
            }
        }
        names.add("新建标签");
        new AlertDialog.Builder(context).setSingleChoiceItems(names.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Rows map as 0 for none, 1 to labels.size() for the label at which - 1, and
                // labels.size() + 1 for the new-label row; with two labels, which 3 opens
                // askNewLabel.
                if (which == 0) {
                    select(0, "");
                } else if (which <= labels.size()) {
                    ScheduleLabelInfo label = labels.get(which - 1);
                    // A sid of 0 means the server has not given the label an id yet, so its local
                    // cid is handed on instead.
                    select(label.getSid() != 0 ? label.getSid() : label.getCid(), label.getLabelname());
                } else {
                    askNewLabel(account);
                }
            }
        }).show();
    }

    private void askNewLabel(final String account) {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context).setTitle("新建标签").setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        // A blank name closes the dialog without calling select, so the earlier
                        // choice stays.
                        if (name.isEmpty()) {
                            return;
                        }
                        ScheduleDao dao = ScheduleDao.getInstance(context);
                        // A label of that name already stored for the account is reused rather
                        // than inserted twice.
                        ScheduleLabelInfo existing = dao.getLabelByName(name, account);
                        if (existing != null) {
                            select(existing.getSid() != 0 ? existing.getSid() : existing.getCid(), name);
                            return;
                        }
                        ScheduleLabelInfo label = new ScheduleLabelInfo(name);
                        label.setAccount(account);
                        label.setCreattime(System.currentTimeMillis());
                        // The new label has no server id yet, so the listener gets the id
                        // insertLabel returns.
                        select(dao.insertLabel(label), name);
                    }
                }).show();
    }

    private void select(int id, String name) {
        selectedLabelId = id;
        selectedLabel = name;
        if (listener != null) {
            listener.onLabelSelected(id, name);
        }
    }
}
