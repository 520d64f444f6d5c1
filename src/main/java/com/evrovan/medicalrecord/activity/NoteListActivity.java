/*
 * Lists the user's note carriers and opens NoteDetailActivity for a tapped entry. The list is
 * loaded asynchronously by NoteCarrierDao, and its result arrives as a NoteCarrierItemsEvent.
 * Events reporting a saved note or a deleted book run the same query again, so the list refreshes
 * for as long as this page is registered.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.NoteBookAdapter;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dao.NoteCarrierDao;
import com.evrovan.medicalrecord.message.NoteBookDataDeleteEvent;
import com.evrovan.medicalrecord.message.NoteCarrierItemsEvent;
import com.evrovan.medicalrecord.message.NoteDataChangedEvent;
import com.evrovan.medicalrecord.model.NoteCarrierItem;
import com.evrovan.medicinelib.common.CommonActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NoteListActivity extends CommonActivity implements View.OnClickListener {

    private View mBack;

    private ListView listView;
    /**
     * The backing list is shared with the adapter and refilled in place, never replaced, so the
     * adapter keeps seeing the same object.
     */
    private ArrayList<NoteCarrierItem> noteCarrierItems;
    private NoteBookAdapter noteBookAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before init starts the query so that its result event is received; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_note_list);
        init();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void init() {
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        listView = (ListView)findViewById(R.id.note_list);
        noteCarrierItems = new ArrayList<NoteCarrierItem>();
        noteBookAdapter = new NoteBookAdapter(noteCarrierItems);
        listView.setAdapter(noteBookAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks at positions past the end of the data are ignored.
                if (position < noteCarrierItems.size()) {
                    gotoNoteDetail(noteCarrierItems.get(position));
                }
            }
        });
        NoteCarrierDao noteCarrierDao = new NoteCarrierDao();
        noteCarrierDao.asyncQuery(AppConfig.UID);
    }

    public void onEventMainThread(NoteCarrierItemsEvent event) {
        if (null != event && null != event.getNoteCarrierItems()) {
            ArrayList<NoteCarrierItem> items = event.getNoteCarrierItems();
            // An event carrying a null list leaves the current entries on screen; otherwise the
            // old entries are fully replaced.
            noteCarrierItems.clear();
            noteCarrierItems.addAll(items);
            noteBookAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posted after NoteEditActivity saves a note; the whole list is queried again instead of one
     * entry being updated.
     */
    public void onEventMainThread(NoteDataChangedEvent event) {
        if (event != null) {
            NoteCarrierDao noteCarrierDao = new NoteCarrierDao();
            noteCarrierDao.asyncQuery(AppConfig.UID);
        }
    }

    /**
     * 当笔记不再存在书籍所属时，将此书籍删掉
     */
    public void onEventMainThread(NoteBookDataDeleteEvent event) {
        if(null != event) {
            NoteCarrierDao noteCarrierDao = new NoteCarrierDao();
            noteCarrierDao.asyncQuery(AppConfig.UID);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            finish();
        }
    }

    private void gotoNoteDetail(NoteCarrierItem noteCarrierItem) {
        if(noteCarrierItem != null) {
            // Passes the carrier's id, its type and its book fields to the detail page as
            // string-keyed extras; a null item opens nothing.
            String carrierId = noteCarrierItem.getId();
            Intent intent = new Intent(this, NoteDetailActivity.class);
            intent.putExtra("carrierId", carrierId);
            intent.putExtra("carreierType",noteCarrierItem.getType());
            intent.putExtra("bookName", noteCarrierItem.getName());
            intent.putExtra("bookAuthor", noteCarrierItem.getAuthor());
            intent.putExtra("bookDynasty", noteCarrierItem.getAge());
            intent.putExtra("bookImg", noteCarrierItem.getImg());
            intent.putExtra("bookDesc", noteCarrierItem.getDesc());
            intent.putExtra("bookNum", noteCarrierItem.getNum());
            startActivity(intent);
        }
    }
}
