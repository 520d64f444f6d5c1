/*
 * Builds a record editor by filling a registered ViewGroup straight from a list of MRShowingItem,
 * rather than through an Android list widget. Text items become editable fields and image items
 * become network images with a fixed aspect ratio, with a divider image between neighbours.
 * registAdapterView must be called before notifyDataSetChanged, and each notifyDataSetChanged call
 * removes and rebuilds every child view. Every editable field it creates posts an
 * MRShowingTextChangeEvent on the default EventBus whenever its text changes.
 */
package com.evrovan.medicalrecord.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.message.MRShowingTextChangeEvent;
import com.evrovan.medicalrecord.model.MRShowingItem;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.evrovan.medicinelib.util.DeviceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Despite its name this class extends nothing; it only copies the notify-to-redraw pattern of
 * Android adapters.
 */
public class BaseAdapter {

    /**
     * 数据
     */
    private ArrayList<MRShowingItem> showingItems;

    /**
     * 布局外部容器
     */
    private ViewGroup adapterView;

    /**
     * 缓存一些高频信息
     */
    private float width;


    /**
     * Caches the usable width once: screen width minus two 15dp and two 12dp margins. If dip2px
     * gave 45 and 36 on a 1080px screen, width = 1080 - 90 - 72 = 918.
     */
    public BaseAdapter(ArrayList<MRShowingItem> showingItems) {
        this.showingItems = showingItems;
        width = DeviceUtil.ScreenWidthInPixels
                - DeviceUtil.dip2px(15) * 2
                - DeviceUtil.dip2px(12) * 2;

    }

    /**
     * Replaces any earlier container; nothing is drawn until notifyDataSetChanged is called.
     */
    final public void registAdapterView(ViewGroup adapterView) {
        this.adapterView = adapterView;
    }

    /**
     * Rebuilds from scratch every time, so all existing child views, including any text the user
     * typed that was not saved back into showingItems, are discarded.
     */
    public void notifyDataSetChanged() {
        // 如果没有绑定对象的话，我们不显示数据
        if (adapterView == null) {
            return;
        }

        // 清空原有视图
        adapterView.removeAllViews();

        // A null list leaves the container empty after clearing, whereas an empty list still shows
        // one blank field.
        if (showingItems == null) {
            return;
        }

        // With no items, a single hinted field gives the user a place to start typing.
        if (showingItems.size() == 0) {
            // 展示占位用结果
            EditText mItemEdit = (EditText) LayoutInflater.from(MedicalRecordApplication.getInstance())
                .inflate(R.layout.mr_item_edit, adapterView, false);
            mItemEdit.setHint("请在此输入内容");
            addTextWatcher(mItemEdit);

            adapterView.addView(mItemEdit);

        } else {
            int index = 0;
            MRShowingItem mrShowingItem = null;
            // A divider goes before every item except the first, so n items get n-1 dividers; an
            // item of any type other than text or image adds only its divider.
            for (MRShowingItem item : showingItems) {
                mrShowingItem = item;   // 保存最后一个item

                // 添加分割线
                if (index > 0) {
                    ImageView mDivider = (ImageView) LayoutInflater.from(MedicalRecordApplication.getInstance())
                        .inflate(R.layout.showing_divider_img, adapterView, false);
                    adapterView.addView(mDivider);
                }

                if (mrShowingItem.getType() == MRShowingItem.TEXT_TYPE) {
                    // 文字性质，则添加一个EditText
                    EditText mItemEdit = (EditText) LayoutInflater.from(MedicalRecordApplication.getInstance())
                        .inflate(R.layout.mr_item_edit, adapterView, false);
                    mItemEdit.setText(mrShowingItem.getContent());

                    adapterView.addView(mItemEdit);
                    // The watcher is attached after setText, so filling in stored content does not
                    // post a change event.
                    addTextWatcher(mItemEdit);
                } else if (mrShowingItem.getType() == MRShowingItem.IMG_TYPE) {
                    // 图片性质，则添加一个ImageView
                    NetWorkImageView mNetWorkImg = (NetWorkImageView) LayoutInflater.from(MedicalRecordApplication
                        .getInstance()).inflate(R.layout.mr_item_img, adapterView, false);
                    ViewGroup.LayoutParams layoutParams = mNetWorkImg.getLayoutParams();
                    // The cast applies to width before the multiply, so the rest is integer math:
                    // 918 * 9 / 16 = 8262 / 16 = 516 pixels high.
                    layoutParams.height = (int) width * 9 / 16;
                    mNetWorkImg.setLayoutParams(layoutParams);
                    // The local placeholder drawable stays visible until the URL load replaces it.
                    mNetWorkImg.setImageResource(R.drawable.rest);
                    mNetWorkImg.setUrl(mrShowingItem.getContent());

                    adapterView.addView(mNetWorkImg);
                }

                index++;
            }

            // 如果最后一个元素是图片的话，
            if (mrShowingItem != null && mrShowingItem.getType() == MRShowingItem.IMG_TYPE) {
                // 再添加一条分割线
                if (index > 1) {
                    ImageView mDivider = (ImageView) LayoutInflater.from(MedicalRecordApplication.getInstance())
                        .inflate(R.layout.showing_divider_img, adapterView, false);
                    adapterView.addView(mDivider);
                }

                EditText mItemEdit = (EditText) LayoutInflater.from(MedicalRecordApplication.getInstance())
                    .inflate(R.layout.mr_item_edit, adapterView, false);
                addTextWatcher(mItemEdit);

                adapterView.addView(mItemEdit);
            }
        }
    }

    /**
     * onTextChanged fires on every edit, so one event is posted per keystroke or paste; listeners
     * must re-read the views themselves because the event carries no data.
     */
    private void addTextWatcher(EditText mItemEdit) {
        mItemEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EventBus.getDefault().post(new MRShowingTextChangeEvent());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
