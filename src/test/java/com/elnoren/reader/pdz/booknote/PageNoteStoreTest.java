package com.elnoren.reader.pdz.booknote;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.booknote.widget.NoteSubView;
import com.elnoren.reader.pdz.booknote.widget.NoteView;
import com.elnoren.reader.pdz.viewmodel.BookNoteViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.bookpage.loader.LoadResult;
import app.reader.lib.pdz.note.config.NoteConfig;
import app.reader.model.PageState;
import app.reader.model.ReaderState;
import notes.shape.BaseNoteShape;
import notes.shape.LineShape;
import notes.shape.NoteIconShape;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

/**
 * PDZ book notes: a line drawn on a page's note board is kept in the book's note file; when the page is
 * opened again the note store gives it back as the same line, which the board shows again. Deleting it from its
 * popup menu takes it out of the file; a text note's text saved in its menu is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class PageNoteStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Boolean> added = new ArrayList<>();
    private final List<Boolean> deleted = new ArrayList<>();

    @Test
    public void lineDrawnOnAPageIsStoredAndShownAgain() throws Exception {
        NoteView board = board(drawingPen());
        drawLine(board, "13000046");

        PageState page = reopenPage("13000046", 0);
        assertEquals(1, page.lines.size());
        BaseNoteShape line = page.lines.get(0);
        assertTrue(line instanceof LineShape);
        assertEquals(100f, line.startPoint.x, 1f);
        assertEquals(300f, line.endPoint.x, 1f);
        assertEquals(line.startPoint.y, line.endPoint.y, 0.01f); // drawn lines snap to the longer axis

        NoteView shown = board(new NoteConfig());
        shown.restoreNotes(0, page.lines);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, shown.getChildCount());
        assertTrue(((NoteSubView) shown.getChildAt(0)).getNote() instanceof LineShape);
    }

    /** The store finds the note again by the id it gave it when it was added. */
    @Test
    public void noteDeletedFromItsMenuLeavesTheFile() throws Exception {
        View item = pageItem(drawingPen());
        NoteView board = item.findViewById(R.id.pdg_note_board);
        BookNoteViewModel notes = drawLine(board, "13000047");
        notes.observeDeleteResult().observeForever(deleted::add);

        drag(board, 200, 102, 200, 102); // a tap on the line opens its menu
        item.findViewById(R.id.note_menu_delete).performClick();
        await(() -> !deleted.isEmpty());
        assertEquals("[true]", deleted.toString());

        PageState page = reopenPage("13000047", -1); // the page keeps no note
        assertNull(page.lines);
    }

    /** A text note placed with a tap is stored at once; the text typed in its menu updates it. */
    @Test
    public void textSavedInANotesMenuComesBackWithThePage() throws Exception {
        NoteConfig pen = drawingPen();
        pen.type = 2; // text note
        View item = pageItem(pen);
        NoteView board = item.findViewById(R.id.pdg_note_board);
        BookNoteViewModel notes = notesOf(board, "13000048");
        drag(board, 50, 60, 50, 60);
        await(() -> !added.isEmpty());
        assertEquals("[true]", added.toString());

        ((EditText) item.findViewById(R.id.note_menu_text)).setText("Read again");
        item.findViewById(R.id.note_menu_save).performClick();
        List<LoadResult> saved = new ArrayList<>();
        notes.noteManager.getPageNotes(page()).observeForever(saved::add); // runs after the update
        await(() -> !saved.isEmpty());

        PageState page = reopenPage("13000048", 0);
        assertEquals(1, page.lines.size());
        assertTrue(page.lines.get(0) instanceof NoteIconShape);
        assertEquals("Read again", page.lines.get(0).getContent());
        assertEquals(50f, page.lines.get(0).startPoint.x, 1f);
    }

    /** Drags a line on the board of a new reader of the book and waits until the store has added it. */
    private BookNoteViewModel drawLine(NoteView board, String ssid) throws Exception {
        BookNoteViewModel notes = notesOf(board, ssid);
        drag(board, 100, 100, 300, 108);
        await(() -> !added.isEmpty());
        assertEquals("[true]", added.toString());
        return notes;
    }

    /** The notes of a new reader of the book, told what the board does as the reader's page listener does. */
    private BookNoteViewModel notesOf(NoteView board, String ssid) {
        BookNoteViewModel notes = new BookNoteViewModel(app, book(ssid));
        notes.observeAddResult().observeForever(added::add);
        board.setOnNoteSettingListener(new NoteView.NoteSettingListener() {
            @Override public void onNoteSelected(BaseNoteShape note) { notes.updateNote(note); }
            @Override public void onNoteEdited(BaseNoteShape note) { notes.addNote(note); }
            @Override public void onNoteRemoved(BaseNoteShape note) { notes.removeNote(note); }
        });
        return notes;
    }

    /** The reader's page item (page image, note wrapper with its board), laid out at 600 x 800. */
    private static View pageItem(NoteConfig config) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View item = LayoutInflater.from(activity).inflate(R.layout.lib_reader_pdz_item_book_page, null);
        activity.setContentView(item);
        prepare(item.findViewById(R.id.pdg_note_board), config);
        item.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        item.layout(0, 0, 600, 800);
        return item;
    }

    /** Page 1 of the book opened in a new reader; waits for its notes (position reported: 0, or -1 for none). */
    private PageState reopenPage(String ssid, int expected) throws Exception {
        PageState page = page();
        BookNoteViewModel reopened = new BookNoteViewModel(app, book(ssid));
        List<Integer> loaded = new ArrayList<>();
        reopened.observePosition().observeForever(loaded::add);
        reopened.loadPageNotes(LoadResult.success(page), 0);
        await(() -> !loaded.isEmpty());
        assertEquals("[" + expected + "]", loaded.toString());
        return page;
    }

    private ReaderState book(String ssid) {
        ReaderState state = new ReaderState();
        state.book.ssid = ssid;
        state.book.title = "Atlas";
        state.setBookDir(new File(app.getFilesDir(), "book" + ssid));
        state.setPageState(page());
        return state;
    }

    private static PageState page() {
        PageState page = new PageState();
        page.lineCount = 3;
        page.pageNumber = 1;
        page.size.set(600, 800);
        return page;
    }

    private static NoteConfig drawingPen() {
        NoteConfig pen = new NoteConfig();
        pen.setEditing(true);
        pen.type = 5; // straight line
        pen.color = 0xff2060c0;
        pen.width = 4;
        return pen;
    }

    private static NoteView board(NoteConfig config) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoteView board = new NoteView(activity);
        activity.setContentView(board);
        board.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 600, 800);
        return prepare(board, config);
    }

    private static NoteView prepare(NoteView board, NoteConfig config) {
        board.setConfig(config);
        board.setImgInitSize(new Point(600, 800));
        return board;
    }

    /** A finger pressed at (x0, y0), moved in steps to (x1, y1) and lifted there. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5 && (x0 != x1 || y0 != y1); i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
