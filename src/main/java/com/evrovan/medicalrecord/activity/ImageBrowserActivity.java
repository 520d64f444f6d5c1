/*
 * Keeps imageUrls as the one source for both the pager and the counter: the adapter reads the list
 * directly, and after a delete removes an entry, notifyDataSetChanged makes the pager call
 * getItemPosition for each live page, which finds its url through the view's tag. Page changes and
 * deletes both refresh the "n/total" label through showIndex. Each page is a NetWorkImageView that
 * shows a placeholder drawable until its url is set to load, and whose cancel is called when the
 * pager discards it.
 */
package com.evrovan.medicalrecord.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.message.ImageDeleteEvent;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.evrovan.medicinelib.common.CommonActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a record's images one page each, starting at "current_index", with the position as
 * "n/total". Delete removes the shown image and posts ImageDeleteEvent(url, request_code), so the
 * record screen drops it from the area the images came from; after the last image the screen
 * closes.
 * Extras: image_urls (ArrayList of String), request_code, current_index; uid and id name the
 * record.
 */
public class ImageBrowserActivity extends CommonActivity implements View.OnClickListener {

    public static final String IMAGE_URLS = "image_urls";
    public static final String REQUEST_CODE = "request_code";
    public static final String CURRENT_INDEX = "current_index";

    private ArrayList<String> imageUrls;
    private int requestCode;

    private View mBack;
    private View mDelete;
    private TextView mIndex;
    private ViewPager mViewPager;
    private ImagePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser);
        imageUrls = getIntent().getStringArrayListExtra(IMAGE_URLS);
        // A missing extra becomes an empty list, so the adapter and showIndex never see null; the
        // screen then has no pages and an empty label.
        if (imageUrls == null) {
            imageUrls = new ArrayList<String>();
        }
        // requestCode defaults to 0 and is only echoed back in ImageDeleteEvent.
        requestCode = getIntent().getIntExtra(REQUEST_CODE, 0);
        int currentIndex = getIntent().getIntExtra(CURRENT_INDEX, 0);

        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mDelete = findViewById(R.id.delete);
        mDelete.setOnClickListener(this);
        mIndex = (TextView) findViewById(R.id.index);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new ImagePagerAdapter();
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });
        // An out-of-range index is ignored and the pager stays on page 0. Example: index 5 with 3
        // urls opens on "1/3". No animation, so the first page drawn is the chosen one.
        if (currentIndex >= 0 && currentIndex < imageUrls.size()) {
            mViewPager.setCurrentItem(currentIndex, false);
        }
        // Needed because staying on page 0 fires no onPageSelected, so the label would stay blank.
        showIndex();
    }

    private void showIndex() {
        if (imageUrls.size() > 0) {
            // Example: current item 1 with 3 urls reads "2/3".
            mIndex.setText((mViewPager.getCurrentItem() + 1) + "/" + imageUrls.size());
        } else {
            mIndex.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            HashMap<String, String> keys = new HashMap<String, String>();
            keys.put("page", "ImageBrowserActivity");
            MobClickAgentUtil.onEvent(this, "back", keys);
            finish();
        } else if (v == mDelete) {
            int position = mViewPager.getCurrentItem();
            // Guards the empty list, where getCurrentItem is still 0 but nothing can be removed.
            if (position < imageUrls.size()) {
                String url = imageUrls.remove(position);
                EventBus.getDefault().post(new ImageDeleteEvent(url, requestCode));
                // Deleting the last image leaves nothing to show, so the screen closes instead of
                // showing an empty pager.
                if (imageUrls.size() == 0) {
                    finish();
                } else {
                    // The current item stays at the same index, so the next image slides into it.
                    // Example: deleting page 2 of 3 leaves the view on what was page 3, now
                    // labelled "2/2".
                    adapter.notifyDataSetChanged();
                    showIndex();
                }
            }
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NetWorkImageView imageView = new NetWorkImageView(ImageBrowserActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The placeholder stays until the url's image replaces it.
            imageView.setImageResource(R.drawable.rest);
            imageView.setUrl(imageUrls.get(position));
            // The url says which image the page shows, so a page whose image was deleted is found.
            imageView.setTag(imageUrls.get(position));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            NetWorkImageView imageView = (NetWorkImageView) object;
            // The page's cancel runs before its view leaves the container.
            imageView.cancel();
            container.removeView(imageView);
        }

        @Override
        public int getItemPosition(Object object) {
            // A page moves to where its image now is, and is dropped when its image was deleted.
            String url = (String) ((View) object).getTag();
            // indexOf finds the first match, so equal urls map to the earlier index. Example:
            // after removing "a" from [a, b, c], the page tagged "c" moves to 1 and the page
            // tagged "a" gets POSITION_NONE.
            int index = imageUrls.indexOf(url);
            return index < 0 ? POSITION_NONE : index;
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
