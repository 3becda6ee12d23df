/*
 * Returns the notebook used for public notes, creating or fixing it when needed. It looks up a
 * book by a fixed name, then by a second name. If neither exists, it inserts a new book with
 * opened state 3. If a book exists with another state, it sets the state to 3 and writes all
 * fields back. In either of these changed cases it asks NoteManager for the book's info by its
 * cid.
 */
package app.attachment.popup;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;

import app.note.store.NoteBookDao;
import app.note.sync.NoteManager;

import java.util.UUID;

public class PublicNoteBookProvider {
    public Context context;

    public PublicNoteBookProvider(Context context) {
        this.context = context;
    }

    public NoteBook getPublicNoteBook() {
        NoteBookDao dbHelper = NoteBookDao.getInstance(context);
        // public的笔记本
        NoteBook publicBook = dbHelper.getByName(null, "公开笔记");
        if (publicBook == null) {
            publicBook = dbHelper.getByName(null, "共享");
        }
        if (publicBook == null) {
            publicBook = new NoteBook();
            publicBook.setName("公开笔记");
            publicBook.setOpenedState(3);
            dbHelper.insertNewBook(publicBook);
            UUID.randomUUID().toString();
            NoteManager.getInstance(context).requestBookInfo(publicBook.getCid(), null);
        } else if (publicBook.getOpenedState() != 3) {
            publicBook.setOpenedState(3);
            dbHelper.updateAllFields(publicBook);
            UUID.randomUUID().toString();
            NoteManager.getInstance(context).requestBookInfo(publicBook.getCid(), null);
        }
        return publicBook;
    }
}
