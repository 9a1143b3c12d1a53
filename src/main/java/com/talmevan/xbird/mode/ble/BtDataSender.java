/*
 * Turns app actions into command frames for a BLE device and writes them to one GATT
 * characteristic through BleManager, and streams a firmware image to the device. Each public send
 * method checks its arguments, derives a short id from the device's Bluetooth address, builds a
 * frame with FrameProtocol and hands it to writePacket. writePacket posts the write to a Handler
 * and maps write success to StatusCallback.onStart and failure to onStop. Location and text
 * payloads that are too long are split, and the second part is written only from the success
 * callback of the first. The firmware upgrade is driven by onReply: an "ACK" starts UpgradeThread,
 * which reads an asset in 128-byte blocks, writes each as 20-byte packets plus a checksum packet,
 * and waits on its own monitor between writes until a success callback or a later reply resumes
 * it; upgradeThread and paused are shared between that thread and the callbacks.
 */
package com.talmevan.xbird.mode.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.location.Location;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;
import com.talmevan.xbird.app.util.CoordTransform;
import com.talmevan.xbird.app.util.Logger;
import com.talmevan.xbird.control.listener.StatusCallback;
import com.talmevan.xbird.control.service.SunnyService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

/**
 * Holds the BleManager used for every write and the upgrade state. It must be created on a thread
 * with a Looper, because the handler field uses the no-argument Handler constructor.
 */
public class BtDataSender {

    private static String TAG = "BtDataSend";
    /**
     * Used to open the firmware asset and to send the local progress broadcast.
     */
    private Context context;
    /**
     * writeDevice is given only service and characteristic UUIDs, so the BluetoothDevice passed to
     * each send method serves only to build the id in the payload.
     */
    private BleManager bleManager;
    /**
     * Payload of the commands built with it here: 0, 3, 4, 6, 7, 8, 9, 12, 13 and 14.
     */
    private static String REQUEST = "REQ";
    /**
     * Rounds a coordinate to seven fraction digits. sendLocation parses the text back to a double,
     * so trailing zeros are dropped: 39.9 formats as "39.9000000" and ends up as "39.9".
     */
    public static DecimalFormat COORD_FORMAT = new DecimalFormat("#0.0000000");

    public BtDataSender(Context context, BleManager bleManager) {
        this.context = context;
        this.bleManager = bleManager;
    }

