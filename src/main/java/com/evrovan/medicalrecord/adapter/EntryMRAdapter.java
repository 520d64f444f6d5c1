/*
 * Supplies medical record summary rows to a list widget, choosing a layout with up to three
 * thumbnails or one without by the item's type. getItemViewType splits rows into two recycling
 * pools, so a reused convertView always has the layout its row needs. Each row view looks its
 * children up once and keeps them in an EntryMRHolder tag. Every bind then sets the visit icon,
 * disease, relative update time, patient line, judge text, summary and, for image rows, thumbnail
 * URLs.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.model.EntryMRItem;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.evrovan.medicinelib.util.AppUtil;

import java.util.ArrayList;

public class EntryMRAdapter extends android.widget.BaseAdapter {

    /**
     * 类型的总数 0=>非图片, 1=>图片
     */
    private static final int COUNT = 2;

    /**
     * Must be non-null: getCount and getItem read it directly.
     */
    private ArrayList<EntryMRItem> entryMRItems;

    public EntryMRAdapter(ArrayList<EntryMRItem> entryMRItems) {
        this.entryMRItems = entryMRItems;
    }

    @Override
    public int getCount() {
        return entryMRItems.size();
    }

    @Override
    public Object getItem(int position) {
        return entryMRItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int type = entryMRItems.get(position).getType();
        // Type 1 goes to pool 1 and every other value to pool 0, so the two pools declared by
        // COUNT cover all results.
        return type != 1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 0.拿到数据EntryMRItem
        EntryMRItem entryMRItem = entryMRItems.get(position);

        // 1.如果convertView为空的话，我们创建inflate
        if (convertView == null) {
            // 缓存池无内容
            // 根据 entryMRItem.getType() 决定有无图片
            if (entryMRItem.getType() == EntryMRItem.IMGTYPE) {
                // 存在图片
                convertView = LayoutInflater.from(MedicalRecordApplication.getInstance())
                    .inflate(R.layout.mr_img, parent, false);
            } else {
                // 无图片
                convertView = LayoutInflater.from(MedicalRecordApplication.getInstance())
                    .inflate(R.layout.mr_no_img, parent, false);
            }
        }

        // 2. 视图依赖数据(监听)
        EntryMRHolder entryMRHolder = (EntryMRHolder) convertView.getTag();
        // The holder is built only the first time a view is used; later binds of a recycled view
        // reuse its tag.
        if (null == entryMRHolder) {
            // 缓存池无内容
            ImageView mSubSequent = (ImageView) convertView.findViewById(R.id.subsequent);
            TextView mDiseaseTitle = (TextView) convertView.findViewById(R.id.disease);
            TextView mUpdateTime = (TextView) convertView.findViewById(R.id.updateTime);
            TextView mPatient = (TextView) convertView.findViewById(R.id.patient);
            TextView mJudge = (TextView) convertView.findViewById(R.id.judge);
            TextView mShow = (TextView) convertView.findViewById(R.id.show);

            entryMRHolder = new EntryMRHolder(mSubSequent, mDiseaseTitle, mUpdateTime,
                mPatient, mJudge, mShow);

            // 是否含有图片
            if (entryMRItem.getType() == EntryMRItem.IMGTYPE) {
                // Thumbnail views are looked up only for the image layout, so holders of non-image
                // views keep mImgs null.
                NetWorkImageView mImg1 = (NetWorkImageView) convertView.findViewById(R.id.img_1);
                NetWorkImageView mImg2 = (NetWorkImageView) convertView.findViewById(R.id.img_2);
                NetWorkImageView mImg3 = (NetWorkImageView) convertView.findViewById(R.id.img_3);

                NetWorkImageView[] mImgs = new NetWorkImageView[]{mImg1, mImg2, mImg3};
                entryMRHolder.setImgs(mImgs);
            }

            convertView.setTag(entryMRHolder);
        }

        // 3. 依赖关系的赋值
        // subsequent
        entryMRHolder.mSubSequent.setImageResource(
            entryMRItem.getSubSequent() == EntryMRItem.FIRST ? R.drawable.list_chuzheng : R.drawable.list_fuzheng
        );

        // disease title
        entryMRHolder.mDiseaseTitle.setText(entryMRItem.getDisease());

        // update time
        entryMRHolder.mUpdateTime.setText(AppUtil.getUpdateTime(System.currentTimeMillis(), entryMRItem
            .getUpdateTimestamp(), true));

        // patient info
        entryMRHolder.mPatient.setText(genderPatient(entryMRItem));
        // judge
        entryMRHolder.mJudge.setText(entryMRItem.getJudge());
        // show
        entryMRHolder.mShow.setText(entryMRItem.getShowSummary());
        // image
        if (entryMRItem.getType() == EntryMRItem.IMGTYPE) {

            NetWorkImageView[] mImgs = entryMRHolder.getImgs();
            if (mImgs != null) {
                // 清空原有图片
                for (int i = 0, len = mImgs.length; i < len; ++i) {
                    // Cancelling pending loads and clearing bitmaps stops a recycled row from
                    // showing the previous row's pictures or receiving its late download.
                    mImgs[i].cancel();
                    mImgs[i].setImageBitmap(null);
                }

                // 划重点，双料条件要记住！！！
                // 图片显示：病历优先；处方次之
                int showImgs = 0;
                // Record images fill the slots in order up to the shorter of the three slots and
                // the URL list; with one URL only slot 0 is set and showImgs ends at 1.
                for (int i = 0, len1 = mImgs.length, len2 = entryMRItem.getImgUrls().size(); i < len1 && i <
                    len2; ++i) {

                    mImgs[i].setUrl(entryMRItem.getImgUrls().get(i));
                    showImgs++;
                }

                // At most one prescription image is shown, in the first free slot. With one record
                // URL it lands in slot 1 and slot 2 stays empty; with three record URLs there is
                // no free slot and it is skipped.
                if (showImgs < mImgs.length && entryMRItem.getPrescriptionImgs() != null && entryMRItem
                    .getPrescriptionImgs().size() > 0) {
                    mImgs[showImgs].setUrl(entryMRItem.getPrescriptionImgs().get(0));
                }

            }

        }

        return convertView;
    }

    /**
     * Builds the patient line as name, sex and age separated by two spaces. A null or empty name
     * becomes a default label; the non-short-circuit | still runs equals on null, which returns
     * false, so null is handled. The name is cut to 20 by AppUtil, sex 1 and 0 map to two labels
     * with any other value blank, and an age of -1 prints nothing.
     */
    private String genderPatient(EntryMRItem entryMRItem) {
        // 名字
        String name = entryMRItem.getName();
        name = name == null | "".equals(name) ? "无名氏" : name;

        // 年龄
        String age = "";
        if (entryMRItem.getAge() == -1) {
            age = "";
        } else {
            age += entryMRItem.getAge();
        }

        return AppUtil.cutCharacterByLength(name, 20)
            + "  " + (entryMRItem.getSex() == 1 ? "男" : (entryMRItem.getSex() == 0 ? "女" : ""))
            + "  " + age;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated view; mImgs is set only
     * for the image layout.
     */
    private static class EntryMRHolder {
        public ImageView mSubSequent;
        public TextView mDiseaseTitle;
        public TextView mUpdateTime;
        public TextView mPatient;
        public TextView mJudge;
        public TextView mShow;
        public NetWorkImageView[] mImgs;

        public EntryMRHolder(ImageView mSubSequent, TextView mDiseaseTitle, TextView mUpdateTime, TextView
            mPatient, TextView mJudge, TextView mShow) {
            this.mSubSequent = mSubSequent;
            this.mDiseaseTitle = mDiseaseTitle;
            this.mUpdateTime = mUpdateTime;
            this.mPatient = mPatient;
            this.mJudge = mJudge;
            this.mShow = mShow;
        }

        public void setImgs(NetWorkImageView[] mImgs) {
            this.mImgs = mImgs;
        }

        public NetWorkImageView[] getImgs() {
            return mImgs;
        }
    }
}
