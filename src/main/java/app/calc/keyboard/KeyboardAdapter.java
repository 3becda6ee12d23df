/*
 * Supplies the cells of the calculator keypad grid from ExpressionMath.KEYS, one view per label,
 * reusing inflated cells through a ViewHolder stored as the view tag. Each bind hides all three
 * child views and then shows the one the key needs: a delete icon for del, an image for dot, plus
 * and minus, or plain text otherwise. The last cell is the confirm key. It is drawn as an equals
 * image when confirm mode is on and as a blank key with its own background otherwise, and
 * setConfirmMode switches it and asks the grid to redraw.
 */
package app.calc.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.lib_calculator.R;

public class KeyboardAdapter extends BaseAdapter {

    /**
     * Used to inflate cell layouts and fetch drawables and colors.
     */
    public Context context;

    public KeyboardAdapter(Context context) {
        this.context = context;
    }

    /**
     * Selects how the last cell is drawn; it is read on every getView.
     */
    public boolean confirmMode;

    public void setConfirmMode(boolean confirmMode) {
        this.confirmMode = confirmMode;
        // Without this call, visible cells would keep their old look until they are rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One cell per label, so sixteen.
        return ExpressionMath.KEYS.length;
    }

    @Override
    public Object getItem(int position) {
        return ExpressionMath.EMPTY_INTS[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and caches the three child views only for a new cell; recycled cells reuse the
        // holder kept in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.lib_cal_view_keyboard_grid, null);
            viewHolder.keyText = convertView.findViewById(R.id.keyTv);
            viewHolder.delIcon = convertView.findViewById(R.id.delIv);
            viewHolder.icon = convertView.findViewById(R.id.imageIv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled cell may still show another key's views, so all three are hidden before the
        // branch below reveals one.
        ViewHolder.getDelIcon(viewHolder).setVisibility(View.GONE);
        ViewHolder.getIcon(viewHolder).setVisibility(View.GONE);
        ViewHolder.getKeyText(viewHolder).setVisibility(View.GONE);
        // Checked before the label tests because the last position is the confirm key regardless
        // of its label, which is empty.
        if (position == ExpressionMath.KEYS.length - 1) {
            ViewHolder.getDelIcon(viewHolder).setVisibility(View.GONE);
            if (confirmMode) {
                ViewHolder.getIcon(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getKeyText(viewHolder).setVisibility(View.GONE);
                ViewHolder.getIcon(viewHolder).setImageResource(R.drawable.lib_cal_key_equal);
                // The text view stays hidden here; the equals image stands for the key.
                ViewHolder.getKeyText(viewHolder).setText(ExpressionMath.EQUALS_TEXT);
            } else {
                ViewHolder.getKeyText(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getIcon(viewHolder).setVisibility(View.GONE);
                ViewHolder.getKeyText(viewHolder).setText(ExpressionMath.EMPTY_STRING);
                ViewHolder.getKeyText(viewHolder).setBackground(context.getResources().getDrawable(R.drawable.lib_cal_sure_background));
                ViewHolder.getKeyText(viewHolder).setTextColor(context.getResources().getColor(R.color.lib_cal_white));
            }
        } else if (ExpressionMath.KEYS[position].equalsIgnoreCase("del")) {
            ViewHolder.getDelIcon(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getIcon(viewHolder).setVisibility(View.GONE);
            ViewHolder.getKeyText(viewHolder).setVisibility(View.GONE);
        } else if (ExpressionMath.KEYS[position].equalsIgnoreCase(".")) {
            ViewHolder.getDelIcon(viewHolder).setVisibility(View.GONE);
            ViewHolder.getIcon(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getIcon(viewHolder).setImageResource(R.drawable.lib_cal_circle_icon);
            ViewHolder.getKeyText(viewHolder).setVisibility(View.GONE);
        } else if (ExpressionMath.KEYS[position].equalsIgnoreCase("+")) {
            ViewHolder.getDelIcon(viewHolder).setVisibility(View.GONE);
            ViewHolder.getIcon(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getIcon(viewHolder).setImageResource(R.drawable.lib_cal_add_icon);
            ViewHolder.getKeyText(viewHolder).setVisibility(View.GONE);
        } else if (ExpressionMath.KEYS[position].equalsIgnoreCase("-")) {
            ViewHolder.getDelIcon(viewHolder).setVisibility(View.GONE);
            ViewHolder.getIcon(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getIcon(viewHolder).setImageResource(R.drawable.lib_cal_sub_icon);
            ViewHolder.getKeyText(viewHolder).setVisibility(View.GONE);
        } else {
            ViewHolder.getDelIcon(viewHolder).setVisibility(View.GONE);
            ViewHolder.getIcon(viewHolder).setVisibility(View.GONE);
            ViewHolder.getKeyText(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getKeyText(viewHolder).setText(ExpressionMath.KEYS[position]);
        }
        return convertView;
    }

    /**
     * Holds a cell's child views so rebinding avoids repeated findViewById lookups. The static
     * getters and setters read and assign these fields, and each setter returns the value it
     * stored.
     */
    public static class ViewHolder {
        public TextView keyText;

        public ImageView delIcon, icon;

        public static TextView getKeyText(ViewHolder viewHolder) {
            return viewHolder.keyText;
        }

        public static ImageView getDelIcon(ViewHolder viewHolder) {
            return viewHolder.delIcon;
        }

        public static ImageView getIcon(ViewHolder viewHolder) {
            return viewHolder.icon;
        }

        public static TextView setKeyText(ViewHolder viewHolder, TextView keyText) {
            return viewHolder.keyText = keyText;
        }

        public static ImageView setIcon(ViewHolder viewHolder, ImageView icon) {
            return viewHolder.icon = icon;
        }

        public static ImageView setDelIcon(ViewHolder viewHolder, ImageView delIcon) {
            return viewHolder.delIcon = delIcon;
        }
    }
}
