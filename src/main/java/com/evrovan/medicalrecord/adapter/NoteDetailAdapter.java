/*
 * Shows NoteDetailItem entries as rows with the article text, the note text, a relative update
 * time and three buttons: delete, share and look. Each button only posts an event on the default
 * EventBus, carrying the note's id, its content and article, or the whole item. Delete and look
 * also record an analytics event through MobClickAgentUtil before posting. A null list counts as
 * empty, and each inflated row keeps its views in a ViewHolder set as its tag.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.message.NoteDetailItemDeleteEvent;
import com.evrovan.medicalrecord.message.NoteDetailLookEvent;
import com.evrovan.medicalrecord.message.NoteShareEvent;
import com.evrovan.medicalrecord.model.NoteDetailItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NoteDetailAdapter extends BaseAdapter{

    private ArrayList<NoteDetailItem> noteDetailItems;

    public NoteDetailAdapter(ArrayList<NoteDetailItem> noteDetailItems){
        this.noteDetailItems = noteDetailItems;
    }

    @Override
    public int getCount() {
        return noteDetailItems == null ? 0 : noteDetailItems.size();
    }

    @Override
    public Object getItem(int position) {
        return noteDetailItems == null ? null : noteDetailItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return noteDetailItems == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null list or a position past the end yields null instead of a row.
        if(noteDetailItems == null || position >= noteDetailItems.size()){
            return null;
        }

        // Declared final so the three click listeners below can capture it.
        final NoteDetailItem noteDetailItem = noteDetailItems.get(position);
        if(convertView == null){
            convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.note_detail_item, parent, false);
            TextView articleContent = (TextView)convertView.findViewById(R.id.article_content);
            TextView noteContent = (TextView)convertView.findViewById(R.id.note_content);
            TextView updateTime = (TextView)convertView.findViewById(R.id.updateTime);
            ImageView delete = (ImageView)convertView.findViewById(R.id.note_delete);
            ImageView share = (ImageView)convertView.findViewById(R.id.note_share);
            ImageView look = (ImageView)convertView.findViewById(R.id.note_look);
            ViewHolder viewHolder = new ViewHolder(articleContent, noteContent, updateTime, delete, share, look);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder)convertView.getTag();

        viewHolder.getArticleContent().setText(noteDetailItem.getArticle());

        viewHolder.getNoteContent().setText(noteDetailItem.getContent());

        // AppUtil.getUpdateTime measures from the time of the bind, so the text stays fixed until
        // the row is bound again.
        viewHolder.getUpdateTime().setText(AppUtil.getUpdateTime(System.currentTimeMillis(), noteDetailItem.getTimeStamp()));

        // The listeners are replaced on every bind, so a recycled row acts on its current item and
        // not on the one it showed before.
        viewHolder.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobClickAgentUtil.onEvent(MedicalRecordApplication.getInstance(), "note_detail_delete");
                // Only the id is sent; the adapter does not change noteDetailItems here.
                EventBus.getDefault().post(new NoteDetailItemDeleteEvent(noteDetailItem.getId()));
            }
        });

        viewHolder.getShare().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event takes the note content first and the article second.
                EventBus.getDefault().post(new NoteShareEvent(noteDetailItem.getContent(), noteDetailItem.getArticle()));
            }
        });

        viewHolder.getLook().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobClickAgentUtil.onEvent(MedicalRecordApplication.getInstance(), "note_detail_look");
                EventBus.getDefault().post(new NoteDetailLookEvent(noteDetailItem));
            }
        });

        return convertView;
    }

    /**
     * Holds the six views of one row so they are looked up only once per inflated row.
     */
    private static class ViewHolder{
        private TextView articleContent;
        private TextView noteContent;
        private TextView updateTime;
        private ImageView delete;
        private ImageView share;
        private ImageView look;

        public ViewHolder(TextView articleContent, TextView noteContent, TextView updateTime, ImageView delete, ImageView share, ImageView look){
            this.articleContent = articleContent;
            this.noteContent = noteContent;
            this.updateTime = updateTime;
            this.delete = delete;
            this.share = share;
            this.look = look;
        }

        public TextView getArticleContent() {
            return articleContent;
        }

        public TextView getNoteContent() {
            return noteContent;
        }

        public TextView getUpdateTime() {
            return updateTime;
        }

        public ImageView getDelete() {
            return delete;
        }

        public ImageView getLook() {
            return look;
        }

        public ImageView getShare() {
            return share;
        }
    }
}
