/*
 * Shows the medical records stored in one bag and lets the user rename or delete that bag from a
 * popup menu. onCreate reads the bag id and bag item from the intent, builds the list, popup and
 * dialogs, registers on EventBus and starts an asynchronous query. The query result comes back as
 * an EntryMRDrawEvent and refills the entryMRItems list behind the adapter. Dialog results come
 * back through dialogCallback, which writes to EntryMRSItemDao. Bag and record change events
 * arrive on the main thread and retitle the screen, sync, re-query or close it. Registration
 * follows view setup because every handler uses the views or the list.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.EntryMRAdapter;
import com.evrovan.medicalrecord.callback.DialogCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dao.EntryMRItemDao;
import com.evrovan.medicalrecord.dao.EntryMRSItemDao;
import com.evrovan.medicalrecord.dialog.DeleteDialog;
import com.evrovan.medicalrecord.dialog.EditDialog;
import com.evrovan.medicalrecord.login.LoginActivity;
import com.evrovan.medicalrecord.manager.SyncDataManager;
import com.evrovan.medicalrecord.message.EntryMRDataChangedEvent;
import com.evrovan.medicalrecord.message.EntryMRDrawEvent;
import com.evrovan.medicalrecord.message.EntryMRSItemDataChangedEvent;
import com.evrovan.medicalrecord.model.EntryMRItem;
import com.evrovan.medicalrecord.model.EntryMRSItem;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.util.DeviceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class MRBagActivity extends CommonActivity implements View.OnClickListener, DialogCallback{

	/**
	 * Intent extra keys. BAGID carries the bag id string, and MRSITEM carries the serialized bag
	 * item whose name becomes the title and which rename and delete act on.
	 */
	public static final String BAGID = "bagId";
	public static final String MRSITEM = "mrsitem";

	/**
	 * Request codes given to the two dialogs and returned in dialogCallback, so a rename can be
	 * told apart from a delete.
	 */
	public static final int EDITNAME = 0;
	public static final int DELETE = 1;

	private EntryMRAdapter entryMRAdapter;

	/**
	 * Backing list shared with entryMRAdapter. It is refilled in place, so the adapter keeps
	 * seeing the same reference.
	 */
	private ArrayList<EntryMRItem> entryMRItems;

	private ImageButton mBack;
	private ImageButton mEdit;
	private TextView mTitle;
	private ListView mrListview;
	private Button mEditBtn;
	private Button mDeleteBtn;
	private Button mExitBtn;

	private PopupWindow mPopMenu;
	private View mPopMenuContent;

	private LinearLayout mNoResult;

	private EntryMRSItem entryMRSItem;

	private String bagId;

	private EditDialog mEditDialog;
	private DeleteDialog mDeleteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mr_bag);

		initContentView();
		initPopMenu();
		initDialog();

		EventBus.getDefault().register(this);

		// With no bag id, no query runs, the list stays empty and the edit button is never made
		// visible.
		if (bagId != null) {
			// "-1" is the default bag, which cannot be renamed or deleted
			if (!"-1".equals(bagId)) {
				mEdit.setVisibility(View.VISIBLE);
			}
			// The result arrives later as an EntryMRDrawEvent, handled below.
			new EntryMRItemDao().asyncQueryByBagId(bagId, AppConfig.UID);
		}

	}

	private void initContentView() {
		String title = "";
		// Either extra may be missing. A missing bag item leaves the title empty and makes rename
		// and delete do nothing.
		bagId = getIntent().getStringExtra(BAGID);
		entryMRSItem = (EntryMRSItem) getIntent().getSerializableExtra(MRSITEM);
		if (entryMRSItem != null) {
			title = entryMRSItem.getName();
		}

		mNoResult = (LinearLayout) findViewById(R.id.no_result);

		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(this);

		mEdit = (ImageButton) findViewById(R.id.edit);
		mEdit.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(title);

		mrListview = (ListView) findViewById(R.id.entryMRListView);
		entryMRItems = new ArrayList<EntryMRItem>();
		entryMRAdapter = new EntryMRAdapter(entryMRItems);
		mrListview.setAdapter(entryMRAdapter);

		mrListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < entryMRItems.size()) {
					// Only a logged-in user reaches the record screen; anyone else is sent to
					// LoginActivity.
					if(AppConfig.LOGIN){
						EntryMRItem entryMRItem = entryMRItems.get(position);
						Intent intent = new Intent(MRBagActivity.this, MRItemActivity.class);
						// The record screen gets the record id and a "from" value of 1.
						intent.putExtra("mrItemId", entryMRItem.getId());
						intent.putExtra("from", 1);
						gotoMRItem(intent);
					}else{
						startActivity(new Intent(MRBagActivity.this,LoginActivity.class));
					}
				}
			}
		});

	}

	private void initPopMenu() {
		mPopMenuContent = LayoutInflater.from(this).inflate(R.layout.mrs_menu_pop, null);
		mEditBtn = (Button) mPopMenuContent.findViewById(R.id.pop_edit);
		mEditBtn.setOnClickListener(this);
		mDeleteBtn = (Button) mPopMenuContent.findViewById(R.id.pop_delete);
		mDeleteBtn.setOnClickListener(this);
		mExitBtn = (Button) mPopMenuContent.findViewById(R.id.pop_exit);
		mExitBtn.setOnClickListener(this);
		// Focusable popup, 100 dp wide after conversion to pixels and as tall as its content.
		mPopMenu = new PopupWindow(mPopMenuContent, DeviceUtil.dip2px(100.0f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopMenu.setOutsideTouchable(true);
		mPopMenu.setTouchable(true);

		// A transparent background is set so that outside touches can dismiss the popup, which a
		// PopupWindow without a background drawable may ignore.
		mPopMenu.setBackgroundDrawable(new ColorDrawable(0));

		mPopMenu.update();

		mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		mPopMenu.update();
	}

	private void initDialog(){
		// Both dialogs report back to this activity's dialogCallback, the rename dialog with
		// EDITNAME and the delete dialog with DELETE.
		mEditDialog = new EditDialog(this, this, 0, EDITNAME);
		mDeleteDialog = new DeleteDialog(this, this, DELETE);
	}

	private void gotoMRItem(Intent intent) {
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Only ENTRYMRBYBAG results replace the list, and other draw types are ignored. An empty
	 * result shows the no-result view.
	 */
	public void onEventMainThread(EntryMRDrawEvent entryMRDrawEvent) {
		if (entryMRAdapter != null && entryMRItems != null && entryMRDrawEvent.getEntryMRItems() != null) {
			if (entryMRDrawEvent.getType() == EntryMRDrawEvent.ENTRYMRBYBAG) {
				entryMRItems.clear();
				entryMRItems.addAll(entryMRDrawEvent.getEntryMRItems());
				entryMRAdapter.notifyDataSetChanged();
				if (entryMRItems.size() > 0) {
					mNoResult.setVisibility(View.GONE);
				} else {
					mNoResult.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Any record change re-queries this bag so the list stays current.
	 */
	public void onEventMainThread(EntryMRDataChangedEvent dataChangedEvent){
		if (bagId != null) {
			new EntryMRItemDao().asyncQueryByBagId(bagId, AppConfig.UID);
		}
	}

	/**
	 * Event type 0 is a rename and type 1 a delete. The title follows every rename of this bag,
	 * even an obsolete one. The obsolete flag is set by whichever subscriber syncs first, so a shared
	 * event is synced only once.
	 */
	public void onEventMainThread(EntryMRSItemDataChangedEvent dataChangedEvent){
		if(dataChangedEvent.getEventType() == EntryMRSItemDataChangedEvent.UPDATE){
			EntryMRSItem entryMRSItem = dataChangedEvent.getEntryMRSItem();
			if(entryMRSItem == null){
				return;
			}
			// Only a rename of the bag shown here changes the title.
			if(bagId != null && bagId.equals(entryMRSItem.getBagId())){
				mTitle.setText(entryMRSItem.getName());
			}
			if(dataChangedEvent.getObsolete()){
				return;
			}else{
				dataChangedEvent.setObsolete(true);
				SyncDataManager.syncUpdateMRSItem(entryMRSItem);
			}
		}else if(dataChangedEvent.getEventType() == EntryMRSItemDataChangedEvent.DELETE){
			// A delete event without a bag id or uid is dropped without reaching the re-query
			// below.
			if(dataChangedEvent.getBagId() ==null || dataChangedEvent.getUid() == null){
				return;
			}else{
				SyncDataManager.syncDeleteMRSItem(dataChangedEvent.getBagId(), dataChangedEvent.getUid());
				// A delete event for this bag closes this screen, after the
				// delete sync has started.
				if(bagId != null && bagId.equals(dataChangedEvent.getBagId())){
					this.finish();
				}
			}
		}
		// Reached after every update or delete that does not return early, and also for any other
		// event type. It reloads all bags of the current user.
		new EntryMRSItemDao().asyncQuery(AppConfig.UID);
	}

	@Override
	public void onClick(View v) {
		if(v == mBack){
			HashMap<String, String> keys = new HashMap<String, String>();
			keys.put("page", "MRBagActivity");
			MobClickAgentUtil.onEvent(MRBagActivity.this, "back", keys);
			finish();
		}else if(v == mEditBtn){
			// Choosing a menu entry opens its dialog and closes the popup it came from.
			if(!mEditDialog.isShowing()){
				mEditDialog.show();
			}
			if (mPopMenu.isShowing()){
				mPopMenu.dismiss();
			}
		}else if(v == mDeleteBtn){
			if(!mDeleteDialog.isShowing()){
				mDeleteDialog.show();
			}
			if (mPopMenu.isShowing()){
				mPopMenu.dismiss();
			}
		}else if(v == mExitBtn){
			if (mPopMenu.isShowing()){
				mPopMenu.dismiss();
			}
		}else if(v == mEdit){
			// The edit button drops the popup below itself and logs the open only when the popup
			// is not already showing.
			if (!mPopMenu.isShowing()) {
				MobClickAgentUtil.onEvent(MRBagActivity.this , "mrfolder_edit");
				mPopMenu.showAsDropDown(v);
			}
		}
	}

	@Override
	public void dialogCallback(int requestCode, Object object) {
		// A rename marks the bag UNSYNC and stamps it with the current time before the
		// asynchronous save. A null result from the dialog changes nothing.
		if(requestCode == EDITNAME){
			if(object != null){
				String name = (String) object;
				MobClickAgentUtil.onEvent(MRBagActivity.this, "mrfolder_edit_name");
				if(entryMRSItem != null){
					entryMRSItem.setName(name);
					entryMRSItem.setSync(EntryMRSItem.UNSYNC);
					entryMRSItem.setUpdateTimeStamp(System.currentTimeMillis());
					new EntryMRSItemDao().asyncSaveEntryMRSItem(entryMRSItem);
				}
			}
		}else if(requestCode == DELETE){
			if(entryMRSItem != null){
				MobClickAgentUtil.onEvent(MRBagActivity.this, "mrfolder_delete");
				// The bag is deleted by its own bag id and uid. This screen stays open until a
				// DELETE event with the same bag id reaches the handler above.
				new EntryMRSItemDao().asyncDelete(entryMRSItem.getBagId(), entryMRSItem.getUid(), false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are reported to MobClickAgentUtil in matching pairs.
		MobClickAgentUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobClickAgentUtil.onPause(this);
	}

}
