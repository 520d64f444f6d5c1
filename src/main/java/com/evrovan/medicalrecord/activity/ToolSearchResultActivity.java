/*
 * Runs a single search for the query passed in the intent and shows the results in one of two list
 * views chosen by "from". For herbs, the query becomes a tag of a HerbQueryPredications, and for
 * cases it becomes the word. Either object is serialized with AppUtil.toJson and given to the
 * matching search module, which is initialised and then loaded. Selections that the module reports
 * as Intents are started, and the module is finished when the screen is destroyed.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.ListItemCallback;
import com.evrovan.medicalrecord.model.HerbQueryPredications;
import com.evrovan.medicalrecord.module.AbstractSearchModule;
import com.evrovan.medicalrecord.module.CaseSearchModule;
import com.evrovan.medicalrecord.module.HerbSearchModule;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicinelib.common.CommonActivity;

public class ToolSearchResultActivity extends CommonActivity implements View.OnClickListener, ListItemCallback {
    public static final String QUERY = "query";

    public static final String FROM = "from";
    public static final int FROMHERB = 1;
    public static final int FROMCASE = 2;

    /**
     * Only case titles are cut to this length; herb titles are shown in full.
     */
    public static final int LENGTH = 18; // 标题显示的最大长度

    private View mBack;
    private TextView mTitle;
    private String query;
    private ListView mHerbListView;
    private ListView mCaseListView;
    private AbstractSearchModule searchModule;
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        init();
    }

    private void init() {
        // 返回
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.title);

        mHerbListView = (ListView) findViewById(R.id.search_result_herb_list);
        mCaseListView = (ListView) findViewById(R.id.search_result_case_list);

        Intent intent = getIntent();
        from = intent.getIntExtra(FROM, 0);
        // Without a valid "from" extra the screen stays blank and searchModule remains null.
        if (from == 0) {
            return;
        }

        query = intent.getStringExtra(QUERY);
        if (query != null) {
            String searchQuery = null;
            if (from == FROMHERB) {
                mTitle.setText(query);
                mHerbListView.setVisibility(View.VISIBLE);
                // Each search module gets its own list, which is the only one made visible; the
                // other stays at its layout default.
                searchModule = new HerbSearchModule(mHerbListView, this, true);

                HerbQueryPredications herbQueryPredications = new HerbQueryPredications();
                herbQueryPredications.addTag(query);
                try {
                    // If serialization throws, searchQuery stays null and loadData below is still
                    // called with null.
                    searchQuery = AppUtil.toJson(herbQueryPredications);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (from == FROMCASE) {
                mTitle.setText(AppUtil.cutCharacterByLength(query, LENGTH));
                mCaseListView.setVisibility(View.VISIBLE);
                searchModule = new CaseSearchModule(mCaseListView, this, true);

                HerbQueryPredications herbQueryPredications = new HerbQueryPredications();
                herbQueryPredications.setWord(query);
                try {
                    searchQuery = AppUtil.toJson(herbQueryPredications);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // searchModule is null when from is neither FROMHERB nor FROMCASE, for example 3, so
            // no search runs.
            if (searchModule != null) {
                // init is called before loadData, the order in which the module is set up here.
                searchModule.init();
                searchModule.loadData(searchQuery);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            finish();
        }

    }

    @Override
    public void OnItemSelectedCallback(Object object) {
        // Only Intents are acted on; any other selected object is ignored.
        if (object instanceof Intent) {
            startActivity((Intent) object);
        }
    }

    @Override
    public void OnDataLoadCallback(boolean empty) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no search started, so finish is only called on a module that was created.
        if (searchModule != null) {
            searchModule.finish();
        }
    }

}
