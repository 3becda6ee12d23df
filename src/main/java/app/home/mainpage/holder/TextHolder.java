/*
 * Holds the single tv_content text view of a plain text row in the feed.
 */
package app.home.mainpage.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class TextHolder extends RecyclerView.ViewHolder {
    public TextView content;

    public TextHolder(View itemView) {
        super(itemView);
        content = itemView.findViewById(R.id.tv_content);
    }


}
