package com.evrovan.medicalrecord.books;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.evrovan.medicalrecord.widgets.ReadTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
    static String current(Activity reader) {
        ViewPager pager = (ViewPager) reader.findViewById(R.id.content);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View c = pager.getChildAt(i);
            if (c.getLeft() == pager.getScrollX()) return ((TextView) c.findViewById(R.id.text)).getText().toString().replace("\n", "|") + " (" + ((TextView) c.findViewById(R.id.section_title)).getText() + ")";
        }
        return "?";
    }
    static String st(Activity r) {
        try {
        StringBuilder sb = new StringBuilder();
        for (String fn : new String[]{"prepareTap","mCurPosition","mCurPage","mCurSection"}) { java.lang.reflect.Field ff = r.getClass().getDeclaredField(fn); ff.setAccessible(true); sb.append(fn + "=" + ff.get(r) + " "); }
        java.lang.reflect.Field ci = r.getClass().getDeclaredField("mCurrentItem"); ci.setAccessible(true);
        com.evrovan.medicalrecord.model.DirectoryItem di = (com.evrovan.medicalrecord.model.DirectoryItem) ci.get(r);
        sb.append("pages=" + di.getPages().size() + " len=" + di.getContent().length());
        for (com.evrovan.medicalrecord.model.ReaderPage pg : di.getPages()) sb.append(" [off=" + pg.getSectionOffset() + " lines=" + pg.getLineList().size() + "]");
        return sb.toString(); } catch (Exception e) { return e.toString(); }
    }
    static void frames(Activity a) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas c = new android.graphics.Canvas(b);
        for (int i = 0; i < 60; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            a.getWindow().getDecorView().draw(c);
        }
    }
    @Test
    public void explore() throws Exception {
        Stub.server();
        Activity entry = Screens.launch();
        entry.findViewById(R.id.tab_tool).performClick();
        Stub.waitFor(() -> true);
        GridView tools = (GridView) entry.findViewById(R.id.tools_grid);
        tools.performItemClick(tools.getChildAt(3), 3, 3);
        FragmentActivity books = (FragmentActivity) Screens.next(entry);
        books.findViewById(R.id.book_market).performClick();
        Fragment market = books.getSupportFragmentManager().getFragments().get(1);
        ListView list = (ListView) market.getView().findViewById(R.id.book_list);
        Stub.waitFor(() -> list.getCount() == 4);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity detail = Screens.next(books);
        Stub.waitFor(() -> ((ListView) detail.findViewById(R.id.directory)).getCount() > 0);
        detail.findViewById(R.id.read).performClick();
        Activity reader = Screens.next(detail);
        Stub.waitFor(() -> reader.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        reader.findViewById(R.id.reader_guide).performClick();
        ViewPager pager = (ViewPager) reader.findViewById(R.id.content);
        System.out.println("W " + pager.getWidth() + " H " + pager.getHeight());
        System.out.println("CUR1 " + current(reader) + " / " + ((TextView) reader.findViewById(R.id.progress)).getText());
        System.out.println("SDK " + android.os.Build.VERSION.SDK_INT);
        for (int id : new int[]{R.id.first_text, R.id.text}) {
            com.evrovan.medicalrecord.widgets.PageTextView pt = (com.evrovan.medicalrecord.widgets.PageTextView) reader.findViewById(id);
            java.lang.reflect.Field sp = pt.getClass().getDeclaredField("mSinglePage"); sp.setAccessible(true);
            java.lang.reflect.Field ms = pt.getClass().getDeclaredField("mStart"); ms.setAccessible(true);
            System.out.println("PT " + id + " single=" + sp.get(pt) + " start=" + ms.get(pt) + " end=" + pt.getEnd() + " pages=" + pt.getPages().size() + " h=" + pt.getHeight() + " lh=" + pt.getLineHeight());
        }
        final Activity rr = reader;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int p) { System.out.println("SEL " + p + " " + st(rr)); }
            public void onPageScrollStateChanged(int s) { System.out.println("STATE " + s + " " + st(rr)); }
        });
        tap(pager, 300, 200);
        frames(reader);
        System.out.println("CUR2 " + current(reader)+ " / " + ((TextView) reader.findViewById(R.id.progress)).getText());
        tap(pager, 300, 200);
        frames(reader);
        Stub.waitFor(() -> true);
        for (String fn : new String[]{"prepareTap","mCurPosition","mCurPage","x","y"}) { java.lang.reflect.Field ff = reader.getClass().getDeclaredField(fn); ff.setAccessible(true); System.out.println("F " + fn + "=" + ff.get(reader)); }
        System.out.println("CUR3 " + current(reader)+ " / " + ((TextView) reader.findViewById(R.id.progress)).getText());
        tap(pager, 300, 200);
        frames(reader);
        Stub.waitFor(() -> true);
        System.out.println("CUR4 " + current(reader)+ " / " + ((TextView) reader.findViewById(R.id.progress)).getText());
        tap(pager, 160, 200);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("BARS " + reader.findViewById(R.id.bottom_menu).getVisibility());
        // selection
        ReadTextView text = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View c = pager.getChildAt(i);
            if (c.getLeft() == pager.getScrollX()) text = (ReadTextView) c.findViewById(R.id.text);
        }
        text.requestFocus();
        Selection.setSelection((Spannable) text.getText(), 2, 8);
        boolean lp = text.performLongClick();
        java.lang.reflect.Field m0 = ReadTextView.class.getDeclaredField("menu"); m0.setAccessible(true);
        System.out.println("MENU0 " + m0.get(text));
        System.out.println("LONG " + lp + " sel " + text.getSelectionStart() + "-" + text.getSelectionEnd() + " focused " + text.isFocused());
        text.actionModeCallback(0, 5, "x");
        Object mode = null;
        java.lang.reflect.Field f = ReadTextView.class.getDeclaredField("actionMode"); f.setAccessible(true);
        System.out.println("MODE " + f.get(text));
        java.lang.reflect.Field m = ReadTextView.class.getDeclaredField("menu"); m.setAccessible(true);
        System.out.println("MENU " + m.get(text));
    }
}
