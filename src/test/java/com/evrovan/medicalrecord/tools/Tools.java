package com.evrovan.medicalrecord.tools;

import android.app.Activity;
import android.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.fragments.ToolFragment;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Reaches the tools tab's screens as a user does, and reads their lists row by row.
 */
final class Tools {

    /** Starts the app with the replacement up and opens the tools tab; returns EntryActivity. */
    static Activity toolsTab() throws Exception {
        Stub.server();
        Activity entry = Screens.launch();
        entry.findViewById(R.id.tab_tool).performClick();
        Stub.waitFor(() -> true);
        return entry;
    }

    /** The tools tab's own view (the case tab has a search box and list with the same ids). */
    static View tab(Activity entry) {
        for (Fragment fragment : entry.getFragmentManager().getFragments()) {
            if (fragment instanceof ToolFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tools tab");
    }

    /** Taps tile n of the tools grid and opens the screen it starts. */
    static Activity tile(Activity entry, int n) {
        click((AdapterView<?>) tab(entry).findViewById(R.id.tools_grid), n);
        return Screens.next(entry);
    }

    /** Touches the search box under root (which opens search mode) and types text into it. */
    static void type(View root, String text) {
        EditText box = (EditText) root.findViewById(R.id.searchquery);
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        box.setText(text);
    }

    static void type(Activity activity, String text) {
        type(activity.getWindow().getDecorView(), text);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, int id) {
        return (T) root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the first row that shows the given text. */
    static void click(AdapterView<?> list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                click(list, i);
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows);
    }

    /** What each row of the list shows, one string per row. */
    static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<String>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                StringBuilder text = new StringBuilder();
                collect(list.getAdapter().getView(i, null, list), text);
                rows.add(text.toString().trim());
            }
        }
        return rows;
    }

    private static void collect(View view, StringBuilder text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Waits for the replacement's answer to fill the list with a row showing text. */
    static void waitRow(final AdapterView<?> list, final String text) throws Exception {
        Stub.waitFor(() -> rows(list).toString().contains(text));
    }

    /** Scrolls the list to its end and lets it settle there, as a user's fling does. */
    static void scrollToEnd(AbsListView list) {
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int count = list.getAdapter().getCount();
        listener.onScroll(list, Math.max(0, count - 6), Math.min(6, count), count);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The address a web screen gave its WebView last. */
    static String url(Activity web) {
        return Shadows.shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
