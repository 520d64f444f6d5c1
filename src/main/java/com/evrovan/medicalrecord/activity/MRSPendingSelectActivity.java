/*
 * Lists the user's bags so that one can be picked and returned to the caller as an activity
 * result. The bag named by the BAGID extra, where the record currently sits, is marked and cannot
 * be picked. A new bag is created through an edit dialog. The list fills from EntryMRSDrawEvent
 * after the query in onCreate and is re-queried whenever bag data-changed events arrive on the
 * main thread.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.PendingMRSAdapter;
import com.evrovan.medicalrecord.callback.DialogCallback;
import com.evrovan.medicalrecord.dao.EntryMRSItemDao;
import com.evrovan.medicalrecord.dialog.EditDialog;
import com.evrovan.medicalrecord.manager.SyncDataManager;
import com.evrovan.medicalrecord.message.EntryMRSDataChangedEvent;
import com.evrovan.medicalrecord.message.EntryMRSDrawEvent;
import com.evrovan.medicalrecord.message.EntryMRSItemDataChangedEvent;
import com.evrovan.medicalrecord.model.EntryMRSItem;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.config.AppConfig;
import com.evrovan.medicinelib.util.AppUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MRSPendingSelectActivity extends CommonActivity implements View.OnClickListener, DialogCallback{

	/**
	 * SELECTMRSITEM is the result extra that holds the chosen bag. BAGID is the incoming extra
	 * that names the record's current bag.
	 */
	public static final String SELECTMRSITEM = "selectmrsitem";
	public static final String BAGID = "bagId";

	/**
	 * Request code that the add dialog returns in dialogCallback.
	 */
	public static final int ADD = 0;

	private ArrayList<EntryMRSItem> entryMRSItems;

	private PendingMRSAdapter pendingMRSAdapter;

	private ListView mListView;
	private ImageButton mBack;
	private RelativeLayout mAddMRS;

	private EditDialog mEditDialog;

	private String bagId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mrs_pending_select);
		init();
		EventBus.getDefault().register(this);
		bagId = getIntent().getStringExtra(BAGID);

		// Without a bag id, no initial query runs, and the list stays empty until a change event
		// triggers one.
		if (bagId != null) {
			// This UID comes from com.evrovan.medicinelib.config.AppConfig. The re-queries below
			// read com.evrovan.medicalrecord.config.AppConfig.UID.
			new EntryMRSItemDao().asyncQuery(AppConfig.UID);
		}

	}

	private void init() {
		mEditDialog = new EditDialog(this, this, 1, ADD);
		mListView = (ListView) findViewById(R.id.mrs_listview);
		entryMRSItems = new ArrayList<EntryMRSItem>();
		pendingMRSAdapter = new PendingMRSAdapter(entryMRSItems);
		mListView.setAdapter(pendingMRSAdapter);
		mAddMRS = (RelativeLayout) findViewById(R.id.add_mrs);
		mAddMRS.setOnClickListener(this);
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < entryMRSItems.size()) {
					MobClickAgentUtil.onEvent(MRSPendingSelectActivity.this, "mrspendingselect_item");
					EntryMRSItem entryMRSItem = entryMRSItems.get(position);
					// Tapping the current bag does nothing. Any other bag is returned to the
					// caller.
					if(!bagId.equals(entryMRSItem.getBagId())){
						gotoMRItem(entryMRSItem);
					}
				}
			}
		});
	}

	private void gotoMRItem(EntryMRSItem entryMRSItem) {
		if (entryMRSItem != null) {
			Intent intent = new Intent();
			intent.putExtra(SELECTMRSITEM, entryMRSItem);
			// The caller receives RESULT_OK with the chosen bag. Leaving through back sets no
			// result, so the caller sees RESULT_CANCELED.
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			HashMap<String, String> keys = new HashMap<String, String>();
			keys.put("page", "MRSPendingSelectActivity");
			MobClickAgentUtil.onEvent(MRSPendingSelectActivity.this, "back", keys);
			finish();
		} else if (v == mAddMRS) {
			showEditDialog();
		}
	}

	public void onEventMainThread(EntryMRSDrawEvent entryMRSDrawEvent) {
		if (pendingMRSAdapter != null && entryMRSItems != null && entryMRSDrawEvent.getEntryMRSItems() != null) {
			List<EntryMRSItem> pendingMRSItems = entryMRSDrawEvent.getEntryMRSItems();
			// mark the bag the record currently belongs to
			for(EntryMRSItem entryMRSItem: pendingMRSItems){
				// The loop stops at the first bag whose id matches, so only one bag is marked.
				if(bagId.equals(entryMRSItem.getBagId())){
					entryMRSItem.setSelect(EntryMRSItem.SELECTED);
					break;
				}
			}
			entryMRSItems.clear();
			entryMRSItems.addAll(pendingMRSItems);
			pendingMRSAdapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(EntryMRSDataChangedEvent dataChangedEvent){
		new EntryMRSItemDao().asyncQuery(com.evrovan.medicalrecord.config.AppConfig.UID);
	}

	public void onEventMainThread(EntryMRSItemDataChangedEvent dataChangedEvent) {
		// Only the first subscriber to see an event syncs it. Setting the obsolete flag makes
		// MRBagActivity skip its own sync if it runs later, although its title still updates.
		if (!dataChangedEvent.getObsolete()) {
			dataChangedEvent.setObsolete(true);
			if (dataChangedEvent.getEventType() == EntryMRSItemDataChangedEvent.UPDATE) {
				EntryMRSItem entryMRSItem = dataChangedEvent.getEntryMRSItem();
				if (entryMRSItem == null) {
					return;
				}
				SyncDataManager.syncUpdateMRSItem(entryMRSItem);
			} else if (dataChangedEvent.getEventType() == EntryMRSItemDataChangedEvent.DELETE) {
			}
			new EntryMRSItemDao().asyncQuery(com.evrovan.medicalrecord.config.AppConfig.UID);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void showEditDialog() {
		if (mEditDialog != null) {
			if (!mEditDialog.isShowing()) {
				mEditDialog.show();
			}
		}
	}

	@Override
	public void dialogCallback(int requestCode, Object object) {
		if(requestCode == ADD){
			if(object != null){
				long timeStamp = System.currentTimeMillis();
				// The new bag id is the MD5 of "mr", the current millis and AppConfig.MID. For
				// example, at time 1000 the hash input is "mr1000" followed by the MID.
				String id = AppUtil.getMD5("mr" + timeStamp + AppConfig.MID);
				// The same timestamp fills both time fields of the new bag.
				EntryMRSItem entryMRSItem = new EntryMRSItem(id, AppConfig.UID, (String)object, timeStamp, timeStamp);
				new EntryMRSItemDao().asyncSaveEntryMRSItem(entryMRSItem);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobClickAgentUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobClickAgentUtil.onPause(this);
	}

}
