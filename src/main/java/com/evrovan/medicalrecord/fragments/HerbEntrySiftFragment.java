/*
 * Builds a herb search filter from three grids of labels: nature and taste each allow one choice,
 * and efficacy allows any number. Every item click goes to doProcessTag, which reads the tag pair
 * on the clicked view, changes the highlight on the pair's view and adds or removes the pair's
 * string in the predicate object held by the parent activity. The submit button asks the activity
 * to run the sift. doRefreshSift clears the highlights and the remembered single choices. onAttach
 * stores the activity, and init and doProcessTag read the predicates from it.
 */
package com.evrovan.medicalrecord.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.ToolHerbEntryActivity;
import com.evrovan.medicalrecord.adapter.HerbEntrySiftAdapter;
import com.evrovan.medicalrecord.model.HerbQueryPredications;

public class HerbEntrySiftFragment extends Fragment implements View.OnClickListener {

    /**
     * Type codes passed to doProcessTag to pick the branch that handles a click from the matching
     * grid.
     */
    private static final int XING = 0;

    private static final int WEI = 1;

    private static final int GONGXIAO = 2;

    /**
     * Label arrays given to each grid's adapter, in the order the grid shows them.
     */
    private static final String[] XINGS = new String[]{"寒", "热", "温", "凉", "平"};

    private static final String[] WEIS = new String[]{"辛", "甘", "苦", "酸", "咸", "涩", "淡"};

    private static final String[] GONGXIAOS = new String[]{"解表",
            "清热", "泻火", "燥湿",
            "解毒", "凉血", "泻下",
            "祛风", "除湿", "化湿",
            "利水", "渗湿", "通淋",
            "退黄", "温中", "理气",
            "消食", "杀虫", "止血",
            "活血", "化痰", "止咳",
            "平喘", "安神", "平肝",
            "息风", "开窍", "补气",
            "补阳", "补血", "补阴",
            "止汗", "敛肺", "涩肠",
            "固精", "缩尿", "止带",
            "涌吐", "止痒", "拔毒",
            "生肌"};

    /**
     * Shared with the parent activity, so changes made here are visible when the activity runs the
     * sift.
     */
    private HerbQueryPredications herbQueryPredications;

    private ToolHerbEntryActivity mParentActivity;

    private Button mSubmitBtn;

    private GridView mXingContainer;

    /**
     * The nature item chosen now, or null when none is chosen; nature allows at most one choice at
     * a time.
     */
    private View mCurrentXingView;

    private GridView mWeiContainer;

    private View mCurrentWeiView;

    /**
     * Efficacy needs no current-view field because each item toggles on its own selected state.
     */
    private GridView mGongXiaoContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_herb_entry_sift, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        // onAttach runs before onCreateView, so the activity is normally set here; if it is still
        // null, the predicates stay null until doProcessTag fetches them again.
        if (mParentActivity != null) {
            herbQueryPredications = mParentActivity.getHerbQueryPredications();
        }

        mSubmitBtn = (Button) view.findViewById(R.id.submit);
        mSubmitBtn.setOnClickListener(this);

