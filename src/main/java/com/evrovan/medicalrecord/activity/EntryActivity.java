/*
 * Hosts the main screen's two tabs as fragments in one container and switches them by show and
 * hide, so each keeps its state while hidden. It also saves a new folder from the name the edit
 * dialog returns. It refreshes the tool tab's search history: a successful result for request 0
 * starts toolFragment's async reload, and the SearchHistoryEvent that follows makes the fragment
 * redraw. The activity registers with EventBus in onCreate and unregisters in onDestroy, so that
 * event only arrives while the screen exists.
 */
package com.evrovan.medicalrecord.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.DialogCallback;
import com.evrovan.medicalrecord.dao.EntryMRSItemDao;
import com.evrovan.medicalrecord.dialog.EditDialog;
import com.evrovan.medicalrecord.fragments.MRFragment;
import com.evrovan.medicalrecord.fragments.ToolFragment;
import com.evrovan.medicalrecord.message.SearchHistoryEvent;
import com.evrovan.medicalrecord.model.EntryMRSItem;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.config.AppConfig;
import com.evrovan.medicinelib.util.AppUtil;

import de.greenrobot.event.EventBus;

/**
 * The main screen: the case tab (MRFragment) and the tools tab (ToolFragment), the control that
 * creates a case, and the way to the personal settings.
 */
public class EntryActivity extends CommonActivity implements View.OnClickListener, DialogCallback {

    /**
     * Request code given to the edit dialog; dialogCallback acts only on this code.
     */
    private static final int ADD = 0;

    private MRFragment mrFragment;
    private ToolFragment toolFragment;
    private View mTabMR;
    private View mTabTool;
    private View mAddMR;
    private EditDialog mEditDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        mTabMR = findViewById(R.id.tab_mr);
        mTabMR.setOnClickListener(this);
        mTabTool = findViewById(R.id.tab_tool);
        mTabTool.setOnClickListener(this);
        mAddMR = findViewById(R.id.add_mr);
        mAddMR.setOnClickListener(this);

        // After a restore the fragment manager re-adds the tagged fragments itself, so they are
        // looked up first; adding new ones would stack duplicates in the container.
        mrFragment = (MRFragment) getFragmentManager().findFragmentByTag("mr");
        toolFragment = (ToolFragment) getFragmentManager().findFragmentByTag("tool");
        // If either fragment is missing, both are built again; the tool tab is added hidden, so
        // only the case tab shows at first.
        if (mrFragment == null || toolFragment == null) {
            mrFragment = new MRFragment();
            toolFragment = new ToolFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.entry_container, mrFragment, "mr")
                    .add(R.id.entry_container, toolFragment, "tool")
                    .hide(toolFragment)
                    .commit();
        } else {
            // Restored fragments keep their old hidden flags, so the case tab is forced visible to
            // match the selection set below.
            showTab(true);
        }
        mTabMR.setSelected(true);
        EventBus.getDefault().register(this);
    }

    /**
     * Shows one tab's fragment and hides the other in a single transaction, then syncs the tab
     * highlights; the add button appears only on the case tab. Example: showTab(false) shows
     * toolFragment, selects mTabTool and hides mAddMR.
     */
    private void showTab(boolean mr) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (mr) {
            transaction.show(mrFragment).hide(toolFragment);
        } else {
            transaction.show(toolFragment).hide(mrFragment);
        }
        transaction.commit();
        mTabMR.setSelected(mr);
        mTabTool.setSelected(!mr);
        mAddMR.setVisibility(mr ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == mTabMR) {
            showTab(true);
            MobClickAgentUtil.onEvent(this, "entry_tab_mr");
        } else if (v == mTabTool) {
            showTab(false);
            MobClickAgentUtil.onEvent(this, "entry_tab_tool");
        } else if (v == mAddMR) {
            Intent intent = new Intent(this, MRItemActivity.class);
            // A "from" of 0 makes AbstractMRItemActivity create a fresh record instead of loading
            // a stored one.
            intent.putExtra("from", 0);
            startActivity(intent);
            MobClickAgentUtil.onEvent(this, "entry_add_mr");
        }
    }

    /**
     * The dialog is built once and reused; a call while it is already open does nothing.
     */
    public void showEditDialog() {
        if (mEditDialog == null) {
            mEditDialog = new EditDialog(this, this, EditDialog.ADD, ADD);
        }
        if (!mEditDialog.isShowing()) {
            mEditDialog.show();
        }
    }

    @Override
    public void dialogCallback(int requestCode, Object object) {
        // object is the folder name from the dialog; a null result saves nothing.
        if (requestCode == ADD && object != null) {
            long timeStamp = System.currentTimeMillis();
            // The id is the MD5 of "mr", the current time and AppConfig.MID; the created and
            // updated times both start at this same moment.
            String id = AppUtil.getMD5("mr" + timeStamp + AppConfig.MID);
            EntryMRSItem entryMRSItem = new EntryMRSItem(id, AppConfig.UID, (String) object, timeStamp, timeStamp);
            new EntryMRSItemDao().asyncSaveEntryMRSItem(entryMRSItem);
        }
    }

    public void gotoPersonal() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 0 reloads the history; the redraw waits for the
        // SearchHistoryEvent handled below.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            toolFragment.loadHistoryAsync();
        }
    }

    /**
     * Posted by ToolFragment.loadHistoryAsync once the history is read again; the fragment does
     * not subscribe itself.
     */
    public void onEventMainThread(SearchHistoryEvent event) {
        toolFragment.updateHistoryData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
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
