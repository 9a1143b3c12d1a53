/*
 * Android service that holds the app's BLE link to a device, and also watches GNSS status, saves
 * traces and manages offline map tiles. Scanning, connecting and service discovery run through
 * fastble's BleManager. Discovery picks out the read and write characteristics, enables
 * notifications on the read one and, after a delay, starts the protocol. Incoming notification
 * bytes are routed by their first three characters either to the command sender or to
 * MessageHandler. Every outgoing command goes through BtDataSender with the device and write
 * identifiers captured during discovery. Scan and connection events go out as app broadcasts. A
 * static instance set in onCreate lets other code reach the running service.
 */
package com.talmevan.xbird.control.service;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.clj.fastble.BleManager;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.conn.BleGattCallback;
import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.ListScanCallback;
import com.talmevan.xbird.BaseApplication;
import com.talmevan.xbird.app.database.bluetooth.ConnectBtDeviceDao;
import com.talmevan.xbird.app.util.BleUuids;
import com.talmevan.xbird.app.util.Logger;
import com.talmevan.xbird.app.util.PreferenceHelper;
import com.talmevan.xbird.app.widget.RecordingNotifier;
import com.talmevan.xbird.control.activity.HomeActivity;
import com.talmevan.xbird.control.listener.Observer;
import com.talmevan.xbird.mode.bean.ConnectBtDeviceBean;
import com.talmevan.xbird.mode.bean.MapPoint;
import com.talmevan.xbird.mode.ble.BtDataSender;
import com.talmevan.xbird.mode.ble.FrameProtocol;
import com.talmevan.xbird.mode.ble.MessageHandler;
import com.talmevan.xbird.osm.OfflineMapBean;
import com.talmevan.xbird.osm.OfflineMapManager;
import com.talmevan.xbird.osm.TraceSaver;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;

/**
 * Description:蓝牙服务
 */
public class SunnyService extends Service {
    private static String TAG = SunnyService.class.getSimpleName();   // 日志输出标志

    public boolean running;
    /**
     * Runnables posted here run on the Looper of the thread that built the service; it moves
     * Timer-thread work onto that thread and carries the 500 ms command delays.
     */
    Handler handler = new Handler();
    //当前连接的蓝牙设备
    private BluetoothDevice device;
    // 扫描时筛选设备的MAC地址片段
    private String macPrefix = "00:0D";
    /**
     * Non-null only while the heartbeat runs; stopHeartbeat cancels it and sets it to null,
     * because a cancelled Timer cannot take new tasks.
     */
    private Timer timer;
    //读特征值
    private BluetoothGattCharacteristic readCharacteristic;
    //写特征值
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Filled in by onServicesDiscovered together with readCharacteristic.
     */
    private UUID readServiceUuid;
    /**
     * Together with writeCharacteristic and device, passed to every BtDataSender call this service
     * makes.
     */
    private UUID writeServiceUuid;
    //电池电量
    private int batteryLevel = 0;
    //是否进行GPS定位
    private boolean gpsFixRequested;

    //单例模式
    private static SunnyService instance;

    /**
     * BLE管理器
     */
    public static BleManager bleManager;
    //发送数据
    private BtDataSender commandSender;
    //接收消息
    public MessageHandler recorder;
    //存放数据库数据
    public ConnectBtDeviceDao deviceStore;
    /**
     * Obtained in onCreate; the null checks in startGpsListening and stopGpsListening cover use
     * before that.
     */
    public LocationManager locationManager;
    /**
     * Created lazily by dispatchData when the first trace is saved, then reused.
     */
    private TraceSaver messageDispatcher;
    // osm 地图——离线地图
    public OfflineMapManager tileOverlay;
    // 位置图层
    private org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider locationProvider;
    private MapView mapView;


