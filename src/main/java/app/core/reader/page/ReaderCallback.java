package app.core.reader.page;

import android.view.View;

import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.document.PageInfo;

import app.reader.bean.BookReaderInfo;

/** What the legacy reader's bars, popups and page modes ask of the reader screen. */
public interface ReaderCallback {

    BookReaderInfo getBookReaderInfo();

    void goToPage(PageInfo page);

    boolean isLoadingPage(boolean showToast);

    void onClickButton(EnumReaderButton button, View view, int ret);

    void back();

    void showHintMessage(String message);

    void updateToolsBar(int status, int type);
}
