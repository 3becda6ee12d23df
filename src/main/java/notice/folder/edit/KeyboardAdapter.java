/*
 * Supplies the twelve keys of a numeric keypad as strings in a fixed order. getView shows digit
 * keys and "." as text, a blank key as an empty dark cell, and "del" as a dark cell with a delete
 * icon. Callers learn which key was pressed from getItem at that position.
 */
package notice.folder.edit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class KeyboardAdapter extends BaseAdapter {

    /**
     * Order is fixed: positions 0 to 8 hold "1" to "9", position 9 holds "." or "", position 10
     * holds "0" and position 11 holds "del".
     */
    public List<String> keys = new ArrayList<>();

    public KeyboardAdapter() {
        this(false);
    }

    /**
     * With isInputBottom true, position 9 is a decimal point key. Otherwise it is the blank key.
     */
    public KeyboardAdapter(boolean isInputBottom) {
        for (int i = 1; i < 10; i++) {
            keys.add(i + "");
        }
        if (isInputBottom) {
            keys.add(".");
        } else {
            keys.add("");
        }
        keys.add("0");
        keys.add("del");
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public String getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KeyHolder keyHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_keyboard, null);
            keyHolder = new KeyHolder();
            keyHolder.numberText = (TextView) convertView.findViewById(R.id.tv_num_key);
            keyHolder.blackBackground = (ViewGroup) convertView.findViewById(R.id.vg_black);
            keyHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(keyHolder);
        } else {
            keyHolder = (KeyHolder) convertView.getTag();
        }
        String value = getItem(position);
        // The empty string marks the blank key, which shows no text and no icon.
        if ("".equals(value)) {
            keyHolder.numberText.setVisibility(View.GONE);
            keyHolder.blackBackground.setVisibility(View.VISIBLE);
            keyHolder.deleteIcon.setVisibility(View.GONE);
        } else if ("del".equals(value)) {
            keyHolder.numberText.setVisibility(View.GONE);
            keyHolder.blackBackground.setVisibility(View.VISIBLE);
            keyHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            // Covers the digits and ".", the only keys drawn as text.
            keyHolder.numberText.setVisibility(View.VISIBLE);
            keyHolder.numberText.setText(value);
            keyHolder.blackBackground.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class KeyHolder {
        public TextView numberText;
        public ViewGroup blackBackground;
        public ImageView deleteIcon;
    }
}
