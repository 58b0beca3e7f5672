/*
 * Receives Firebase Cloud Messaging callbacks and handles them only in the app's main process. An
 * incoming message is dropped when the stored notification switch is off; otherwise its id, type,
 * collapse key, sender, recipient, sent time, TTL and data map are written to the debug log. A
 * refreshed token is logged and then passed to SDKHelper4Adjust.
 */
package video.downloaderbrowser.app.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.CopyOnWriteArrayList;

import me.vd.lib.log.glog.GLog;

import video.downloaderbrowser.app.attribute.SDKHelper4Adjust;
import video.downloaderbrowser.app.attribute.SPUtils;
import video.downloaderbrowser.app.businessmodule.AppUtils;

/**
 * 处理推送消息
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Static, so every instance of the service shares this one list; a CopyOnWriteArrayList
     * iterates over a snapshot, so the loop below cannot throw ConcurrentModificationException if
     * another thread changes the list meanwhile.
     */
    private static final CopyOnWriteArrayList<Object> pendingMessages = new CopyOnWriteArrayList<>();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        GLog.d("push onMessageReceived~~~");
        // Other processes of the app can also get this callback; returning here limits message
        // handling to the main process.
        if (!AppUtils.Companion.isMainProcess(getApplicationContext())) {
            return;
        }
        // The default is true, so the switch counts as on until it has been stored as false; a
        // null result skips the check and the message goes on.
        Object obj = SPUtils.get("NOTIFICATION_SWITCH_BTN", true);
        if (obj != null) {
            boolean enablePush = (boolean) obj;
            //是否开启通知
            if (!enablePush) {
                GLog.d("push notification is closed!!!");
                return;
            }
        }

        String messageId = remoteMessage.getMessageId();
        GLog.dTag("push MyFcmListenerService", messageId);

        GLog.dTag("push MyFcmListenerService", remoteMessage.getMessageType());
        GLog.dTag("push MyFcmListenerService", remoteMessage.getCollapseKey());
        GLog.dTag("push MyFcmListenerService", remoteMessage.getFrom());
        GLog.dTag("push MyFcmListenerService", remoteMessage.getTo());

        GLog.dTag("push MyFcmListenerService", remoteMessage.getSentTime() + "");
        GLog.dTag("push MyFcmListenerService", remoteMessage.getTtl() + "");

        GLog.dTag("push MyFcmListenerService", remoteMessage.getData().toString());

        for (Object pendingMessage : pendingMessages) {
        }
    }

    @Override
    public void onNewToken(String token) {
        // Uses the same main-process guard as onMessageReceived, so only the main process logs the
        // token and hands it on.
        if (!AppUtils.Companion.isMainProcess(getApplicationContext())) {
            return;
        }
        super.onNewToken(token);
        GLog.i("push token=" + token);
        SDKHelper4Adjust.INSTANCE.onGetFireBasePushToken(token);
    }
}
