package com.evrovan.medicalrecord.books;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.service.DownloadService;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.evrovan.medicalrecord.widgets.ReadTextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.BookOps;

/** Drives the books screens as a user does, for the tests of this package. */
final class Books {

    /** The user the app is to the server before logging in: its device. */
    static final String DEVICE = "mid:0000";

    private static final Map<Activity, ActivityController<?>> controllers = new LinkedHashMap<Activity, ActivityController<?>>();

    /** The app from its start, on its tools tab. */
    static Activity entry() throws Exception {
        Stub.server();
        // a phone with its SD card in and room on it, where downloads go
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Activity entry = Screens.launch();
        entry.findViewById(R.id.tab_tool).performClick();
        Stub.waitFor(() -> true);
        return entry;
    }

    static FragmentActivity library() throws Exception {
        return library(entry());
    }

    /** The books tile of the tools tab. */
    static FragmentActivity library(Activity entry) throws Exception {
        GridView tools = (GridView) entry.findViewById(R.id.tools_grid);
        tools.performItemClick(tools.getChildAt(3), 3, 3);
        return (FragmentActivity) next(entry);
    }

    static View shelf(FragmentActivity library) {
        return library.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** The market page, once its first page of books is in. */
    static View market(FragmentActivity library) throws Exception {
        library.findViewById(R.id.book_market).performClick();
        View market = library.getSupportFragmentManager().getFragments().get(1).getView();
        Stub.waitFor(() -> ((ListView) market.findViewById(R.id.book_list)).getCount() > 0);
        return market;
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** The details of the market's book at the position, with its directory. */
    static Activity detail(FragmentActivity library, int position) throws Exception {
        click((ListView) market(library).findViewById(R.id.book_list), position);
        Activity detail = next(library);
        Stub.waitFor(() -> ((ListView) detail.findViewById(R.id.directory)).getCount() > 0);
        return detail;
    }

    /** The reader opened with the Read button of the details of the market's book at the position. */
    static Activity read(FragmentActivity library, int position) throws Exception {
        Activity detail = detail(library, position);
        detail.findViewById(R.id.read).performClick();
        return reader(detail);
    }

    /** The reader the activity opened, once its first page shows (the guide dismissed). */
    static Activity reader(Activity from) throws Exception {
        return shown(next(from));
    }

    static Activity shown(Activity reader) throws Exception {
        Stub.waitFor(() -> reader.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        View guide = reader.findViewById(R.id.reader_guide);
        if (guide.getVisibility() == View.VISIBLE) {
            guide.performClick();
        }
        return reader;
    }

    /** Opens, as the system would, the activity that the given one asked for last. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Leaves a screen with its back button, as far as its end. */
    static void back(Activity activity) {
        activity.findViewById(R.id.back).performClick();
        controllers.remove(activity).pause().stop().destroy();
    }

    /** Lets the screen draw for a while, so page turns and other animations run to their end. */
    static void frames(Activity activity) throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
        Stub.waitFor(() -> true);
    }

    static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the reader's page at a place: 0.1 the left zone, 0.5 the centre, 0.9 the right. */
    static void tapPage(Activity reader, float across) throws Exception {
        View pager = reader.findViewById(R.id.content);
        tap(pager, pager.getWidth() * across, pager.getHeight() / 2f);
        frames(reader);
    }

    /** The page on screen. */
    static ReadTextView page(Activity reader) {
        ViewPager pager = (ViewPager) reader.findViewById(R.id.content);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return (ReadTextView) child.findViewById(R.id.text);
            }
        }
        throw new AssertionError("no page on screen");
    }

    static String pageText(Activity reader) {
        return page(reader).getText().toString();
    }

    /** Whether the page on screen is a piece of the server's book (the reader breaks its lines). */
    static boolean fromBook(Activity reader, String bookId) {
        String page = pageText(reader).replace("\n", "");
        String book = BookOps.text(bookId).replace("\n", "");
        return page.length() > 20 && book.contains(page);
    }

    /** Taps the page's text at the character at offset, as a finger does. */
    static void tapText(Activity reader, int offset) throws Exception {
        ReadTextView text = page(reader);
        View pager = reader.findViewById(R.id.content);
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        int[] at = new int[2];
        int[] origin = new int[2];
        text.getLocationInWindow(at);
        pager.getLocationInWindow(origin);
        // the characters of a line are all as wide (the book's text is Chinese)
        int first = layout.getLineStart(line);
        float width = (layout.getLineRight(line) - layout.getLineLeft(line)) / (layout.getLineEnd(line) - first);
        float x = at[0] - origin[0] + text.getTotalPaddingLeft() + layout.getLineLeft(line) + width * (offset - first + 0.5f);
        float y = at[1] - origin[1] + text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        tap(pager, x, y);
        frames(reader);
    }

    /** Selects the page's text and picks an item of the selection menu, as after a long press. */
    static void select(Activity reader, int start, int end, int item) throws Exception {
        ReadTextView text = page(reader);
        text.requestFocus();
        Selection.setSelection((Spannable) text.getText(), start, end);
        ActionMode mode = text.startActionMode(text.getCustomSelectionActionModeCallback());
        mode.getMenu().performIdentifierAction(item, 0);
        Stub.waitFor(() -> true);
    }

    /** The menu the text shows now (a note's menu after a tap on its underline). */
    static ActionMode menu(Activity reader) throws Exception {
        Field field = ReadTextView.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(page(reader));
    }

    /** Logs in with WeChat on the login screen the activity opened. */
    static void login(Activity from) throws Exception {
        Activity login = next(from);
        login.findViewById(R.id.wechat_login).performClick();
        Stub.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
    }

    /** Picks a target in the share dialog on screen; what the share service was handed. */
    static String share(int target) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!dialog.isShowing()) {
            throw new AssertionError("no share dialog");
        }
        dialog.findViewById(target).performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
        return logs.get(logs.size() - 1).msg;
    }

    /** Hands the downloads the app asked for to DownloadService (one running service, as on a phone). */
    static int runDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DownloadService> service = null;
        int count = 0;
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(DownloadService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++count);
            }
        }
        return count;
    }

    /** The server forgets the shelves and notes of the tests before. */
    static void fresh() throws Exception {
        Stub.server();
        BookOps.reset();
    }

    /** The test's screens come to their end. */
    static void close() {
        List<ActivityController<?>> open = new ArrayList<ActivityController<?>>(controllers.values());
        Collections.reverse(open);
        for (ActivityController<?> controller : open) {
            controller.pause().stop().destroy();
        }
        controllers.clear();
    }
}
