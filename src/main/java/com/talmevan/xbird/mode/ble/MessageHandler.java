/*
 * Turns frames received from the headset into app events. handleFrame parses a point frame through
 * FrameProtocol, stores the point in beans with its label in keys at the same index, and passes
 * the point to the listener. setBeans also writes both lists, and the two stay aligned index by
 * index. The other handlers extract a reply frame's payload and send it as a broadcast limited to
 * this app's package, with the action and extra key set by each handler.
 */
package com.talmevan.xbird.mode.ble;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talmevan.xbird.mode.bean.MapPoint;

import java.util.ArrayList;

public class MessageHandler {

    private Context context;
    /**
     * Index i of beans pairs with index i of keys; handleFrame and setBeans both keep that pairing
     * when they write.
     */
    private ArrayList<MapPoint> beans = new ArrayList<>();
    private ArrayList<String> keys = new ArrayList<>();
    private ItemListener listener;

    public interface ItemListener {
        void onBeanReceived(MapPoint point);
    }

    public MessageHandler(Context context) {
        this.context = context;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    // 解析耳机点位数据
    public void handleFrame(byte[] data) {
        // A null result, from a partial or too-short frame, means nothing is stored or reported.
        String[] frame = FrameProtocol.parseFrame(data);
        if (frame != null) {
            // The label comes from the first field, and latitude and longitude from the second and
            // third; a field that is not a number makes parseDouble throw.
            MapPoint bean = new MapPoint(Double.parseDouble(frame[1]), Double.parseDouble(frame[2]), frame[0]);
            if (keys != null) {
                // A new label is appended; a known one has its stored point replaced in place by
                // the new point, marked highlighted, given that index and keeping its name.
                if (!keys.contains(bean.getLabel())) {
                    keys.add(bean.getLabel());
                    beans.add(bean);
                } else {
                    for (int i = 0; i < keys.size(); i++) {
                        if (keys.get(i).equals(bean.getLabel())) {
                            bean.setHighlighted(true);
                            bean.setIndex(i);
                            bean.setName(beans.get(i).getName());
                            beans.set(i, bean);
                        }
                    }
                }
                // The listener gets the point on both paths; only a repeated label carries the
                // highlighted flag, the index and the earlier name.
                if (listener != null) {
                    listener.onBeanReceived(bean);
                }
            }
        }
    }

    /**
     * Replaces the list, rebuilds the labels from it and replays every point to the listener.
     */
    public void setBeans(ArrayList<MapPoint> beans) {
        // The given list itself is stored, so later handleFrame calls change the caller's list,
        // and getBeans returns that same list.
        this.beans = beans;
        keys.clear();
        for (MapPoint bean : beans) {
            keys.add(bean.getLabel());
            if (listener != null) {
                listener.onBeanReceived(bean);
            }
        }
    }

    public ArrayList<MapPoint> getBeans() {
        return beans;
    }

    public void sendSosBroadcast(byte[] data) {
        String label = FrameProtocol.extractPayload(data);
        Bundle bundle = new Bundle();
        // The payload is null when the frame has ten characters or fewer, and it is put into the
        // bundle unchanged.
        bundle.putString("sos", label);
        sendBroadcast("sos", bundle);
    }

    public void handleFirmwareUpgrade(byte[] data) {
        String state = FrameProtocol.extractPayload(data);
        // The payload must be an integer; only values below 3 send the broadcast, e.g. "2" does
        // and "3" does not, and the bundle is empty.
        if (Integer.parseInt(state) < 3) {
            sendBroadcast("firmware_upgrade", new Bundle());
        }
    }

    public void handleHandsFreeMode(byte[] data) {
        String handsFreeMode = FrameProtocol.extractPayload(data);
        Bundle bundle = new Bundle();
        bundle.putString("mode", handsFreeMode);
        sendBroadcast("hands_free_mode", bundle);
    }

    public void handleBusyChannelLockOut(byte[] data) {
        String classicmode = FrameProtocol.extractPayload(data);
        Bundle bundle = new Bundle();
        bundle.putString("mode", classicmode);
        sendBroadcast("busy_channel_lock_out", bundle);
    }

    public void handleChannelSetting(byte[] data) {
        String classicmode = FrameProtocol.extractPayload(data);
        Bundle bundle = new Bundle();
        bundle.putString("mode", classicmode);
        sendBroadcast("channel_settting", bundle);
    }

    public void handleToneCode(byte[] data) {
        String classicmode = FrameProtocol.extractPayload(data);
        Bundle bundle = new Bundle();
        bundle.putString("mode", classicmode);
        sendBroadcast("tone_code", bundle);
    }

    public void handleReceiveTeam(byte[] data){
        String classicmode = FrameProtocol.extractPayload(data);
        Bundle bundle = new Bundle();
        bundle.putString("receive", classicmode);
        sendBroadcast("receive_team", bundle);
    }

    public void handleDevicePwRequest(byte[] data){
        // The payload is parsed to an int and sent under "pw" as an int rather than as text.
        int pw = Integer.valueOf(FrameProtocol.extractPayload(data));
        Bundle bundle = new Bundle();
        bundle.putInt("pw", pw);
        sendBroadcast("device_pw_requestcode", bundle);
    }
    public void handleAutoAnswer(byte[] data) {
        String autoAnswer = FrameProtocol.extractPayload(data);
        Bundle bundle = new Bundle();
        bundle.putString("autoAnswer", autoAnswer);
        sendBroadcast("receive_headset_auto_answer", bundle);
    }
    public void handleHeadsetLanguage(byte[] data) {
        String language = FrameProtocol.extractPayload(data);
        Bundle bundle = new Bundle();
        bundle.putString("language", language);
        sendBroadcast("receive_headset_language", bundle);
    }


    private void sendBroadcast(String action, Bundle bundle) {
        Intent intent = new Intent(action);
        // Setting the package keeps the broadcast to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }
}
