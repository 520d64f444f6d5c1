/*
 * A reading-page text view that holds one page's paragraphs, posts the joined text over EventBus,
 * and replaces the text-selection menu with a custom one. setLineList builds the displayed content
 * and announces it. A long press, or an outside call to actionModeCallback, starts an action mode
 * whose menu items (underline, correct, note, copy, share, delete) become EventBus events carrying
 * offsets, text or a note id. The fields start, end and id, and the one-shot actionModeCallback
 * flag, are shared between these paths, so they must be set before the mode is created. On Xiaomi,
 * Oppo and Meizu the touch listener and performLongClick track the mode by hand, and on Meizu the
 * selection controller is shown through reflection.
 */
package com.evrovan.medicalrecord.widgets;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dao.NoteDetailDao;
import com.evrovan.medicalrecord.message.ClipBoardEvent;
import com.evrovan.medicalrecord.message.NoteBookDataDeleteEvent;
import com.evrovan.medicalrecord.message.NoteBookDataEvent;
import com.evrovan.medicalrecord.message.NoteShareEvent;
import com.evrovan.medicalrecord.message.ReadTextShareEvent;
import com.evrovan.medicalrecord.message.ReaderPageFixEvent;
import com.evrovan.medicalrecord.message.ReaderTextDataEvent;
import com.evrovan.medicalrecord.model.NoteDetailItem;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.util.DeviceUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ReadTextView extends TextView {
    /**
     * Used with sectionStart to turn a stored note's chapter position into an offset within this
     * view's text.
     */
    private int sectionOffset; //章节中偏移量
    private int sectionStart; //章节在全文中的起点

    /**
     * Replaced wholesale by setLineList, which may store null.
     */
    private ArrayList<String> mLineList = new ArrayList<>(); // 添加的段落
    private boolean isActionVisible = false;// 保存对象是否可见
    /**
     * One-shot flag: set by actionModeCallback and read then cleared in onCreateActionMode, which
     * then shows the note menu instead of the selection menu.
     */
    private boolean actionModeCallback = false;
    /**
     * Range in this view's text, overwritten by subStringArticle on each selection-based action,
     * or taken as given from actionModeCallback.
     */
    private int start, end;// 开始和结束点
    /**
     * Note id from actionModeCallback, used to load the note through NoteDetailDao and to tag
     * note, share and delete events.
     */
    private String id;// 标记id
    private ActionMode mode;
    private Menu menu;
    /**
     * Latest mode, from startActionMode or onCreateActionMode, kept so the touch listener can
     * finish it.
     */
    private ActionMode actionMode;
    private int lines = 0;// 段落数
    /**
     * True while a mode started by this class may still be open; the touch listener finishes it on
     * UP or CANCEL.
     */
    private boolean isActionMode = false; // 是否进入操作
    /**
     * Set by every long press so that, on Xiaomi, Oppo and Meizu, the UP ending that press is
     * swallowed once instead of closing the menu just opened.
     */
    private boolean isLongPress = false; // 长按后抬起不触发操作

    /**
     * Only the two-argument constructor installs the custom menu, touch listener and movement
     * method; this one and the three-argument one do not.
     */
    public ReadTextView(Context context) {
        super(context);
    }

    public ReadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Installed first so performLongClick and actionModeCallback can fetch it with
        // getCustomSelectionActionModeCallback.
        setCustomCallback(); //加载自定义内容
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first UP after a long press on those devices only clears isLongPress; any
                // other UP or CANCEL finishes an open mode started here.
                if (event.getAction() == MotionEvent.ACTION_UP &&
                        (DeviceUtil.isXiaomi || DeviceUtil.isOppo || DeviceUtil.isMeizu) &&
                        isLongPress) {
                    isLongPress = false; // 长按结束后抬起不触发操作
                } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && isActionMode && actionMode != null) {
                    actionMode.finish();
                    isActionMode = false;
                }
                // Returning false lets TextView go on handling the touch for selection and links.
                return false;
            }
        });
        setMovementMethod(ArrowWithLinkMovementMethod.getInstance());
    }

    public ReadTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<String> getLineList() {
        return mLineList;
    }

    /**
     * 设置内容，并发送内容事件
     */
    public void setLineList(ArrayList<String> lineList) {
        this.mLineList = lineList;

        String content = "";
        StringBuilder sb = new StringBuilder();

        // Example: ["a", "b", "c"] gives "a\nb\nc" and lines = 3. For a null or empty list,
        // content stays "" and lines keeps its previous value.
        if (mLineList != null && mLineList.size() > 0) {
            lines = mLineList.size();
            sb.append(mLineList.get(0));

            for (int i = 1; i < mLineList.size(); i++) {
                sb.append("\n");
                sb.append(mLineList.get(i));
            }

            content = sb.toString();
        }

        // Posted even when content is empty, with this view attached, so listeners can match the
        // text to this page.
        EventBus.getDefault().post(new ReaderTextDataEvent(ReaderTextDataEvent.PAGETYPE, this, content));
    }

    public int getSectionOffset() {
        return sectionOffset;
    }

    public void setSectionOffset(int sectionOffset) {
        this.sectionOffset = sectionOffset;
    }

    public int getSectionStart() {
        return sectionStart;
    }

    public void setSectionStart(int sectionStart) {
        this.sectionStart = sectionStart;
    }

    public boolean performLongClick() {
        // The result of TextView's own long-click handling is what this method returns.
        boolean isComsume;
        if (!DeviceUtil.isMeizu) {
            isComsume = super.performLongClick();
        } else {
            isComsume = super.performLongClick();
        }
        // On these devices the custom mode is started explicitly once the long click was consumed;
        // isActionMode is set even if no callback is installed.
        if (isComsume && (DeviceUtil.isXiaomi || DeviceUtil.isOppo || DeviceUtil.isMeizu)) {
            ActionMode.Callback callback = getCustomSelectionActionModeCallback();
            if (callback != null) {
                actionMode = startActionMode(callback);
            }

            isActionMode = true;
        }
        isLongPress = true;
        EventBus.getDefault().post(new ReaderPageFixEvent());
        // The Handler binds to the calling thread's looper, so the relayout runs 250 ms later on
        // that thread, after the page-fix event has been posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        }, 250);
        if (DeviceUtil.isMeizu) {
            reflectShowController(); //反射弹出选择框
        }
        return isComsume;
    }

    /**
     * 用于外部调用弹出笔记操作菜单
     */
    public void actionModeCallback(int start, int end, String id) {
        // The flag and range must be set before startActionMode, because onCreateActionMode reads
        // them while building the menu.
        this.actionModeCallback = true;
        this.start = start;
        this.end = end;
        this.id = id;

        // With no custom callback, as after the one-argument constructor, nothing starts and
        // isActionMode is left unchanged.
        ActionMode.Callback callback = getCustomSelectionActionModeCallback();
        if (callback != null) {
            actionMode = startActionMode(callback);
            isActionMode = true;
        }
    }

    /**
     * 截取选中文本，并更新起止点
     */
    private String subStringArticle(String string) {
        // Without focus the whole string counts as selected: 0 to length.
        int min = 0;
        int max = string.length();

        if (isFocused()) {
            final int selStart = getSelectionStart();
            final int selEnd = getSelectionEnd();

            // Orders a reversed selection and clamps negatives: selStart 12, selEnd 5 gives 5..12;
            // both -1 gives 0..0 and an empty string.
            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }

        // Side effect: the shared range is replaced, so the events posted next use this selection.
        start = min;
        end = max;
        String article = string.substring(min, max);
        if (article == null) {
            article = "";
        }

        return article;
    }

    /**
     * 获取段落数
     */
    public int getLines() {
        return lines;
    }

    /**
     * 自定义悬浮菜单
     */
    private void setCustomCallback() {
        this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            // Whether the current mode was opened as the note menu; it decides how correct, copy
            // and share find their text.
            private boolean actionCallbackMode = false;

            @Override
            public boolean onCreateActionMode(ActionMode action, Menu menu) {
                if (menu == null || action == null) {
                    return false;
                }

                // Each new mode starts as a selection menu unless the one-shot flag below is set.
                actionCallbackMode = false;
                action.setTitle("");
                menu.clear();

                MenuInflater menuInflater = new MenuInflater(MedicalRecordApplication.getInstance());
                menuInflater.inflate(R.menu.edit, menu);

                actionMode = action;

                ReadTextView.this.menu = menu;
                // Note menu: underline and correct are hidden; share, copy, edit and delete are
                // shown. Clearing the flag lets the next plain selection get the full menu again.
                if (actionModeCallback) {
                    actionModeCallback = false;
                    if (menu != null) {
                        actionCallbackMode = true;
                        menu.findItem(R.id.action_line).setVisible(false);
                        menu.findItem(R.id.action_share).setVisible(true);
                        menu.findItem(R.id.action_copy).setVisible(true);
                        menu.findItem(R.id.action_correct).setVisible(false);
                        menu.findItem(R.id.action_edit).setVisible(true);
                        menu.findItem(R.id.action_delete).setVisible(true);
                    }
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode action, Menu menu) {
                // False tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode action, MenuItem item) {
                // With no text, no item is handled.
                if (getText() == null || "".equals(getText().toString())) { //无内容
                    return false;
                }

                switch (item.getItemId()) {
                    case R.id.action_line: // 画线
                        MobClickAgentUtil.onEvent(MedicalRecordApplication.getInstance(), "note_action_line");
                        // An empty selection closes the mode with no event; otherwise a line event
                        // carries the full text, range and selected text, and the mode stays open.
                        final String bs = subStringArticle(getText().toString());
                        if (bs == null || "".equals(bs)) {
                            action.finish();
                            isActionMode = false;
                            return true;
                        }
                        EventBus.getDefault().post(new ReaderTextDataEvent(ReaderTextDataEvent.LINETYPE, ReadTextView.this, getText().toString(), start, end, bs));
                        break;
                    case R.id.action_correct: // 纠错
                        MobClickAgentUtil.onEvent(MedicalRecordApplication.getInstance(), "note_action_correct");
                        // A selection uses the current range. A note is reloaded by id and user,
                        // and its chapter positions are mapped back into this view.
                        if (!actionCallbackMode) {
                            final String bs1 = subStringArticle(getText().toString());
                            NoteBookDataEvent noteBookDataEvent = new NoteBookDataEvent(start, end, bs1, NoteBookDataEvent.CORRECT);
                            EventBus.getDefault().post(noteBookDataEvent);
                        } else {
                            if (id != null) {
                                NoteDetailItem noteDetailItem = new NoteDetailDao().queryById(id, AppConfig.UID);
                                if (noteDetailItem != null) {
                                    // Example: chapter start 1200, sectionStart 1000,
                                    // sectionOffset 150 gives offset 50 in this view.
                                    NoteBookDataEvent noteBookDataEvent = new NoteBookDataEvent(
                                            noteDetailItem.getChapterStartPosition() - getSectionStart() - getSectionOffset(),
                                            noteDetailItem.getChapterEndPosition() - getSectionOffset() - getSectionStart(),
                                            noteDetailItem.getArticle(),
                                            NoteBookDataEvent.CORRECT);
                                    EventBus.getDefault().post(noteBookDataEvent);
                                }
                            }
                        }
                        if (action != null) {
                            action.finish();
                            isActionMode = false;
                        }
                        break;
                    case R.id.action_edit: // 笔记
                        MobClickAgentUtil.onEvent(MedicalRecordApplication.getInstance(), "note_action_edit");
                        // The event needs a note id; without one nothing is posted, but the mode
                        // is still finished.
                        if (start <= end) {
                            if (id != null) {
                                NoteBookDataEvent noteBookDataEvent = new NoteBookDataEvent(start, end, "", NoteBookDataEvent.NOTE, id);
                                EventBus.getDefault().post(noteBookDataEvent);
                            }
                        }
                        if (action != null) {
                            action.finish();
                            isActionMode = false;
                        }
                        break;
                    case R.id.action_copy: // 复制
                        // Copy leaves the mode open; the note branch copies the stored article
                        // rather than the view's text.
                        if (!actionCallbackMode) {
                            final String bs2 = subStringArticle(getText().toString());
                            EventBus.getDefault().post(new ClipBoardEvent(bs2));
                        } else {
                            if (id != null) {
                                NoteDetailItem noteDetailItem = new NoteDetailDao().queryById(id, AppConfig.UID);
                                if (noteDetailItem != null) {
                                    EventBus.getDefault().post(new ClipBoardEvent(noteDetailItem.getArticle()));
                                }
                            }
                        }
                        MobClickAgentUtil.onEvent(MedicalRecordApplication.getInstance(), "note_action_copy");
                        break;
                    case R.id.action_share: // 分享
                        // In note mode subStringArticle is skipped, so start and end keep the
                        // values given to actionModeCallback.
                        final String bs3 = actionCallbackMode ? "" : subStringArticle(getText().toString());
                        // A non-empty text selection wins. In note mode, or when nothing is selected,
                        // sharing falls back to the stored note's content and article.
                        if (bs3.length() > 0) {
                            EventBus.getDefault().post(new ReadTextShareEvent(bs3));
                        } else {
                            if (id != null) {
                                NoteDetailItem noteDetailItem = new NoteDetailDao().queryById(id, AppConfig.UID);
                                if (noteDetailItem != null) {
                                    EventBus.getDefault().post(new NoteShareEvent(noteDetailItem.getContent(), noteDetailItem.getArticle()));
                                }
                            }
                        }
                        break;
                    case R.id.action_delete: // 删除
                        // Delete acts only with a note id, and finishes the mode only in that
                        // case; the event carries this view and its full text.
                        if (id != null) {
                            MobClickAgentUtil.onEvent(MedicalRecordApplication.getInstance(), "note_action_delete");
                            NoteBookDataDeleteEvent noteBookDataDeleteEvent = new NoteBookDataDeleteEvent(id, ReadTextView.this, ReadTextView.this.getText().toString());
                            EventBus.getDefault().post(noteBookDataDeleteEvent);
                            if (action != null) {
                                action.finish();
                                isActionMode = false;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode action) {
                // On Xiaomi both flags are left as they were when the mode ends.
                if (!DeviceUtil.isXiaomi) {

                    isActionVisible = false;
                    actionCallbackMode = false;
                }
            }
        });
    }

    /**
     * 反射弹出选择控制器
     */
    private void reflectShowController() {
        try {
            // Reaches TextView's private editor, calls its selection controller's show, then sets
            // a flag on the same editor; any Throwable, such as a missing field or method, is
            // caught and printed, so the long press still returns normally.
            Field editor = TextView.class.getDeclaredField("mEditor");
            editor.setAccessible(true);
            Object editor_obj = editor.get(this);
            Class<?> editor_class = Class.forName("android.widget.Editor");
            Method editor_selectionController = editor_class.getDeclaredMethod("getSelectionController");
            editor_selectionController.setAccessible(true);
            Object editor_selectionController_obj = editor_selectionController.invoke(editor_obj);
            Method m = editor_selectionController_obj.getClass().getDeclaredMethod("show");
            m.invoke(editor_selectionController_obj);//弹出操作框

            // setHasTransientState exists only from API 16, hence the version check.
            if (Build.VERSION.SDK_INT >= 16) {
                setHasTransientState(true);
            }

            // Runs after show(), so if this field is missing the controller is already shown and
            // only this write is lost.
            Field f = editor_class.getDeclaredField("mDiscardNextActionUp");//设置弹出框不隐藏
            f.setAccessible(true);
            f.set(editor_obj, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
