/*
 * Pauses audio when a call starts: on an outgoing-call broadcast, or any other broadcast while the
 * phone is ringing or off-hook, it sends MediaPlayService a start command flagged
 * FROM_PHONE_CALLING, which pauses the player. An idle call state does nothing, so playback is not
 * resumed after a call.
 */
package com.evrovan.medicalrecord.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.service.MediaPlayService;

public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                pausePlay();
            } else {
                // Any action other than an outgoing call is handled by reading the current call
                // state from TelephonyManager, not from the intent's extras.
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:

                        pausePlay();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:

                        pausePlay();
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        break;
                }
            }
        }
    }

    private void pausePlay () {
        Intent intent = new Intent(MedicalRecordApplication.getInstance(), MediaPlayService.class);
        // MediaPlayService pauses on this flag only when its player exists; a start command
        // without the flag leaves playback untouched.
        intent.putExtra(MediaPlayService.MEDIA_SERVICE_TYPE, MediaPlayService.FROM_PHONE_CALLING);
        MedicalRecordApplication.getInstance().startService(intent);
    }
}
