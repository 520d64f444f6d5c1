/*
 * Lists NoteCarrierItem entries as note_item rows with a cover image, a title, an author-and-age
 * line, a relative update time and a count. A null list is treated as empty by getCount, getItem
 * and getItemId. getView returns null for a null list or an out-of-range position. The views of
 * each inflated row are kept in a ViewHolder set as the row's tag and are refilled from the item
 * on every bind.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.model.NoteCarrierItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;

import java.util.ArrayList;

public class NoteBookAdapter extends BaseAdapter{

    private ArrayList<NoteCarrierItem> noteCarrierItems;

    public NoteBookAdapter(ArrayList<NoteCarrierItem> noteCarrierItems){
        this.noteCarrierItems = noteCarrierItems;
    }

    @Override
    public int getCount() {
        return noteCarrierItems == null ? 0 : noteCarrierItems.size();
    }

    @Override
    public Object getItem(int position) {
        return noteCarrierItems == null ? null : noteCarrierItems.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow list order and change when items move.
        return noteCarrierItems == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(noteCarrierItems == null || position >= noteCarrierItems.size()){
            return null;
        }
        NoteCarrierItem noteCarrierItem = noteCarrierItems.get(position);
        if(convertView == null){
            convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.note_item, parent, false);
            NetWorkImageView netWorkImageView = (NetWorkImageView)convertView.findViewById(R.id.cover_img);
            TextView bookTitle = (TextView)convertView.findViewById(R.id.book_title);
            TextView bookAuthorAge = (TextView)convertView.findViewById(R.id.book_author);
            TextView bookUpdateTime = (TextView)convertView.findViewById(R.id.book_updateTime);
            TextView bookNoteNum = (TextView)convertView.findViewById(R.id.book_num);
            ViewHolder viewHolder = new ViewHolder(netWorkImageView, bookTitle, bookAuthorAge, bookUpdateTime, bookNoteNum);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        // cancel() runs before setUrl so a recycled row is switched to this item's cover.
        viewHolder.getNetWorkImageView().cancel();
        viewHolder.getNetWorkImageView().setUrl(noteCarrierItem.getImg());
        // Whitespace is trimmed from both ends of the name; a null name throws here.
        viewHolder.getBookTitle().setText(noteCarrierItem.getName().trim());
        // Author and age are joined by one space, so "A" and "B" give "A B".
        viewHolder.getBookAuthorAge().setText(noteCarrierItem.getAuthor() + " " + noteCarrierItem.getAge());
        // Elapsed time is measured against the clock at bind time, so the text changes only when
        // the row is bound again.
        viewHolder.getBookUpdateTime().setText(AppUtil.getUpdateTime(System.currentTimeMillis(), noteCarrierItem.getTimeStamp()));
        viewHolder.getBookNoteNum().setText(noteCarrierItem.getNum() + "");
        return convertView;
    }

    /**
     * Caches the five views of one row so findViewById runs only when the row is inflated.
     */
    private static class ViewHolder{
        private NetWorkImageView netWorkImageView;
        private TextView bookTitle;
        private TextView bookAuthorAge;
        private TextView bookUpdateTime;
        private TextView bookNoteNum;

        public ViewHolder(NetWorkImageView netWorkImageView, TextView bookTitle, TextView bookAuthorAge, TextView bookUpdateTime, TextView bookNoteNum){
            this.netWorkImageView = netWorkImageView;
            this.bookTitle = bookTitle;
            this.bookAuthorAge = bookAuthorAge;
            this.bookUpdateTime = bookUpdateTime;
            this.bookNoteNum = bookNoteNum;
        }

        public NetWorkImageView getNetWorkImageView() {
            return netWorkImageView;
        }

        public TextView getBookAuthorAge() {
            return bookAuthorAge;
        }

        public TextView getBookTitle() {
            return bookTitle;
        }

        public TextView getBookNoteNum() {
            return bookNoteNum;
        }

        public TextView getBookUpdateTime() {
            return bookUpdateTime;
        }
    }
}