    /**
     * Binding throws, so callers reach the service through the static instance instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 单例模式:取得SunnyService
     *
     * @return SunnyService实例
     */
    public static SunnyService getInstance() {
        // onCreate overwrites instance with the system-created service, so callers after the
        // service has started get that object.
        if (instance == null) {
            instance = new SunnyService();
        }
        return instance;
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public MapView getMapView() {
        return mapView;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Points the static handle at the running service, replacing any object getInstance made
        // earlier.
        instance = this;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Sets up bleManager, commandSender, recorder and deviceStore, which the scan, connect and
        // command methods below rely on.
        initManagers();
    }

    /**
     * KeepAliveTask passes whatever provider is set at the time of each run to sendLocation.
     */
    public void setLocationProvider(org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider provider) {
        this.locationProvider = provider;
    }

    public org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider getLocationProvider() {
        return locationProvider;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void showProgress() {
        RecordingNotifier.getInstance(this).show();
    }

    public void hideProgress() {
        RecordingNotifier.getInstance(this).cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the system destroys the service, GNSS callbacks stop and the BLE link is torn down;
        // disconnect also cancels the heartbeat timer.
        stopGpsListening();
        disconnect();
    }

    /**
     * Heartbeat run by the Timer. While a write characteristic exists and the link is up, it sends
     * the location from locationProvider to the device; otherwise it cancels its own timer.
     */
    class KeepAliveTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread, so the send is posted to handler and the BLE write happens
            // on the handler's thread.
            if (writeCharacteristic != null && bleManager.isConnected()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        commandSender.sendLocation(device, locationProvider, writeServiceUuid, writeCharacteristic);
                    }
                });
            } else {
                // Cancelling a Timer from inside its own task is allowed and makes this run the
                // last one.
                stopHeartbeat();
            }
        }
    }

    /**
     * 启动GPS定位
     */
    public void startGpsListening() {
        // Without fine location permission the method returns before setting gpsFixRequested, so
        // no satellite broadcast can follow.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Arms a one-shot alert: the callback clears this flag the first time it sees 4 or fewer
        // satellites, so each start yields at most one broadcast.
        gpsFixRequested = true;
        if (locationManager != null) {
            // Status callbacks are delivered through handler.
            locationManager.registerGnssStatusCallback(gpsStatusListener, handler);
        }
    }


    /**
     * 停止GPS定位
     */
    public void stopGpsListening() {
        if (locationManager != null) {
            locationManager.unregisterGnssStatusCallback(gpsStatusListener);
        }
    }

    /**
     * GPS状态监听
     */
    GnssStatus.Callback gpsStatusListener = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // Each status update is ignored while fine location permission is not granted.
            if (ActivityCompat.checkSelfPermission(SunnyService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // 卫星数不超过4颗时发出广播
            if (status.getSatelliteCount() <= 4) {
                // Example: after a start, updates with 12, 3 and 2 satellites give one broadcast,
                // at the update with 3, because the flag is cleared right away.
                if (gpsFixRequested) {
                    gpsFixRequested = false;
                    // This goes through LocalBroadcastManager, so only receivers registered there
                    // get it, unlike broadcast() below, which uses the global sendBroadcast.
                    LocalBroadcastManager.getInstance(SunnyService.this).sendBroadcast(new Intent("action_gps_statellite"));
                }
            }
        }
    };

    /**
     * 记录存储
     *
     * @param args 参数
     */
    public void sendData(Object[] args) {
        dispatchData(args);
    }

    private void dispatchData(Object[] args) {
        // The TraceSaver is built on first use and then shared by all later calls.
        if (messageDispatcher == null) {
            messageDispatcher = new TraceSaver(this);
        }
        // args are passed through untouched; their meaning is defined by TraceSaver.saveTrace.
        messageDispatcher.saveTrace(args);
    }

    /**
     * 初始化地图本地图库管理器
     *
     * @param mapView 地图控件
     * @return 离线图层管理器
     */
    public OfflineMapManager initTileOverlay(MapView mapView) {
        // The first call builds the manager from the MapView. Later calls keep the same manager
        // and its listeners and only switch it to this view's tile provider.
        if (tileOverlay == null) {
            tileOverlay = new OfflineMapManager(this, mapView);
        } else {
            tileOverlay.setTileSource(mapView.getTileProvider());
        }
        return tileOverlay;
    }

    /**
     * 地图本地图库管理器
     *
     * @param osmTileSource 瓦片数据源
     * @return 离线图层管理器
     */
    public OfflineMapManager initTileOverlay(MapTileProviderBase osmTileSource) {
        if (tileOverlay == null) {
            // The 5 and 19 arguments apply only when the manager is first created here; a reused
            // manager keeps the values it was built with.
            tileOverlay = new OfflineMapManager(this, osmTileSource, 5, 19);
        } else {
            tileOverlay.setTileSource(osmTileSource);
        }
        return tileOverlay;
    }

    /**
     * 添加离线地图的监听
     *
     * @param observer 监听器
     */
    public void addOverlayListener(Observer observer) {
        // Listener, cancel and download calls are silently dropped until one of the
        // initTileOverlay methods has created tileOverlay.
        if (tileOverlay != null) {
            tileOverlay.addListener(observer);
        }
    }

    /**
     * 删除离线地图的监听
     *
     * @param observer 监听器
     */
    public void removeOverlayListener(Observer observer) {
        if (tileOverlay != null) {
            tileOverlay.removeListener(observer);
        }
    }

    /**
     * 取消下载离线地图
     *
     * @param item 离线地图
     */
    public void cancelDownload(OfflineMapBean item) {
        if (tileOverlay != null) {
            tileOverlay.cancelTask(item);
        }
    }

    /**
     * 下载离线地图
     *
     * @param item 离线地图
     */
    public void startDownload(OfflineMapBean item) {
        if (tileOverlay != null) {
            tileOverlay.enqueueTask(item);
        }
    }

    private void initManagers() {
        // bleManager is static, so each service creation replaces the manager seen by any code
        // reading SunnyService.bleManager.
        bleManager = new BleManager(this);
        bleManager.enableBluetooth();
        // BtDataSender shares this BleManager, so its writes go over the link this service
        // connects.
        commandSender = new BtDataSender(this, bleManager);
        recorder = new MessageHandler(this);
        deviceStore = new ConnectBtDeviceDao(this);

    }

    public BluetoothDevice getConnectedDevice() {
        return device;
    }

    public boolean isConnected() {
        // Before initManagers has run there is no manager, so this reports not connected instead
        // of dereferencing null.
        if (bleManager == null) {
            return false;
        }
        return bleManager.isConnected();
    }

    /**
     * 开始扫描
     */
    public void startScan() {
        // Results are handled one by one in onScanning as they arrive; onScanComplete sends a
        // single finished broadcast whether or not anything matched.
        bleManager.scanDevice(new ListScanCallback(12000L) {
            @Override
            public void onScanning(ScanResult scanResult) {
                // 同时以下信息都是 通过广播的形式传出去
                if (scanResult.getDevice().getAddress().contains(macPrefix)) {
                    // Only results whose address contains macPrefix reach here, and contains()
                    // matches it anywhere in the address, not only at the start.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("scanResult", scanResult);
                    // Receivers get the ScanResult under the "scanResult" key and can hand it back
                    // to connect().
                    broadcast("bt_device_discovery", bundle);
                }
            }

            @Override
            public void onScanComplete(ScanResult[] scanResults) {
                broadcast("bt_device_discovery_finished", new Bundle());
            }
        });
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        bleManager.cancelScan();
    }

    /**
     * 是否正在扫描
     *
     * @return true/false
     */
    public boolean isScanning() {
        return bleManager.isInScanning();
    }

    /**
     * 重置，断开连接
     */
    public void disconnect() {
        // Clears device first so getConnectedDevice reports none, then stops the heartbeat before
        // closing GATT so no later timer run is scheduled against the closed link.
        device = null;
        stopHeartbeat();
        bleManager.closeBluetoothGatt();
    }

    /**
     * 连接device
     *
     * @param device 扫描结果
     */
    public void connect(final ScanResult device) {
        // A null result is ignored and no failure broadcast is sent.
        if (device == null) {
            return;
        }
        bleManager.connectDevice(device, true, new BleGattCallback() {
            @Override
            public void onNotFoundDevice() {
                // Both failure paths, device not found here and onConnectFailure below, use the
                // same "bt_device_connected_fail" action.
                broadcast("bt_device_connected_fail", new Bundle());
            }

            @Override
            public void onFoundDevice(ScanResult scanResult) {
                Bundle bundle = new Bundle();
                // Carries the BluetoothDevice, not the ScanResult, under the "device" key.
                bundle.putParcelable("device", scanResult.getDevice());
                broadcast("bt_device_connecting", bundle);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // Walks every service and characteristic; if several match the same UUID, the last
                // match wins because each one overwrites the fields.
                for (BluetoothGattService service : gatt.getServices()) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    Logger.errorWithTag(TAG, "service:" + service.getUuid());
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        // 读(通知Notify)
                        if (BleUuids.getFf01Uuid().equals(characteristic.getUuid().toString())) {
                            Logger.errorWithTag(TAG, "读:" + characteristic.getUuid().toString());
                            readServiceUuid = service.getUuid();
                            readCharacteristic = characteristic;
                            // Notifications are enabled as soon as the read characteristic is
                            // seen, whether or not a write characteristic exists.
                            enableNotification(readServiceUuid.toString(), readCharacteristic.getUuid().toString());
                        }
                        // 写
                        if (BleUuids.getFf02Uuid().equals(characteristic.getUuid().toString())) {
                            Logger.errorWithTag(TAG, "写:" + characteristic.getUuid().toString());
                            writeServiceUuid = service.getUuid();
                            writeCharacteristic = characteristic;
                        }
                    }
                }
                // The protocol starts only when a write characteristic was found, since every
                // command needs writeServiceUuid and writeCharacteristic; otherwise the device
                // gets no opening mode request.
                if (writeServiceUuid != null && writeCharacteristic != null) {
                    startProtocol();
                }
            }

            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                // Discovery is only started here and its result arrives later in
                // onServicesDiscovered. The device is recorded either way, but success is
                // broadcast and saved only if discovery could be started.
                boolean result = gatt.discoverServices();
                SunnyService.this.device = gatt.getDevice();
                if (result) {
                    broadcast("bt_device_connected_success", new Bundle());
                    //存储最新连接的设备
                    boolean temp = false;
                    // Known devices are matched by address: a hit only refreshes its connect time,
                    // while a miss adds a new record.
                    List<ConnectBtDeviceBean> connectBtDeviceBeans = deviceStore.loadAll();
                    for (ConnectBtDeviceBean connectBtDevice : connectBtDeviceBeans) {
                        Logger.errorWithTag(TAG, connectBtDevice.getDeviceAddress());
                        if (connectBtDevice.getDeviceAddress().equals(SunnyService.this.device.getAddress())) {
                            connectBtDevice.setConnectDate(System.currentTimeMillis());
                            deviceStore.save(connectBtDevice);
                            temp = true;
                            break;
                        }
                    }
                    if (!temp) {
                        // A new address becomes a record with the device name, address and the
                        // current time in milliseconds.
                        deviceStore.addAndTrim(new ConnectBtDeviceBean(SunnyService.this.device.getName(), SunnyService.this.device.getAddress(), System.currentTimeMillis()), 10, "date", false);
                    }

                    // The last connected address is also kept in the "memory_bt_device"
                    // preferences under "memory_device_mac", separate from the device history.
                    PreferenceHelper.getInstance(SunnyService.this, "memory_bt_device").putString("memory_device_mac", gatt.getDevice().getAddress());
                }
            }

            @Override
            public void onConnectFailure(BleException exception) {
                // Clearing device makes getConnectedDevice report none after a failed attempt.
                SunnyService.this.device = null;
                broadcast("bt_device_connected_fail", new Bundle());
                // HomeActivity is launched only while BaseApplication lists at least one activity,
                // so a failure with no activities open opens nothing.
                if (BaseApplication.getInstance().activities.size() > 0) {
                    SunnyService.this.getApplicationContext().startActivity(new Intent(SunnyService.this.getApplicationContext(), HomeActivity.class));
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                // Only notifications from the saved read characteristic are processed, compared by
                // UUID string; changes on other characteristics are dropped.
                if (readCharacteristic != null && readCharacteristic.getUuid().toString().equals(characteristic.getUuid().toString())) {
                    byte[] value = characteristic.getValue();
                    if (value != null) {
                        handleReceivedData(value);
                    }
                }
            }
        });
    }

    /**
     * Decodes the frame with the platform default charset and dispatches on its first three
     * characters after trimming. The replies ACK, ERR and END go to commandSender, the BA codes go
     * to the matching MessageHandler method, and anything else goes to handleFrame. Example: the
     * text "OK\n" has length 3, trims to "OK" and so falls to the default branch.
     */
    private void handleReceivedData(byte[] value) {
        String strData = new String(value);
        // Frames shorter than three characters are only logged, since substring(0, 3) would throw
        // on them.
        if (strData.length() < 3) {
            Logger.errorWithTag(TAG, "strData:" + strData);
            return;
        }
        Logger.errorWithTag(TAG, "strData:" + strData + "; " + strData.substring(0, 3).trim());
        switch (strData.substring(0, 3).trim()) {
            case "ACK":
            case "ERR":
            case "END":
                // Passes the trimmed code plus the current device and the write service and
                // characteristic UUIDs as strings.
                commandSender.onReply(strData.substring(0, 3).trim(), device, writeServiceUuid.toString(), writeCharacteristic.getUuid().toString());
                break;
            case "BA2":
                recorder.handleFrame(value);
                break;
            case "BA4":
                recorder.handleFirmwareUpgrade(value);
                // The location heartbeat is started after a BA4 frame; startHeartbeat cancels any
                // running timer first, so repeated BA4 frames do not stack timers.
                startHeartbeat();
                break;
            case "BA0":
                try {
                    // A non-numeric payload keeps the previous batteryLevel and is only logged.
                    batteryLevel = Integer.valueOf(FrameProtocol.extractPayload(value));
                } catch (NumberFormatException e) {
                    Logger.errorWithTag(TAG, "exception:" + e);
                }
                // Another battery query is scheduled 500 ms after every BA0 frame, even when
                // parsing failed.
                requestBatteryLevel();
                break;
            case "BA3":
                recorder.handleBusyChannelLockOut(value);
                break;
            case "BA6":
                recorder.sendSosBroadcast(value);
                break;
            case "BA7":
                recorder.handleHandsFreeMode(value);
                break;
            case "BA8":
                recorder.handleChannelSetting(value);
                break;
            case "BA9":
                recorder.handleToneCode(value);
                break;
            case "BAa":
                recorder.handleReceiveTeam(value);
                break;
            case "BAc":
                recorder.handleDevicePwRequest(value);
                break;
            case "BAd":
                recorder.handleAutoAnswer(value);
                break;
            case "BAe":
                recorder.handleHeadsetLanguage(value);
                break;
            default:
                // Unknown codes fall back to the same generic handler as BA2.
                recorder.handleFrame(value);
                break;
        }
    }

    /**
     * 设置蓝牙通讯连接
     *
     * @param serviceUuid        服务UUID
     * @param characteristicUuid 特征值UUID
     */
    private void enableNotification(final String serviceUuid, final String characteristicUuid) {
        // The subscription is posted to handler, so it runs on the handler's thread rather than
        // inside the discovery callback; success needs no action and failures are only logged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bleManager.notify(serviceUuid, characteristicUuid, new BleCharacterCallback() {
                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {

                    }

                    @Override
                    public void onFailure(BleException exception) {
                        Logger.errorWithTag(TAG, "exception:" + exception);
                    }
                });
            }
        });
    }

    /**
     * 获取电池电量
     *
     * @return 电量
     */
    public int getBatteryLevel() {
        // Holds the last value parsed from a BA0 frame, or 0 if none has been parsed yet.
        return batteryLevel;
    }

    public void setRecords(ArrayList<MapPoint> beans) {
        // recorder is null only before initManagers has run; calls made then do nothing, and
        // getRecords returns null.
        if (recorder != null) {
            recorder.setBeans(beans);
        }
    }

    public ArrayList<MapPoint> getRecords() {
        if (recorder != null) {
            return recorder.getBeans();
        }
        return null;
    }

    public void clearRecords() {
        if (recorder != null) {
            // Replaces the recorder's list with a new empty one.
            recorder.setBeans(new ArrayList<MapPoint>());
        }
    }

    private void startHeartbeat() {
        // A cancelled Timer cannot schedule again, so any old timer is cancelled and dropped
        // first, and a fresh Timer is always created here.
        stopHeartbeat();
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new KeepAliveTask(), 5000L, 20000L);//5秒后开始，每隔20秒执行一次
    }

    /**
     * 停止实时发送定位信息
     */
    public void stopHeartbeat() {
        // With no timer this does nothing; KeepAliveTask, disconnect, startHeartbeat and
        // stopCommunication all call it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startProtocol() {
        // The mode request goes out 500 ms later on the handler's thread and reads device and the
        // write fields when it runs, not when it is posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                commandSender.requestMode(device, writeServiceUuid, writeCharacteristic);
            }
        }, 500L);
    }

    /**
     * 查询SOS开关
     */
    public void querySos() {
        // Like the command methods below, this forwards device, writeServiceUuid and
        // writeCharacteristic to BtDataSender, which builds the frame.
        commandSender.sendCommand3(device, writeServiceUuid, writeCharacteristic);
    }

    /**
     * 设置 SOS 开关
     *
     * @param run SOS 开关
     */
    public void setSos(boolean run) {
        commandSender.sendCommand3Flag(device, writeServiceUuid, writeCharacteristic, run);
    }

    /**
     * 停止通讯
     */
    public void stopCommunication() {
        //停止实时发送信息
        stopHeartbeat();
        // The heartbeat is stopped first, so the timer schedules no further location sends after
        // the stop command.
        commandSender.sendCommand5(device, writeServiceUuid, writeCharacteristic);
    }

    // 获取电池电量

    private void requestBatteryLevel() {
        // Delayed by 500 ms on handler; the BA0 case calls this after every battery reply.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                commandSender.sendCommand4(device, writeServiceUuid, writeCharacteristic);
            }
        }, 500L);
    }

    /**
     * 查询免提模式
     */
    public void queryHandsFreeMode() {
        commandSender.sendCommand6(device, writeServiceUuid, writeCharacteristic);
    }

    /**
     * 配置参数
     *
     * @param run  开关
     * @param mode 模式
     */
    public void setHandsFreeMode(boolean run, int mode) {
        commandSender.sendLevel(run, device, writeServiceUuid, writeCharacteristic, mode);
    }

    /**
     * 查询繁忙信道锁定
     */
    public void queryBusyChannelLockOut() {
        commandSender.sendCommand7(device, writeServiceUuid, writeCharacteristic);
    }

    /**
     * 设置是否启动繁忙信道锁定
     *
     * @param run 开关
     */
    public void setBusyChannelLockOut(boolean run) {
        commandSender.sendOpenClose(run, device, writeServiceUuid, writeCharacteristic);
    }

    public void requestStatus() {
        commandSender.sendCommand8(device, writeServiceUuid, writeCharacteristic);
    }

    public void sendNamedCommand(int ordinal, String text) {
        commandSender.sendCommand8Text(ordinal, text, device, writeServiceUuid, writeCharacteristic);
    }

    public void requestConfig() {
        commandSender.sendCommand9(device, writeServiceUuid, writeCharacteristic);
    }


    public void setParameter(int ordinal, int value) {
        commandSender.sendCommand9Pair(ordinal, value, device, writeServiceUuid, writeCharacteristic);
    }

    /**
     * Each team method from sendTeam to cancelTeam maps to exactly one BtDataSender call with the
     * current link identifiers.
     */
    public void sendTeam() {
        commandSender.sendSnd(device, writeServiceUuid, writeCharacteristic);
    }

    public void stopTeam() {
        commandSender.sendStop(device, writeServiceUuid, writeCharacteristic);
    }

    public void receiveTeam() {
        commandSender.sendRcv(device, writeServiceUuid, writeCharacteristic);
    }

    public void endTeam() {
        commandSender.sendEnd(device, writeServiceUuid, writeCharacteristic);
    }

    public void acceptTeam() {
        commandSender.sendYes(device, writeServiceUuid, writeCharacteristic);
    }

    public void cancelTeam() {
        commandSender.sendCcl(device, writeServiceUuid, writeCharacteristic);
    }

    public void sendText(String text) {
        commandSender.sendText(text, device, writeServiceUuid, writeCharacteristic);
    }

    public void queryDevicePower() {
        commandSender.sendCommand12(device, writeServiceUuid, writeCharacteristic);
    }

    public void setDevicePower(String text) {
        commandSender.sendPower(text, device, writeServiceUuid, writeCharacteristic);
    }

    public void queryHeadsetAutoAnswer() {
        commandSender.sendCommand13(device, writeServiceUuid, writeCharacteristic);
    }

    public void setAutoAnswer(boolean run) {
        commandSender.sendCommand13Switch(run, device, writeServiceUuid, writeCharacteristic);
    }

    /**
     * 查询语言
     */
    public void queryHeadsetLanguage() {
        commandSender.sendCommand14(device, writeServiceUuid, writeCharacteristic);
    }

    /**
     * 设置语言
     *
     * @param level 语言
     */
    public void setHeadsetLanguage(int level) {
        commandSender.sendLanguage(level, device, writeServiceUuid, writeCharacteristic);
    }

    /**
     * 发送广播
     *
     * @param action 请求ACT
     * @param bundle 广播参数
     */
    private void broadcast(String action, Bundle bundle) {
        // Uses the global sendBroadcast, so receivers must register with a Context rather than
        // with LocalBroadcastManager.
        Intent intent = new Intent(action);
        // With an empty Bundle the intent carries only its action.
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

}
