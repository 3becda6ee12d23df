/*
 * Builds a row with a number field and an OK button. On OK, parsePage checks the typed text
 * against pageCount: a valid page goes to the listener and the dialog closes, and anything else
 * puts a range error on the field. pageCount comes from setReaderState; until that is called it is
 * 0, which leaves the range open at the top.
 */
package app.base.reader.bookpage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.reader.model.ReaderState;

/**
 * Asks for a page number (1..the book's page count) and jumps there. A number out of range or not
 * a number is refused and the dialog stays open.
 */
public class PageJumpDialog extends Dialog {

    public interface PageSelectCallback {
        void onPageJump(int pageNo);
    }

    private final EditText etPage;
    private PageSelectCallback listener;
    private int pageCount;

    public PageJumpDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        etPage = new EditText(context);
        etPage.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageCount is read when OK is clicked, so a later setReaderState call changes the
                // range of a dialog that is already open.
                int page = parsePage(etPage.getText().toString(), pageCount);
                if (page > 0) {
                    if (listener != null) {
                        listener.onPageJump(page);
                    }
                    dismiss();
                } else {
                    etPage.setError("1-" + pageCount);
                }
            }
        });
        root.addView(etPage, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(ok);
        setContentView(root);
    }

    /** The page of text within 1..pageCount (no upper bound when pageCount <= 0), else 0. */
    static int parsePage(String text, int pageCount) {
        try {
            int page = Integer.parseInt(text.trim());
            // With pageCount 120, the text " 7 " gives 7 after trimming, while 0, 121 and "abc"
            // give 0. With pageCount 0, any number from 1 up is accepted.
            return page >= 1 && (pageCount <= 0 || page <= pageCount) ? page : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setReaderState(ReaderState state) {
        // The state's font size field serves as the page count, as ProgressJumpDialog also does. A
        // null state sets it to 0, which removes both the upper bound and the hint.
        pageCount = state == null ? 0 : state.getFontSize();
        etPage.setHint(pageCount > 0 ? "1-" + pageCount : null);
    }

    public void setListener(PageSelectCallback listener) {
        this.listener = listener;
    }
}