    /**
     * Sends the last known position as id + latitude + "," + longitude. It returns early on a
     * missing device, address, characteristic or fix, and a null locationProvider sends nothing.
     * It reads the map's tile source from SunnyService, so the service and its map view must
     * exist.
     */
    public void sendLocation(BluetoothDevice bluetoothDevice, org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider locationProvider, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        // For an address "AA:BB:CC:DD:EE:FF", substring(12) is "EE:FF", and removing the colons
        // gives the id "EEFF". Every send method below derives its id the same way.
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        if (null != locationProvider) {
            Location location = locationProvider.getLastKnownLocation();
            if (null == location) return;
            double convert[] = null;
            // 瓦片源不同时, 需转换坐标
            if (SunnyService.getInstance().getMapView().getTileProvider().getTileSource() != TileSourceFactory.MAPNIK) {
                // convert[0] is read as the latitude and convert[1] as the longitude below.
                convert = CoordTransform.gcjToWgs84(location.getLatitude(), location.getLongitude());
            }
            String content = mac + String.valueOf(Double.parseDouble(COORD_FORMAT.format(convert == null ? location.getLatitude() : convert[0]))) + "," + String.valueOf(Double.parseDouble(COORD_FORMAT.format(convert == null ? location.getLongitude() : convert[1])));
            if (content.length() > 17) {
                //截取前17个, 余下的在发送成功后再发
                final String subData = content.substring(0, 17);
                final String endData = content.substring(17);
                Logger.errorWithTag(TAG, "subData:" + subData + "; endData:" + endData);
                // Example: "EEFF39.1234567,116.1234567" (26 chars) splits into
                // "EEFF39.1234567,11", framed by buildShortCommand, and "6.1234567", framed as
                // command 2 with no id. The cut may fall inside a number, as here.
                final byte[] sendByteData = FrameProtocol.buildShortCommand(subData);
                writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, new StatusCallback() {
                    @Override
                    public void onStart() {
                        // Runs in the write-success callback, so the tail goes out only after the
                        // head was written; after a failed head write the tail is dropped.
                        byte[] endByte = FrameProtocol.buildCommand(2, null, endData);
                        writePacket(uuid.toString(), characteristic.getUuid().toString(), endByte, null);
                    }

                    @Override
                    public void onStop() {

                    }
                });
            }
        }
    }

    /**
     * Bound to the Looper of the constructing thread. Every write goes through it, so
     * BleManager.writeDevice is called on that thread even for writes issued from UpgradeThread.
     */
    Handler handler = new Handler();

    /**
     * Queues one write and returns at once; the result arrives later through BleCharacterCallback.
     * callback may be null. Success calls callback.onStart and failure calls callback.onStop, so
     * in this class onStart means "written".
     */
    private void writePacket(final String serviceUuid, final String characteristicUuid, final byte[] data, final StatusCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bleManager.writeDevice(serviceUuid, characteristicUuid, data, new BleCharacterCallback() {
                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        if (callback != null) callback.onStart();
                        Logger.errorWithTag(TAG, "发送成功");
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        if (callback != null) callback.onStop();
                        Logger.errorWithTag(TAG, "exception:" + exception);
                    }
                });
            }
        });
    }

    /**
     * 指令零
     * 发送数据帧
     */
    public void requestMode(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        // Same guard as every sender: a null device, an empty address or a null characteristic
        // sends nothing. uuid is not checked, and a null uuid throws at uuid.toString().
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(0, mac, REQUEST);
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 发送第三个指令
     * 发送数据帧
     */
    public void sendCommand3(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(3, mac, REQUEST);
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 发送第三个指令, 带开关标志
     */
    public void sendCommand3Flag(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic, boolean brakeFlag) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(3, mac, null, brakeFlag);
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 发送第五个指令
     * 发送数据帧
     */
    public void sendCommand5(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        // Command 5 carries the fixed payload "6" rather than REQUEST.
        byte[] sendByteData = FrameProtocol.buildCommand(5, mac, "6");
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 处理升级过程中的回复
     */
    public void onReply(String reply, BluetoothDevice bluetoothDevice, final String serviceUuid, final String characteristicUuid) {
        // Switching on a null reply throws NullPointerException; a reply other than the three
        // below is ignored.
        switch (reply) {
            case "ACK":
                // paused is true while UpgradeThread waits after a write, so an ACK in that state
                // lets it go on. The same ACK with no thread does nothing.
                if (paused) {
                    if (upgradeThread != null) upgradeThread.resumeSending();
                    break;
                }
                // The first ACK outside an upgrade creates and starts the thread. Later ACKs while
                // it runs unpaused are ignored, so this method starts no second thread until an
                // END reply clears the field.
                if (upgradeThread == null) {
                    upgradeThread = new UpgradeThread(bluetoothDevice, serviceUuid, characteristicUuid);
                    upgradeThread.start();
                }
                break;
            case "ERR":
                // Marks the current block for resending and wakes the thread. It is ignored when
                // no upgrade runs or no block has been read yet.
                if (upgradeThread != null) upgradeThread.retry();
                break;
            case "END":
                // Clears the upgrade state so the next ACK starts a new upgrade from the first
                // block. Dropping the reference does not stop a thread that is still running.
                paused = false;
                upgradeThread = null;
                break;
        }
    }

    /**
     * Set by the first ACK and cleared by END. sendFirmware and the write callbacks reach the
     * running thread through this field.
     */
    UpgradeThread upgradeThread = null;

    /**
     * True from the moment UpgradeThread enters pause until resumeSending or an END reply. onReply
     * uses it to tell a resume ACK from a start ACK.
     */
    private boolean paused = false;

    /**
     * Sends the firmware asset block by block on its own thread so it can block between writes.
     * The writes themselves still run on the handler's thread.
     */
    class UpgradeThread extends Thread {
        BluetoothDevice device;
        String serviceUuid;
        String characteristicUuid;
        /**
         * The block being sent, kept so that a retry can resend it whole.
         */
        byte[] lastChunk = null;
        /**
         * Set by retry from callback threads and read and cleared by this thread, hence volatile.
         */
        volatile boolean resend;

        public UpgradeThread(BluetoothDevice bluetoothDevice, String serviceUuid, String characteristicUuid) {
            device = bluetoothDevice;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
        }

        @Override
        public void run() {
            if (null != device && !TextUtils.isEmpty(device.getAddress())) {
                InputStream inputstream = null;
                // Blocks are at most 128 bytes; the last one may be shorter.
                byte[] newBytes = new byte[128];
                try {
                    // An IOException from opening or reading the asset skips to the finally block,
                    // which still writes END.
                    inputstream = context.getAssets().open("3.hex",
                            AssetManager.ACCESS_STREAMING);

                    // Read once and used as the total in every progress broadcast.
                    int totleSize = inputstream.available();
                    Logger.errorWithTag("totleSize", "totleSize:" + totleSize);
                    int hasReadBytes = 0;
                    int readBytes = 0;
                    while ((readBytes = inputstream.read(newBytes)) != -1) {
                        hasReadBytes += readBytes;
                        // A copy of just the bytes this read returned, so a short last block
                        // carries no bytes left over from the block before.
                        lastChunk = Arrays.copyOf(newBytes, readBytes);
                        // Progress is broadcast before each block is sent. "progress" is the count
                        // of bytes read so far and "totleSize" the total, e.g. 256 and 1024 after
                        // the second of eight full blocks.
                        Intent intent = new Intent("upgrade_progress");
                        intent.putExtra("progress", hasReadBytes);
                        intent.putExtra("totleSize", totleSize);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        sendFirmware(lastChunk, serviceUuid, characteristicUuid);
                        // Waits for the device's ACK through onReply, or for a retry after a
                        // failed write.
                        pause();
                        // "ERR" or a failed write asks for the block again; it is resent here, on
                        // this thread, since sending pauses the thread that sends.
                        while (resend) {
                            // The flag is cleared before sending, so a new failure during this
                            // resend can set it again and repeat the loop.
                            resend = false;
                            sendFirmware(lastChunk, serviceUuid, characteristicUuid);
                            pause();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error("assets异常:" + e);
                } finally {
                    try {
                        // A 500 ms wait before the END marker. It is also taken after an I/O
                        // error, and an interrupt only shortens it.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Logger.error("结束:");
                    // END is written as plain bytes in the platform default charset, not as a
                    // FrameProtocol frame, and with no callback.
                    byte[] endByte = "END".getBytes();
                    writePacket(serviceUuid, characteristicUuid, endByte, null);
                    if (inputstream != null) {
                        try {
                            inputstream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Waits on the UpgradeThread monitor, the same one resumeSending locks. notify() is not
         * remembered, so resumeSending has an effect only once pause() has reached wait(); a
         * pending resend is, and skips the wait. An interrupt ends the wait and is only logged.
         */
        void pause() {
            try {
                synchronized (this) {
                    paused = true;
                    Logger.error("暂停");
                    if (!resend) wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Called from write callbacks, onReply and retry. It holds the monitor that pause waits on
         * and clears paused before waking the waiting upgrade thread.
         */
        synchronized void resumeSending() {
            paused = false;
            Logger.error("继续");
            notify();
        }

        /**
         * Runs on the thread of the reply or write callback, so it only asks the upgrade thread to
         * send the block again and wakes it.
         */
        void retry() {
            if (lastChunk != null) {
                resend = true;
                resumeSending();
            }
        }
    }

    /**
     * Called only from UpgradeThread.run, once per block. The bytes pass through HexCodec's
     * bytesToHex and hexToBytes, and the result is sent as full 20-byte packets, each followed by
     * a wait for its write. One last packet then carries the remainder and a two-byte sum. It
     * returns early, without the last packet, when a packet write failed.
     */
    private void sendFirmware(byte[] byteData, String serviceUuid, String characteristicUuid) {
        byte[] byteDataLowerCase = HexCodec.hexToBytes(HexCodec.bytesToHex(byteData));
        // Example: 128 bytes give 6 full packets (120 bytes) and a remainder of 8; a 40-byte block
        // gives 2 and 0.
        int subContentCount = byteDataLowerCase.length / 20;
        int lastContentCount = byteDataLowerCase.length % 20;
        for (int i = 0; i < subContentCount; i++) {
            // A new array for each packet, because it is handed to a posted write that runs later
            // on the handler's thread.
            byte[] subReadByte = new byte[20];
            System.arraycopy(byteDataLowerCase, i * 20, subReadByte, 0, subReadByte.length);
            writePacket(serviceUuid, characteristicUuid, subReadByte, new StatusCallback() {
                @Override
                public void onStart() {
                    // Success of this packet wakes the pause below.
                    if (upgradeThread != null) upgradeThread.resumeSending();
                }

                @Override
                public void onStop() {
                    if (upgradeThread != null) upgradeThread.retry();
                }
            });
            // In the upgrade flow each 20-byte write blocks here until its success callback calls
            // resumeSending. On failure, onStop calls retry, and the rest of this block is skipped
            // so that run() resends lastChunk from its first packet.
            if (upgradeThread != null) upgradeThread.pause();
            if (upgradeThread != null && upgradeThread.resend) return;
            Logger.errorWithTag("upgrade", "subReadByte:" + new String(subReadByte));
        }
        //剩下的发
        byte[] lastByte = new byte[lastContentCount];
        System.arraycopy(byteDataLowerCase, byteDataLowerCase.length - lastContentCount, lastByte, 0, lastByte.length);
        //计算高低位
        int hig = 0;
        int low = 0;
        int m = 0;
        // Sums every byte of the block as an unsigned value, not only the remainder.
        for (int j = 0; j < byteDataLowerCase.length; j++) {
            m += (0xff & byteDataLowerCase[j]);
        }
        // Example: a sum of 4660 (0x1234) gives hig 18 (0x12) and low 52 (0x34). For up to 128
        // bytes the sum is at most 32640, so hig fits in one byte.
        hig = m >> 8;
        low = m & 0xff;
        Logger.errorWithTag("upgrade", "hig:" + hig + "; low：" + low);
        byte[] sendByte = new byte[lastByte.length + 2];
        if (lastByte.length > 0)
            System.arraycopy(lastByte, 0, sendByte, 0, lastByte.length);
        sendByte[lastByte.length] = (byte) hig;
        sendByte[lastByte.length + 1] = (byte) low;
        Logger.errorWithTag("upgrade", "最后sendByte:" + new String(sendByte) + "; 长度：" + sendByte.length);
        // There is no pause after this write: run() pauses next and waits for the device's reply.
        // Only a failure acts here, by asking for the block again.
        writePacket(serviceUuid, characteristicUuid, sendByte, new StatusCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                if (upgradeThread != null) upgradeThread.retry();
            }
        });
    }

    /**
     * 指令六
     */
    public void sendLevel(boolean isSend, BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic, int level) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = null;
        // isSend false sends "0"; levels 1 to 5 send that digit as the payload.
        if (!isSend) {
            sendByteData = FrameProtocol.buildCommand(6, mac, "0");
        } else {
            switch (level) {
                case 1:
                    sendByteData = FrameProtocol.buildCommand(6, mac, "1");
                    break;
                case 2:
                    sendByteData = FrameProtocol.buildCommand(6, mac, "2");
                    break;
                case 3:
                    sendByteData = FrameProtocol.buildCommand(6, mac, "3");
                    break;
                case 4:
                    sendByteData = FrameProtocol.buildCommand(6, mac, "4");
                    break;
                case 5:
                    sendByteData = FrameProtocol.buildCommand(6, mac, "5");
                    break;
            }
        }
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 发送第六个指令
     * 发送数据帧
     */
    public void sendCommand6(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(6, mac, REQUEST);
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 发送第四个指令
     * 发送数据帧
     */
    public void sendCommand4(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(4, mac, REQUEST);
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 发送第七个指令
     * 发送数据帧
     */
    public void sendCommand7(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(7, mac, REQUEST);
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 指令七
     * 发送OPEN或CLOSE
     */
    public void sendOpenClose(boolean isOpen, BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(7, mac, isOpen ? "OPEN" : "CLOSE");
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 发送第八个指令
     * 发送数据帧
     */
    public void sendCommand8(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(8, mac, REQUEST);
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    public void sendCommand8Text(int index, String msg, BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        // index is written as decimal text in front of msg, e.g. 3 and "Hi" give "3Hi"; a null msg
        // becomes "3null".
        String content = index + msg;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(8, mac, content);
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 发送第九个指令
     * 发送数据帧
     */
    public void sendCommand9(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(9, mac, REQUEST);
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    public void sendCommand9Pair(int index1, int index2, BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        // Both indexes are joined with no separator, e.g. 2 and 5 give "25".
        String content = String.valueOf(index1) + String.valueOf(index2);
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(9, mac, content);
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 发送SND
     */
    public void sendSnd(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        // The methods from here to sendCcl all use command 10 and differ only in their
        // three-letter payload.
        byte[] sendByteData = FrameProtocol.buildCommand(10, mac, "SND");
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 发送STP
     */
    public void sendStop(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(10, mac, "STP");
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 发送RCV
     */
    public void sendRcv(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(10, mac, "RCV");
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 发送END
     */
    public void sendEnd(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(10, mac, "END");
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 发送yes
     */
    public void sendYes(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(10, mac, "YES");
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 发送CCL
     */
    public void sendCcl(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(10, mac, "CCL");
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    private LinkedList<String> queue = new LinkedList<>();

    /**
     * Sends text as command 11. Text of at most 11 UTF-8 bytes goes in one frame, and longer text
     * goes out in two writes, the second only after the first succeeds. An
     * UnsupportedEncodingException is only printed, and nothing is sent.
     */
    public void sendText(String text, BluetoothDevice bluetoothDevice, final UUID uuid, final BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        final byte[] sendByteData;
        try {
            sendByteData = splitPayload(mac, text);
            writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, new StatusCallback() {
                @Override
                public void onStart() {
                    // The second part is polled only after the first write succeeds. After a
                    // failure it stays in dataQueue until the next sendText drops it.
                    if (!dataQueue.isEmpty()) {
                        // The tail frame is built with no id argument.
                        byte[] newByte = FrameProtocol.buildCommand(11, null, dataQueue.pollFirst());
                        writePacket(uuid.toString(), characteristic.getUuid().toString(), newByte, null);
                    }
                }

                @Override
                public void onStop() {

                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the parts of the current text. splitPayload clears it, fills it and takes the first
     * part, and sendText's success callback takes the second.
     */
    private LinkedList<String> dataQueue = new LinkedList<>();

    private void enqueue(String text) {
        dataQueue.add(text);
    }

    // 超过11个字节时拆成两段, 先发第一段, 第二段留在队列中
    private byte[] splitPayload(String mac, String text) throws UnsupportedEncodingException {
        // Counts UTF-8 bytes one char at a time. Once the total passes 11, the text before that
        // char (at most 11 bytes) and the rest are queued, and the first part is framed with
        // buildDataCommand. The rest is not split again. Example: "你好世界" takes 3 bytes per char
        // and passes 11 at the fourth char, giving "你好世" (9 bytes) and "界".
        // A second part left by a failed write belongs to an older text.
        dataQueue.clear();
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            String eachChar = String.valueOf(text.charAt(i));
            length += (eachChar.getBytes("UTF-8")).length;
            if (length > 11) {
                String s1 = text.substring(0, i);
                enqueue(s1);
                String s2 = text.substring(s1.length());
                enqueue(s2);
                return FrameProtocol.buildDataCommand(mac, dataQueue.pollFirst());
            }
        }
        // Reached when the whole text fits. Empty text gives length 0, and buildCommand gets an
        // empty payload.
        return length <= 11 ? FrameProtocol.buildCommand(11, mac, text) : null;
    }

    /**
     * 指令12
     */
    public void sendCommand12(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(12, mac, REQUEST);
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 指令12
     */
    public void sendPower(String powerStr, BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        byte[] sendByteData = null;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        // Only the exact string "0.5W" selects "1"; any other value selects "2". A null powerStr
        // throws NullPointerException here.
        if (powerStr.equals("0.5W")) {
            sendByteData = FrameProtocol.buildCommand(12, mac, "1");
        } else {
            sendByteData = FrameProtocol.buildCommand(12, mac, "2");
        }
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 指令13
     */
    public void sendCommand13(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(13, mac, REQUEST);
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 指令13
     */
    public void sendCommand13Switch(boolean b, BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        byte[] sendByteData = null;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        // true sends "OPEN" and false sends "CLOSE" under command 13, the same payloads
        // sendOpenClose uses with command 7.
        if (b) {
            sendByteData = FrameProtocol.buildCommand(13, mac, "OPEN");
        } else {
            sendByteData = FrameProtocol.buildCommand(13, mac, "CLOSE");
        }
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 指令14
     */
    public void sendCommand14(BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        byte[] sendByteData = FrameProtocol.buildCommand(14, mac, REQUEST);
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

    /**
     * 指令14
     */
    public void sendLanguage(int i, BluetoothDevice bluetoothDevice, UUID uuid, BluetoothGattCharacteristic characteristic) {
        if (null == bluetoothDevice || TextUtils.isEmpty(bluetoothDevice.getAddress()) || null == characteristic)
            return;
        byte[] sendByteData = null;
        String mac = bluetoothDevice.getAddress().substring(12).replace(":", "");
        // 0 selects "China"; any other value, negative ones included, selects "English".
        if (i == 0) {
            sendByteData = FrameProtocol.buildCommand(14, mac, "China");
        } else {
            sendByteData = FrameProtocol.buildCommand(14, mac, "English");
        }
        writePacket(uuid.toString(), characteristic.getUuid().toString(), sendByteData, null);
    }

}
