/*
 * Splits text into screen-sized pages of lines and publishes the result instead of drawing it,
 * since onDraw draws nothing. Pagination needs the laid-out size, so it runs after the first
 * layout, or on each setContent after that, as a task on one background thread shared by all
 * instances. breakLine walks the text from mStart and cuts each newline-delimited paragraph into
 * lines that fit the width. It closes a ReaderPage whenever the height is exceeded, then stores
 * the stop position in mEnd and posts this view on the default EventBus.
 */
package com.evrovan.medicalrecord.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrovan.medicalrecord.model.ReaderPage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PageTextView extends TextView {
	/**
	 * These volatile fields are written or read on the pagination thread as well as on the
	 * caller's thread.
	 */
	private volatile int mEnd;
	private volatile int mStart;
	private volatile String mContent = "";
	private volatile boolean mInited;
	private boolean mSinglePage;
	private volatile int mSectionStart;

	private ArrayList<ReaderPage> mPages;
	private static ExecutorService executorService = Executors
			.newSingleThreadExecutor();

	public PageTextView(Context context) {
		super(context);
	}

	public PageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!mInited) {
			mInited = true;
			if (mContent.length() != 0) {
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						breakLine();
					}// end of run
				});
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		return;
	}

	private void breakLine() {
		mPages = new ArrayList<ReaderPage>();
		int start, offset, end, paddingLeft, paddingTop, paddingRight, paddingBottom, lineHeight, viewHeight, viewWidth, widthToShow;
		float currentHeight, textSize;
		offset = start = mStart;
		String content = mContent;
		paddingLeft = getCompoundPaddingLeft();
		paddingTop = getCompoundPaddingTop();
		paddingRight = getCompoundPaddingRight();
		paddingBottom = getCompoundPaddingBottom();
		lineHeight = getLineHeight();
		viewWidth = getWidth();
		viewHeight = getHeight();
		Paint paint = getPaint();
		currentHeight = paddingTop + (textSize = paint.getTextSize());
		widthToShow = viewWidth - paddingLeft - paddingRight;
		ArrayList<String> lineList = new ArrayList<String>();
		while (start < content.length()) {
			end = content.indexOf('\n', start);
			if (end == -1) {
				end = content.length();
			} else if (end == start) {
				++start;
				continue;
			}
			if (lineList.size() == 0) {
				offset = start;
			}
			String lineStr = content.substring(start, end);
			// At least one character is taken even when nothing fits, so start always advances and
			// the loop ends.
			int lineCharCount = Math.max(1, breakText(lineStr, widthToShow, null, paint));
			lineStr = lineStr.substring(0, lineCharCount);
			lineList.add(lineStr);
			start += lineCharCount;
			currentHeight += lineHeight;
			// The line that crosses the bottom edge stays on the closed page. Example: with height
			// 100, padding 10 top and bottom, text size 20 and line height 25, the height goes 30,
			// 55, 80, 105, so the third line exceeds 90 and closes a three-line page.
			if (currentHeight > viewHeight - paddingBottom) {
				ReaderPage page = new ReaderPage(lineList);
				page.setSectionOffset(offset);
				page.setSetctionStart(mSectionStart);
				mPages.add(page);

				currentHeight = paddingTop + textSize;
				if (mSinglePage) {
					break;
				}
				lineList = new ArrayList<String>();
				continue;
			}
			// The last, possibly partial, page is added once only line breaks remain. A page filled
			// exactly at the end was already added above.
			if (onlyNewlinesFrom(content, start)) {
				ReaderPage page = new ReaderPage(lineList);
				page.setSectionOffset(offset);
				page.setSetctionStart(mSectionStart);
				mPages.add(page);
			}
		}
		// mEnd is the index just past the last consumed character; in single-page mode that is the
		// end of the first page.
		mEnd = start;
		EventBus.getDefault().post(this);
	}

	private static boolean onlyNewlinesFrom(String text, int from) {
		for (int i = from; i < text.length(); i++) {
			if (text.charAt(i) != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns how many chars of text fit into maxWidth.
	 * 
	 * @param text
	 * @param maxWidth
	 * @param measuredWidth
	 * @param paint
	 * @return
	 */
	private int breakText(String text, float maxWidth, float[] measuredWidth,
			Paint paint) {
		int result = 0;
		if (!TextUtils.isEmpty(text) && (null != paint)) {
			// only measure an estimated maximum count of chars per line
			int offset = (int) (maxWidth * 1.35f / paint.getTextSize());
			String tempText = text;
			if (text.length() > offset) {
				tempText = text.substring(0, offset);
			}
			result = paint.breakText(tempText, true, maxWidth, measuredWidth);
		}
		return result;
	}

	/**
	 * set whether only the first page is broken.
	 * 
	 * @param singlePage
	 */
	public void setSinglePage(boolean singlePage) {
		this.mSinglePage = singlePage;
	}

	public ArrayList<ReaderPage> getPages() {
		return mPages;
	}

	public String getContent() {
		// Until pagination has consumed text, mEnd is not past mStart, so the whole content is
		// returned.
		if (mEnd <= mStart) {
			return mContent;
		} else {
			return mContent.substring(mStart, mEnd);
		}
	}

	public void setContent(String content) {
		if (content == null)
			return;
		mContent = content;
		if (mInited) {
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					breakLine();
				}// end of run
			});
		}// end of if
	}

	/**
	 * 设置显示的文字在整个文章中的位置，换言之，就是从呈现的内容在整个文章中的那个位置开始显示
	 * 
	 * @param start
	 */
	public void setStart(int start) {
		// The value is only stored and takes effect at the next pagination, so it must be set
		// before the layout or setContent that schedules it.
		mStart = start;
	}

	public int getEnd() {
		return mEnd;
	}

	public int getSectionStart() {
		return mSectionStart;
	}

	public void setSectionStart(int sectionStart) {
		mSectionStart = sectionStart;
	}

}
