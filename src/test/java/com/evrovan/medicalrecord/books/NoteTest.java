/*
 * Tests the reader's notes on book 500102, which is row 1 of the market. A note is made by
 * selecting a range of the page's text and picking the underline item from the selection menu; the
 * first such pick asks for a login, which the helper underline handles. After each step the test
 * checks the stub server's notes for AppConfig.UID through serverNotes, the local NoteDetailDao
 * record, and the ClickableSpans on the page. Tapping an underline opens the note's own menu,
 * which the tests read by reflection through Books.menu. Other tests cover the edit screen,
 * reports of text errors, and the notebooks reached from the settings screen.
 */
package com.evrovan.medicalrecord.books;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dao.NoteDetailDao;
import com.evrovan.medicalrecord.login.LoginActivity;
import com.evrovan.medicalrecord.model.NoteDetailItem;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.BookOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Notes: underlining, the note menu, sharing, text-error reports, the notebooks and the sync. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    @Before
    public void fresh() throws Exception {
        // Clears the server's notes and shelves from earlier tests, so each serverNotes count
        // starts at zero.
        Books.fresh();
    }

    @After
    public void close() {
        // Destroys the reader, the edit screen and the notebook screens the test opened.
        Books.close();
    }

    /** The notes the server holds for the user now logged in, once there are as many as given. */
    static List<JsonObject> serverNotes(int count) throws Exception {
        // Waits for an exact count, so serverNotes(0) is how the tests wait for a delete to reach
        // the server.
        Stub.waitFor(() -> BookOps.notesOf(AppConfig.UID).size() == count);
        return BookOps.notesOf(AppConfig.UID);
    }

    static ClickableSpan[] underlines(Activity reader) {
        // Every ClickableSpan over the page's whole text is returned; the tests count them as the
        // notes underlined on the page.
        Spanned text = (Spanned) Books.page(reader).getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    @Test
    public void underliningAsksForALoginThenKeepsTheNoteAndSyncsIt() throws Exception {
        Activity reader = Books.read(Books.library(), 1);
        // The first underline, made before any login, opens LoginActivity and keeps no note; peek
        // leaves the intent queued for Books.login.
        Books.select(reader, 6, 16, R.id.action_line);
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(reader).peekNextStartedActivity().getComponent().getClassName());
        // Books.login builds the login screen from that intent, taps the WeChat button, and waits
        // until the login screen starts another activity.
        Books.login(reader);

        // Offsets 6 to 16 select ten characters, the text then checked in ori_content.
        Books.select(reader, 6, 16, R.id.action_line);
        assertEquals(1, underlines(reader).length);
        JsonObject note = serverNotes(1).get(0);
        assertEquals("脉浮，头项强痛而恶寒", note.get("ori_content").getAsString());
        assertEquals("500102", note.get("resource_id").getAsString());
        assertEquals("note", note.get("type").getAsString());
        String id = note.get("id").getAsString();
        // The local copy of the note turns SYNC only after the upload, so this waits for it.
        Stub.waitFor(() -> new NoteDetailDao().queryById(id, AppConfig.UID).getSync() == NoteDetailItem.SYNC);
    }

    @Test
    public void theNoteMenuCopiesSharesEditsAndDeletesANote() throws Exception {
        Activity reader = Books.read(Books.library(), 1);
        underline(reader, 0, 10);
        String id = serverNotes(1).get(0).get("id").getAsString();
        // Turning the page forward and back again redraws it, and the underline must still be
        // there afterwards.
        Books.tapPage(reader, 0.9f);
        Books.tapPage(reader, 0.1f);
        assertEquals(1, underlines(reader).length);

        // Offset 3 lies inside the underline from 0 to 10, so the tap opens the note's menu rather
        // than a selection.
        Books.tapText(reader, 3);
        Menu menu = Books.menu(reader).getMenu();
        assertFalse(menu.findItem(R.id.action_line).isVisible());
        assertFalse(menu.findItem(R.id.action_correct).isVisible());
        assertTrue(menu.findItem(R.id.action_edit).isVisible());
        // Copy puts the ten underlined characters on the clipboard.
        menu.performIdentifierAction(R.id.action_copy, 0);
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("太阳之为病，脉浮，头", clipboard.getText().toString());

        // shared as a picture of the note
        Books.tapText(reader, 3);
        // A note is shared as a picture: the dialog hides one target, and Books.share returns the
        // last log line under the share tag, which is checked for the image URL.
        Books.menu(reader).getMenu().performIdentifierAction(R.id.action_share, 0);
        Stub.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.q_zone_ic).getVisibility());
        String shared = Books.share(R.id.weixin_icon);
        assertTrue(shared, shared.startsWith("Wechat share:") && shared.contains("imageUrl=http://img.example/note/1.png"));
        // Dismissed, so the dialog of the edit screen is the latest one later on.
        ShadowDialog.getLatestDialog().dismiss();

        Books.tapText(reader, 3);
        Books.menu(reader).getMenu().performIdentifierAction(R.id.action_edit, 0);
        Activity edit = Books.next(reader);
        TextView article = (TextView) edit.findViewById(R.id.article_content);
        Stub.waitFor(() -> "太阳之为病，脉浮，头".equals(article.getText().toString()));
        ((EditText) edit.findViewById(R.id.note_edit)).setText("太阳病提纲：脉浮，头项强痛，恶寒");
        // Leaving with changed text asks whether to drop the edit; cancel keeps the edit screen
        // open.
        edit.findViewById(R.id.back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否放弃此次编辑", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.cancel).performClick();
        assertFalse(edit.isFinishing());
        // Saving finishes the screen, and the new text reaches the server as anno_content.
        edit.findViewById(R.id.title_right).performClick();
        Stub.waitFor(() -> edit.isFinishing());
        assertEquals("笔记保存成功", ShadowToast.getTextOfLatestToast());
        Stub.waitFor(() -> "太阳病提纲：脉浮，头项强痛，恶寒".equals(serverNotes(1).get(0).get("anno_content").getAsString()));

        Books.tapText(reader, 3);
        // Deleting drops the underline at once; the server's notes and then the local record
        // follow.
        Books.menu(reader).getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertEquals(0, underlines(reader).length);
        serverNotes(0);
        Stub.waitFor(() -> new NoteDetailDao().queryById(id, AppConfig.UID) == null);
    }

    /** A note made in the book's second section keeps that section when it is edited. */
    @Test
    public void aNoteKeepsItsSectionThroughAnEdit() throws Exception {
        Activity reader = Books.read(Books.library(), 1);
        // Three page turns reach the first page of the book's second section, checked by its
        // opening text.
        for (int i = 0; i < 3; i++) {
            Books.tapPage(reader, 0.9f);
        }
        assertTrue(Books.pageText(reader).startsWith("阳明之为病"));
        underline(reader, 0, 6);
        String id = serverNotes(1).get(0).get("id").getAsString();
        Books.tapText(reader, 3);
        Books.menu(reader).getMenu().performIdentifierAction(R.id.action_edit, 0);
        Activity edit = Books.next(reader);
        Stub.waitFor(() -> "阳明之为病，".equals(((TextView) edit.findViewById(R.id.article_content)).getText().toString()));
        ((EditText) edit.findViewById(R.id.note_edit)).setText("阳明病提纲");
        edit.findViewById(R.id.title_right).performClick();
        Stub.waitFor(() -> edit.isFinishing());
        // The second section is stored as chapter 1, so sections are counted from 0.
        assertEquals(1, new NoteDetailDao().queryById(id, AppConfig.UID).getChapterNum());
    }

    @Test
    public void selectedTextIsSharedAsText() throws Exception {
        Activity reader = Books.read(Books.library(), 1);
        // Sharing a selection goes to the same dialog, but as text: the selection is both title
        // and text, and no image URL is given.
        Books.select(reader, 6, 16, R.id.action_share);
        String shared = Books.share(R.id.qq_ic);
        assertTrue(shared, shared.startsWith("QQ share:") && shared.contains("title=脉浮，头项强痛而恶寒")
                && shared.contains("text=脉浮，头项强痛而恶寒") && !shared.contains("imageUrl"));
    }

    @Test
    public void overlappingUnderlinesMergeIntoOneNote() throws Exception {
        Activity reader = Books.read(Books.library(), 1);
        String text = Books.pageText(reader);
        underline(reader, 0, 10);
        String first = serverNotes(1).get(0).get("id").getAsString();
        // Offsets 2 to 8 lie inside the note from 0 to 10, so a toast answers and no note is
        // added.
        Books.select(reader, 2, 8, R.id.action_line);
        assertEquals("已经选中", ShadowToast.getTextOfLatestToast());

        // The range from 5 to 20 overlaps the note from 0 to 10. The wait ends only once the
        // server holds one note whose id is not the first note's.
        Books.select(reader, 5, 20, R.id.action_line);
        Stub.waitFor(() -> BookOps.notesOf(AppConfig.UID).size() == 1
                && !BookOps.notesOf(AppConfig.UID).get(0).get("id").getAsString().equals(first));
        JsonObject note = serverNotes(1).get(0);
        // The merged note covers the union of the two ranges, 0 to 20.
        assertEquals(text.substring(0, 20), note.get("ori_content").getAsString());
        assertEquals(1, underlines(reader).length);
    }

    @Test
    public void aTextErrorIsReportedWithAQQContact() throws Exception {
        Activity reader = Books.read(Books.library(), 1);
        // The correct item opens the edit screen for a report of a text error, with the five
        // selected characters as its article.
        Books.select(reader, 0, 5, R.id.action_correct);
        Activity edit = Books.next(reader);
        assertEquals("纠错", ((TextView) edit.findViewById(R.id.title)).getText().toString());
        assertEquals("太阳之为病", ((TextView) edit.findViewById(R.id.article_content)).getText().toString());
        ((EditText) edit.findViewById(R.id.note_edit)).setText("此句为太阳病提纲");
        edit.findViewById(R.id.title_right).performClick();
        // Submitting asks for a QQ number in a dialog; the report's extra_content carries it as
        // JSON.
        Dialog contact = ShadowDialog.getLatestDialog();
        ((EditText) contact.findViewById(R.id.mrs_name)).setText("10001");
        contact.findViewById(R.id.submit).performClick();
        Stub.waitFor(() -> edit.isFinishing());
        assertEquals("纠错上传成功", ShadowToast.getTextOfLatestToast());

        JsonObject report = BookOps.corrections().get(0);
        assertEquals("correct", report.get("type").getAsString());
        assertEquals("500102", report.get("resource_id").getAsString());
        assertEquals("太阳之为病", report.get("ori_content").getAsString());
        assertEquals("此句为太阳病提纲", report.get("anno_content").getAsString());
        assertEquals("{\"qq\":\"10001\"}", report.get("extra_content").getAsString());
    }

    @Test
    public void theNotebooksListTheBooksAndTheirNotes() throws Exception {
        Activity entry = Books.entry();
        // The entry screen is kept, since the notebooks are reached later from its personal tab.
        Activity reader = Books.read(Books.library(entry), 1);
        Books.tapPage(reader, 0.9f);
        String page = Books.pageText(reader);
        // Underlines offsets 20 to 30 on the second page; the page's text is kept to compare when
        // the note is looked up.
        underline(reader, 20, 30);
        serverNotes(1);
        // The reader is destroyed before the notebooks are opened, so the look-up below opens a
        // new reader.
        Books.back(reader);

        entry.findViewById(R.id.personal).performClick();
        Activity settings = Books.next(entry);
        // The settings screen shows how many notes the user has: one.
        Stub.waitFor(() -> "1篇笔记".equals(((TextView) settings.findViewById(R.id.note_num)).getText().toString()));
        settings.findViewById(R.id.note_container).performClick();
        Activity notebooks = Books.next(settings);
        ListView books = (ListView) notebooks.findViewById(R.id.note_list);
        Stub.waitFor(() -> books.getCount() == 1);
        assertTrue(Screens.texts(notebooks).containsAll(Arrays.asList("伤寒论", "张仲景 东汉", "1")));
        // The notebook of 伤寒论 lists its one note, showing the underlined text.
        Books.click(books, 0);
        Activity notes = Books.next(notebooks);
        ListView list = (ListView) notes.findViewById(R.id.detailList);
        Stub.waitFor(() -> list.getCount() == 1);
        assertTrue(Screens.texts(notes).contains(page.substring(20, 30)));
        list.getChildAt(0).findViewById(R.id.note_share).performClick();
        Stub.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Books.share(R.id.weixin_icon).contains("imageUrl=http://img.example/note/1.png"));
        ShadowDialog.getLatestDialog().dismiss();

        // looked up: the reader opens the book (downloading it) at the note's page
        list.getChildAt(0).findViewById(R.id.note_look).performClick();
        Activity at = Books.next(notes);
        // The book's download requests must be run before Books.shown can find a page.
        Books.runDownloads();
        Books.shown(at);
        // The reader opens on the page of the note, with the note underlined.
        assertEquals(page, Books.pageText(at));
        assertEquals(1, underlines(at).length);
        Books.back(at);
        // book_read opens the book itself; fromBook checks that the page shown is a piece of the
        // book's text.
        notes.findViewById(R.id.book_read).performClick();
        assertTrue(Books.fromBook(Books.reader(notes), "500102"));

        list.getChildAt(0).findViewById(R.id.note_delete).performClick();
        // Delete asks for confirmation first. Once the book's last note is gone, the notebook list
        // drops the book as well.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Stub.waitFor(() -> list.getCount() == 0);
        serverNotes(0);
        Stub.waitFor(() -> books.getCount() == 0);
    }

    /** Underlines the text on the page from start to end, logging in first when asked. */
    static void underline(Activity reader, int start, int end) throws Exception {
        // Only the underline menu item is picked, so any other result of the selection is left to
        // the caller.
        Books.select(reader, start, end, R.id.action_line);
        Intent login = Shadows.shadowOf(reader).peekNextStartedActivity();
        // Peek leaves the intent queued, and Books.login takes it through Books.next; after the
        // login the same range is selected again.
        if (login != null && LoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            Books.login(reader);
            Books.select(reader, start, end, R.id.action_line);
        }
    }
}
