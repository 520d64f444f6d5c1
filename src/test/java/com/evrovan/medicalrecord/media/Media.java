package com.evrovan.medicalrecord.media;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.service.MediaPlayService;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the audio and video tests share: the tools tab as the app starts, its tiles, lists and
 * texts, and the services the app starts or binds, run here as the system would run them.
 */
class Media {

    static final String AUDIO = "http://tcm.example/media/audio/";

    private static final Map<Class<?>, ServiceController<? extends Service>> services =
            new LinkedHashMap<Class<?>, ServiceController<? extends Service>>();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app from its launcher, on the tools tab. */
    static Activity toolsTab() throws Exception {
        Stub.server();
        Activity entry = Screens.launch();
        entry.findViewById(R.id.tab_tool).performClick();
        Stub.waitFor(() -> true);
        return entry;
    }

    /** Taps a tile of the tools grid (6: 有声讲堂, 7: 经典视频) and opens the screen it starts. */
    static Activity tile(int type) throws Exception {
        Activity entry = toolsTab();
        GridView grid = (GridView) entry.findViewById(R.id.tools_grid);
        grid.performItemClick(null, type, type);
        return Screens.next(entry);
    }

    /** Lets the main looper's clock run on, for the screens' delayed steps. */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Waits for a list to hold n rows (header included). */
    static ListView rows(Activity activity, int id, int n) throws Exception {
        Stub.waitFor(() -> list(activity, id) != null && list(activity, id).getAdapter() != null
                && list(activity, id).getAdapter().getCount() == n);
        return list(activity, id);
    }

    /** The view a list shows for a position, laid out as on screen. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Runs the main looper for a while of real time, for checks that nothing more comes. */
    static void settle(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        Stub.waitFor(() -> System.currentTimeMillis() > end);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a tag of a tag bar (0 is 全部). */
    static void tag(Activity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.tags_container)).getChildAt(index).performClick();
    }

    /** Taps a screen's share button and shares to WeChat from the dialog. */
    static void share(Activity activity) throws Exception {
        activity.findViewById(R.id.share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.weixin_icon).performClick();
        Stub.waitFor(() -> true);
    }

    /** What the share service was last handed, as it logs it. */
    static String lastShare() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    /** Registers the media player service for binding, created as a first bind would create it. */
    static MediaPlayService player() {
        ServiceController<MediaPlayService> controller = Robolectric.buildService(MediaPlayService.class).create();
        services.put(MediaPlayService.class, controller);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MediaPlayService.class), controller.get().onBind(null));
        return controller.get();
    }

    /** What the player needs to know of a source to play it: its length. */
    static void playable(String source, int seconds) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
    }

    /** A device with its storage mounted and room to spare. */
    static void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** Delivers every service start the app asked for, creating the service on its first start. */
    @SuppressWarnings("unchecked")
    static void runStartedServices() throws Exception {
        Intent intent;
        int startId = 0;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type).create();
                services.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Ends the services a test ran, so none of them goes on into the next test. */
    static void stopServices() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }
}