        initXing(view);
        initWei(view);
        initGongXiao(view);
    }

    private void initXing(View view) {
        mXingContainer = (GridView) view.findViewById(R.id.xing_data);
        mXingContainer.setAdapter(new HerbEntrySiftAdapter(XINGS));
        mXingContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position and id are not used; the clicked view's tag carries both the label
                // and the view to highlight.
                if (view != null) {
                    doProcessTag(XING, view);
                }
            }
        });
    }

    private void initWei(View view) {
        mWeiContainer = (GridView) view.findViewById(R.id.wei_data);
        mWeiContainer.setAdapter(new HerbEntrySiftAdapter(WEIS));
        mWeiContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    doProcessTag(WEI, view);
                }
            }
        });
    }

    private void initGongXiao(View view) {
        mGongXiaoContainer = (GridView) view.findViewById(R.id.gongxiao_data);
        mGongXiaoContainer.setAdapter(new HerbEntrySiftAdapter(GONGXIAOS));
        mGongXiaoContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    doProcessTag(GONGXIAO, view);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mParentActivity = (ToolHerbEntryActivity) activity;
        super.onAttach(activity);
    }

    /**
     * The tag pair holds the label string first and the highlighted view second; without a tag or
     * an attached activity the click is ignored.
     */
    private void doProcessTag(int type, View view) {
        //noinspection unchecked
        Pair<String, View> tagPair = (Pair<String, View>) view.getTag();
        if (tagPair != null && mParentActivity != null) {

            if (herbQueryPredications == null) {
                herbQueryPredications = mParentActivity.getHerbQueryPredications();
            }

            switch (type) {
                case XING:
                    // Any previous nature choice is cleared first. For example, clicking 寒 and
                    // then 热 removes 寒 and selects 热; clicking 热 again removes it and leaves
                    // nothing chosen.
                    if (mCurrentXingView != null) {
                        //noinspection unchecked
                        Pair<String, View> currentTagPair = (Pair<String, View>) mCurrentXingView.getTag();
                        if (currentTagPair != null) {
                            currentTagPair.second.setSelected(false);
                            herbQueryPredications.removeNature(currentTagPair.first);
                        }
                    }

                    // When the same view is clicked twice, the tracker is cleared and nothing is
                    // re-added, so a second click turns the choice off.
                    if (mCurrentXingView != view) {
                        mCurrentXingView = view;
                        tagPair.second.setSelected(true);
                        herbQueryPredications.addNature(tagPair.first);
                    } else {
                        mCurrentXingView = null;
                    }
                    break;
                case WEI:
                    // Taste follows the same single-choice rules as nature, using the taste add
                    // and remove calls.
                    if (mCurrentWeiView != null) {
                        //noinspection unchecked
                        Pair<String, View> currentTagPair = (Pair<String, View>) mCurrentWeiView.getTag();
                        if (currentTagPair != null) {
                            currentTagPair.second.setSelected(false);
                            herbQueryPredications.removeTaste(currentTagPair.first);
                        }
                    }

                    if (mCurrentWeiView != view) {
                        mCurrentWeiView = view;
                        tagPair.second.setSelected(true);
                        herbQueryPredications.addTaste(tagPair.first);
                    } else {
                        mCurrentWeiView = null;
                    }
                    break;
                case GONGXIAO:
                    // The view's current highlight decides the action: an unselected item is added
                    // and a selected one is removed.
                    if (!tagPair.second.isSelected()) {
                        herbQueryPredications.addTag(tagPair.first);
                    } else {
                        herbQueryPredications.removeTag(tagPair.first);
                    }
                    // The flip comes after the add or remove, so the highlight and the predicate
                    // stay in step.
                    tagPair.second.setSelected(!tagPair.second.isSelected());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mParentActivity != null) {
            // Only the submit button is registered with this listener; the check ignores other
            // views passed in.
            if (v == mSubmitBtn) {
                mParentActivity.siftHerbShow();
            }
        }
    }

    public void doRefreshSift() {
        // The non-short-circuit & still tests all three, with the same result as &&. All three are
        // set in init, so this is false only before the view exists.
        if ((mXingContainer != null) &
                (mWeiContainer != null) &
                (mGongXiaoContainer != null)) {
            if (mCurrentXingView != null) {
                //noinspection unchecked
                Pair<String, View> currentTagPair = (Pair<String, View>) mCurrentXingView.getTag();
                if (currentTagPair != null) {
                    currentTagPair.second.setSelected(false);
                }
                // Clearing the tracker means the next nature click starts with nothing to
                // deselect.
                mCurrentXingView = null;
            }

            if (mCurrentWeiView != null) {
                //noinspection unchecked
                Pair<String, View> currentTagPair = (Pair<String, View>) mCurrentWeiView.getTag();
                if (currentTagPair != null) {
                    currentTagPair.second.setSelected(false);
                }
                mCurrentWeiView = null;
            }

            // getChildCount counts only the item views the grid has laid out, so this loop clears
            // highlights on those views alone.
            int len = mGongXiaoContainer.getChildCount();
            for (int i = 0; i < len; i++) {
                View child = mGongXiaoContainer.getChildAt(i);
                if (child != null) {
                    //noinspection unchecked
                    Pair<String, View> currentTagPair = (Pair<String, View>) child.getTag();
                    if (currentTagPair != null) {
                        currentTagPair.second.setSelected(false);
                    }
                }
            }
        }
    }
}
