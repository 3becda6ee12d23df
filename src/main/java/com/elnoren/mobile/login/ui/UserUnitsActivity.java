/*
 * Builds one text block from two Serializable extras: the units list and a map of class lists
 * keyed by each unit's fid as a string. Each unit adds a line holding its fid. Each of that unit's
 * classes then adds a line of its non-blank group names, each preceded by two spaces. The whole
 * text is trimmed and set on tv_units.
 */
package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.UserUnitItem;

import java.util.HashMap;
import java.util.List;

import app.lifecycle.BaseActivity;
import app.util2.CommonUtils2;

/**
 * A person's units ("unitList") and, under each, their classes in it ("classList", by unit id).
 */
public class UserUnitsActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_units);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.user_units_title);
        findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
        // The casts are unchecked. A missing extra gives null, and a null units list leaves the
        // text empty.
        List<UserUnitItem> units = (List<UserUnitItem>) getIntent().getSerializableExtra("unitList");
        HashMap<String, List<UserUnitClass>> classes =
                (HashMap<String, List<UserUnitClass>>) getIntent().getSerializableExtra("classList");
        StringBuilder text = new StringBuilder();
        if (units != null) {
            for (UserUnitItem unit : units) {
                text.append(unit.getFid()).append('\n');
                // The key is the int fid turned into a string, so fid 42 looks up "42". A unit
                // with no entry, or a null map, gets only its fid line.
                List<UserUnitClass> unitClasses = classes == null ? null : classes.get(String.valueOf(unit.getFid()));
                if (unitClasses != null) {
                    for (UserUnitClass c : unitClasses) {
                        for (String group : new String[]{c.getGroup1Name(), c.getGroup2Name(), c.getGroup3Name()}) {
                            // Blank group names are skipped. A class whose three names are all
                            // blank still adds an empty line, and trim only removes blank lines at
                            // the ends.
                            if (CommonUtils2.isNotBlank(group)) {
                                text.append("  ").append(group);
                            }
                        }
                        text.append('\n');
                    }
                }
            }
        }
        ((TextView) findViewById(R.id.tv_units)).setText(text.toString().trim());
    }
}
