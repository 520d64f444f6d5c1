/*
 * Shows one audio album: a header with the album's name, count, images and summary above a list of
 * its audio entries, with back, share and download-all actions. After a short delay, init builds
 * the views and loadData starts the local AudioDownloadDao queries. Unless the host activity
 * reports the album as local, loadData also starts a network request, and parseAlbumResponse turns
 * its reply into a profile event and an entry-list event. Results reach the UI through EventBus
 * main-thread handlers: the first profile to arrive fills the header and share dialog, and local
 * and network entries are merged once both have arrived.
 */
package com.evrovan.medicalrecord.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.ToolAudioDetailActivity;
import com.evrovan.medicalrecord.activity.ToolAudioEntryActivity;
import com.evrovan.medicalrecord.adapter.AudioAlbumAdapter;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.audiodownload.AudioDownloadCallback;
import com.evrovan.medicalrecord.audiodownload.AudioDownloadDao;
import com.evrovan.medicalrecord.audiodownload.AudioDownloadEvent;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.callback.NetWorkImgBluredCallbackImpl;
import com.evrovan.medicalrecord.callback.ShareCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dialog.ShareDialog;
import com.evrovan.medicalrecord.manager.DataManager;
import com.evrovan.medicalrecord.message.AudioAlbumLoadDataEvent;
import com.evrovan.medicalrecord.message.AudioAlbumProfileEvent;
import com.evrovan.medicalrecord.message.AudioAlbumQueryDataEvent;
import com.evrovan.medicalrecord.message.LocalAlbumQueryEvent;
import com.evrovan.medicalrecord.message.LocalAlbumStorageEvent;
import com.evrovan.medicalrecord.model.AudioAlbumProfile;
import com.evrovan.medicalrecord.model.AudioEntryItem;
import com.evrovan.medicalrecord.service.DownloadService;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AudioAlbumFragment extends Fragment implements View.OnClickListener, AudioDownloadCallback, ShareCallback, ResponseCallBack {
    private static final String SOGOU_CLOUD_PREFIX1 = "http://img01.imagecloud.example/v2/thumb/resize/zi/on/w/100/h/100/t/2/crop/xy/center/w/100/h/100?appid=APP_ID&url=";
    private static final String SOGOU_CLOUD_PREFIX2 = "http://img02.imagecloud.example/v2/thumb/resize/zi/on/w/100/h/100/t/2/crop/xy/center/w/100/h/100?appid=APP_ID&url=";

    /**
     * Set true by init and cleared after the first accepted network entry, so only the first entry
     * of the first parsed response gets the first-item mark.
     */
    private boolean isFirst;
    private AudioAlbumProfile profile;
    /**
     * Guards onPostAlbumFinished so that only the first non-null profile is used. The local one
     * and the network one can both arrive, and whichever comes first wins.
     */
    private boolean isAlbumFinished;
    /**
     * Entries shown by the adapter, in list order, so entry i sits at ListView position i + 1
     * behind the header.
     */
    private ArrayList<AudioEntryItem> items;
    private View mContainer;
    private AudioAlbumAdapter adapter;
    private View mTop;
    private ListView mAudioList;
    private View mBack;
    private View mShare;
    private View mDownload;
    private NetWorkImageView mBackImg;
    private NetWorkImageView mForeImg;
    private TextView mAlbumTitle;
    private TextView mAlbumNum;
    private TextView mAlbumSummary;
    private TextView mAlbumItemNum;
    /**
     * queryFinished is set by the local-entries handler and loadFinished by the network-entries
     * handler. onMerge waits for both, so whichever arrives second triggers the merge.
     */
    private boolean queryFinished;
    private boolean loadFinished;
    /**
     * Entries from the local query, kept so that onMerge can copy their state onto network entries
     * with the same id.
     */
    private ArrayList<AudioEntryItem> localItems;
    private ToolAudioEntryActivity parentActivity;

    private ShareDialog dialog;

    /**
     * Runs the delayed init on the thread that created the fragment; onDestroy clears it so a
     * pending init never runs after destruction.
     */
    private Handler handler = new Handler();

    private AsyncNetWorkTask task;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here rather than in init, so events can be delivered before the
        // delayed init has created the list and adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed init in case the fragment is destroyed within its delay.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ToolAudioEntryActivity; any other activity makes this cast throw
        // ClassCastException.
        parentActivity = (ToolAudioEntryActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContainer = inflater.inflate(R.layout.fragment_audio_album, container, false);

        // init is posted 180 ms after the view is returned instead of running inline, so the view
        // setup and the data requests happen after onCreateView completes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init(mContainer);
            }
        }, 180);
        return mContainer;
    }

    private void init(View mContainer) {
        // With no album id, nothing is built or requested and the list stays without an adapter.
        // The flags are reset before loading so that a new load starts with no profile accepted
        // and neither entry source done.
        if (parentActivity.getAlbumId() != null) {
            isAlbumFinished = false;
            isFirst = true;
            queryFinished = false;
            loadFinished = false;

            initTop();
            initAudioList();
            initShareDialog();
            loadData();
        }
    }

    private void loadData() {

        if (parentActivity.getAlbumId() != null) {

            queryAlbum();
            queryAudios();

            // For a local album no network request is made, so loadFinished stays false and
            // onMerge never runs; the local-entries handler shows the local list directly instead.
            if (!parentActivity.isFromLocal()) {
                task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), AppUtil.getTcmUrl("zyb_audio_album_detail", "&id=" + parentActivity.getAlbumId()));
                task.execute();
            }
        }
    }

    private void queryAlbum() {
        AudioDownloadDao audioDao = new AudioDownloadDao();
        audioDao.asyncQueryAlbumById(parentActivity.getAlbumId(), AppConfig.UID);
    }

    private void queryAudios() {
        new AudioDownloadDao().asyncQueryByAlbumId(parentActivity.getAlbumId(), AppConfig.UID);
    }

    private void initTop() {
        mAudioList = (ListView) mContainer.findViewById(R.id.audio_list);

        // The header is inflated against the list without being attached, then added as the list's
        // header view at the end, which shifts every entry one position down.
        mTop = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.album_header_view, mAudioList, false);

        mBack = mTop.findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mBackImg = (NetWorkImageView) mTop.findViewById(R.id.background_img);
        // Only the background image gets this callback; the foreground uses the same profile image
        // without it.
        mBackImg.setCallback(NetWorkImgBluredCallbackImpl.getInstance());

        mForeImg = (NetWorkImageView) mTop.findViewById(R.id.foreground_img);

        mAlbumTitle = (TextView) mTop.findViewById(R.id.album_title);
        mAlbumNum = (TextView) mTop.findViewById(R.id.album_num);

        mAlbumSummary = (TextView) mTop.findViewById(R.id.album_book_summary);
        mAlbumItemNum = (TextView) mTop.findViewById(R.id.profile_num);
        mDownload = mTop.findViewById(R.id.download_all);
        mDownload.setOnClickListener(this);
        mShare = mTop.findViewById(R.id.share);
        mShare.setOnClickListener(this);

        mAudioList.addHeaderView(mTop);
    }

    private void fillTop(AudioAlbumProfile profile) {
        mAlbumTitle.setText(profile.getName());
        // The same count text fills both the album-count label and the header's item-count label.
        mAlbumNum.setText("共有" + profile.getTotalNum() + "首音频");
        mAlbumItemNum.setText("共有" + profile.getTotalNum() + "首音频");
        // Both images come from the profile's single image URL, built with a different prefix for
        // each view.
        mBackImg.setUrl(AppUtil.getSogouCloudImg(SOGOU_CLOUD_PREFIX1, profile.getImgUrl()));
        mForeImg.setUrl(AppUtil.getSogouCloudImg(SOGOU_CLOUD_PREFIX2, profile.getImgUrl()));
        mAlbumSummary.setText(profile.getSummary());
    }

    private void initAudioList() {
        items = new ArrayList<>();
        adapter = new AudioAlbumAdapter(items, this);
        mAudioList.setAdapter(adapter);
        mAudioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int act;
                // position 0 is the header view
                if (position != 0 && (act = (position - 1)) < items.size() && items.get(act).getDataType() == AudioEntryItem.NORMALTYPE) {
                    Intent intent = new Intent(parentActivity, ToolAudioDetailActivity.class);
                    intent.putExtra("detail_id", items.get(act).getId());
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void downloadAudioCallback(AudioEntryItem entryItem) {
        if (entryItem != null)
            downloadAudio(entryItem);
    }

    @Override
    public void downloadAlbumCallback() {
        // Does nothing until a profile has been accepted. Saving the album here does not download
        // its entries; that is done per entry in the LocalAlbumStorageEvent handler.
        if (profile != null) {
            AudioDownloadDao audioDao = new AudioDownloadDao();
            audioDao.asyncSaveAlbum(profile, AppConfig.UID);
        }
    }

    private void downloadAudio(AudioEntryItem entryItem) {
        Intent service = new Intent(MedicalRecordApplication.getInstance(), DownloadService.class);
        // The service gets type byte 1 and the entry under "data"; putExtra with an AudioEntryItem
        // compiles only because it is Parcelable or Serializable.
        service.putExtra("type", (byte) 1);
        service.putExtra("data", entryItem);
        MedicalRecordApplication.getInstance().startService(service);
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            // Closes the share dialog before leaving so it is not left showing over the departed
            // view.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            parentActivity.back();
        } else if (v == mShare) {
            MobClickAgentUtil.onEvent(parentActivity, "audio_album_share");
            // The dialog exists only after init has run with an album id, so share taps before
            // that do nothing.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } else if (v == mDownload) {
            MobClickAgentUtil.onEvent(parentActivity, "audio_album_download");
            downloadAlbumCallback();
        }
    }

    /**
     * Expects a JsonObject whose "code" is "ok", holding a "content" object with "album_audios"
     * and "album_info". Any other shape posts nothing. The local profile variable shadows the
     * field; the field is set only later, in onPostAlbumFinished.
     */
    private void parseAlbumResponse(Object data) {
        JsonArray audios;
        AudioAlbumProfile profile;
        String id;
        String className;
        int albumPos;
        String dataUrl;
        String title;
        String imgUrl;
        int duration;
        int playNum;
        String albumId;
        AudioEntryItem item;
        JsonObject audioObj;
        ArrayList<AudioEntryItem> entryItems;

        if (data != null) {
            JsonObject dataObj = (JsonObject) data;
            String code = DefaultGsonUtil.getAsString(dataObj, "code", null);


            if ("ok".equals(code)) {
                dataObj = DefaultGsonUtil.getAsJsonObject(dataObj, "content", null);

                if (dataObj != null) {
                    audios = DefaultGsonUtil.getAsJsonArray(dataObj, "album_audios", null);

                    dataObj = DefaultGsonUtil.getAsJsonObject(dataObj, "album_info", null);
                    if (dataObj != null) {
                        String albumSummary = DefaultGsonUtil.getAsString(dataObj, "summary", "");
                        String albumId0 = DefaultGsonUtil.getAsString(dataObj, "id", null);
                        String favouId = DefaultGsonUtil.getAsString(dataObj, "favou_id", null);
                        int totalAudioNum = DefaultGsonUtil.getAsInt(dataObj, "total_audio_num", 0);
                        String name = DefaultGsonUtil.getAsString(dataObj, "name", "");
                        String img = DefaultGsonUtil.getAsString(dataObj, "img", "");
                        String className0 = DefaultGsonUtil.getAsString(dataObj, "class_name", null);

                        // A profile event is posted only when id, favou_id and class_name are
                        // present and the total count is above zero; otherwise the header waits
                        // for the local profile.
                        if (albumId0 != null && favouId != null && className0 != null && totalAudioNum > 0) {
                            profile = new AudioAlbumProfile(albumId0, name, albumSummary, img, totalAudioNum, favouId, className0);
                            EventBus.getDefault().post(new AudioAlbumProfileEvent(profile));
                        }

                        // The entry list is read only inside the album_info check, so a reply
                        // without album_info posts no entry event even if it has audios. An empty
                        // array still posts an empty list, which sets loadFinished.
                        if (audios != null) {
                            entryItems = new ArrayList<>();
                            for (JsonElement audio : audios) {
                                audioObj = audio.getAsJsonObject();
                                id = DefaultGsonUtil.getAsString(audioObj, "id", null);
                                title = DefaultGsonUtil.getAsString(audioObj, "title", "");
                                imgUrl = DefaultGsonUtil.getAsString(audioObj, "img", "");
                                className = DefaultGsonUtil.getAsString(audioObj, "class_name", null);
                                albumPos = DefaultGsonUtil.getAsInt(audioObj, "album_pos", 0);
                                dataUrl = DefaultGsonUtil.getAsString(audioObj, "url", null);
                                duration = DefaultGsonUtil.getAsInt(audioObj, "duration", 0);
                                playNum = DefaultGsonUtil.getAsInt(audioObj, "playnum", 0);
                                albumId = DefaultGsonUtil.getAsString(audioObj, "album_id", null);

                                // Entries missing id, class name, url or album id, or with zero
                                // duration, are skipped without breaking the chain, because
                                // linking only looks at the last accepted entry.
                                if (id != null && className != null && dataUrl != null && duration > 0 && albumId != null) {
                                    item = new AudioEntryItem(id, title, imgUrl, playNum, duration, "", className, albumId, dataUrl, albumPos);
                                    if (isFirst) {
                                        item.setIsFirst(isFirst);
                                        isFirst = false;
                                    }
                                    // Links neighbours in both directions. With accepted entries
                                    // A, B and C, A's next id is B and B's last id is A, then B's
                                    // next id is C and C's last id is B.
                                    if (entryItems.size() > 0) {
                                        entryItems.get(entryItems.size() - 1).setNextId(item.getId());
                                        item.setLastId(entryItems.get(entryItems.size() - 1).getId());
                                    }
                                    entryItems.add(item);
                                }
                            }
                            // Posting instead of touching the views here lets the main-thread
                            // handler append the entries, since this method runs inside
                            // DataManager.execute.
                            EventBus.getDefault().post(new AudioAlbumLoadDataEvent(entryItems));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(final Object data, String url, int requestCode) {
        // Parsing is handed to DataManager rather than done in the callback. Its results come back
        // only as EventBus events handled on the main thread.
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                parseAlbumResponse(data);
            }
        });
    }

    @Override
    public void onFailure(Throwable t, String url, int requestCode) {
        // Only a toast is shown; the local results, if any, remain on screen.
        Toast.makeText(MedicalRecordApplication.getInstance(), R.string.network_useless, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void shareCallback(boolean isSuccess) {
        // The dialog stays open when sharing fails, so the user can try again.
        if (isSuccess) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    //初始化分享dialog的默认内容，加载到profile后再更新
    private void initShareDialog() {
        dialog = new ShareDialog(parentActivity, this);
        dialog.setContent(getResources().getString(R.string.sharecontent));

        dialog.setUrl(AppUtil.getHtmlUrl("/zhongyibang/yian/recommend", "&album_id=" + parentActivity.getAlbumId()));

        dialog.setTitle("");
        dialog.setImg("http://img02.imagecloud.example/app/a/APP_ID/share_icon.jpg");
    }

    private void updateShareDialog(AudioAlbumProfile profile) {
        if (null != dialog) {
            dialog.setTitle("大象中医：" + profile.getName());
            // A null or empty album image keeps the default share icon set in initShareDialog.
            if (profile.getImgUrl() != null && !("".equals(profile.getImgUrl()))) {
                dialog.setImg(profile.getImgUrl());
            }
        }
    }

    private void onPostAlbumFinished(AudioAlbumProfile event) {
        if (!isAlbumFinished && event != null) {
            isAlbumFinished = true;
            profile = event;
            fillTop(event);
            updateShareDialog(event);
        }
    }

    // Here called on MainThread
    public void onEventMainThread(AudioDownloadEvent event) {
        // Copies the changed entry's state onto the first normal-type entry with the same id, then
        // refreshes the list whether or not one matched.
        AudioEntryItem changedItem = (AudioEntryItem) event.getEntry();
        if (items != null && adapter != null) {
            for (AudioEntryItem item : items) {
                if (item.getDataType() == AudioEntryItem.NORMALTYPE && changedItem.getId().equals(item.getId())) {
                    item.updateItem(changedItem);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(LocalAlbumQueryEvent event) {
        if (event != null) {
            AudioAlbumProfile localProfile = event.getProfile();
            onPostAlbumFinished(localProfile);
        }
    }

    public void onEventMainThread(AudioAlbumQueryDataEvent event) {
        if (event != null) {
            // Marks the local query as done even when it returned null, although a null list skips
            // both display and merge.
            localItems = event.getDownloadEntries();
            queryFinished = true;
            if (localItems != null) {
                // For a local album the stored entries are the whole list, so the first one gets
                // the first-item mark here in place of parseAlbumResponse.
                if (parentActivity.isFromLocal()) {
                    if (localItems.size() > 0) {
                        localItems.get(0).setIsFirst(true);
                    }
                    items.addAll(localItems);
                    adapter.notifyDataSetChanged();
                } else {
                    onMerge();
                }
            }
        }
    }

    public void onEventMainThread(LocalAlbumStorageEvent event) {
        // Starts one DownloadService request for each normal-type entry currently listed, after
        // the album itself has been stored.
        if (event != null && items != null) {
            for (AudioEntryItem item : items) {
                if (item.getDataType() == AudioEntryItem.NORMALTYPE) {
                    downloadAudio(item);
                }
            }
        }
    }

    public void onEventMainThread(AudioAlbumLoadDataEvent event) {
        if (event != null) {
            if (event.getEntryItems() != null)
                items.addAll(event.getEntryItems());

            loadFinished = true;

            adapter.notifyDataSetChanged();
            onMerge();
        }
    }

    public void onEventMainThread(AudioAlbumProfileEvent event) {
        if (event != null) {
            AudioAlbumProfile loadedProfile = event.getProfile();
            onPostAlbumFinished(loadedProfile);
        }
    }

    private void onMerge() {
        // Runs only after both sources have reported. For each normal-type entry, every local
        // entry with an equal id has its state copied in, so a later duplicate overrides an
        // earlier one.
        if (queryFinished && loadFinished && localItems != null && items != null) {
            for (AudioEntryItem item : items) {
                if (item.getDataType() == AudioEntryItem.NORMALTYPE) {
                    for (AudioEntryItem localItem : localItems) {
                        if (localItem.getId().equals(item.getId())) {
                            item.updateItem(localItem);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
