/*
 * Lists Bluetooth devices in two sections: devices remembered in the service's device store, and
 * devices found by a scan. Connecting and disconnecting go through the SunnyService singleton.
 * Redraws are posted to messageHandler: what 2 redraws the connected list and what 1 the visible
 * list. The public on* callbacks pass connection and scan events in; they update connectState and
 * the static connectedDevice and then post redraws. Both adapters read that shared pair to choose
 * each row's status label. When the view is created, the remembered devices are loaded and, if
 * nothing is connected yet, the saved device is connected again.
 */
package com.talmevan.xbird.control.devices;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.clj.fastble.data.ScanResult;
import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseFragment;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.base.DebouncedItemClickListener;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.util.Logger;
import com.talmevan.xbird.app.util.PreferenceHelper;
import com.talmevan.xbird.app.util.ToastUtils;
import com.talmevan.xbird.app.widget.DeviceEditPopup;
import com.talmevan.xbird.app.widget.ItemAdapter;
import com.talmevan.xbird.app.widget.NoScrollListView;
import com.talmevan.xbird.app.widget.ViewHolder;
import com.talmevan.xbird.control.activity.HomeActivity;
import com.talmevan.xbird.control.listener.StatusCallback;
import com.talmevan.xbird.control.service.SunnyService;
import com.talmevan.xbird.mode.bean.ConnectBtDeviceBean;

import java.util.ArrayList;
import java.util.List;

public class DevicesFragment extends BaseFragment {

    /**
     * Static, so it is shared by every instance and outlives a recreated fragment. It holds the
     * device being connected or already connected, and isConnectedDevice compares rows against it
     * by address.
     */
    private static BluetoothDevice connectedDevice;

    private LinearLayout connectionLayout;
    private LinearLayout foundLayout;
    private NoScrollListView connectedListView;
    private NoScrollListView visibleListView;
    private ItemAdapter<BluetoothDevice> connectedAdapter;
    private ItemAdapter<BluetoothDevice> visibleAdapter;
    private BaseTextView emptyText;
    private ScrollView scrollView;
    private Button scanButton;

    private HomeActivity homeActivity;
    /**
     * These backing lists go out as handler message payloads and into the adapters; each adapter's
     * bindView reads from the list it was built with.
     */
    private ArrayList<BluetoothDevice> connectedDevices = new ArrayList<>();
    private ArrayList<BluetoothDevice> visibleDevices = new ArrayList<>();

    /**
     * Set to 1 by onConnecting, to 2 by onConnectSuccess and loadConnectedDevices, and to 0 by
     * disconnect and onConnectFailed; both adapters read it when binding rows.
     */
    private int connectState = 0;//0==未连接，1==正在连接设备，2==已连接

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // homeActivity stays null for any other host, yet later code reads it for resources,
        // preferences, analytics and broadcasts.
        if (context instanceof HomeActivity) {
            homeActivity = (HomeActivity) context;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices, container, false);
        initViews(view);
        // initViews must run first, because this may post redraws and start a connect whose
        // callbacks touch the layout fields.
        loadConnectedDevices();
        return view;
    }

    private void initViews(View view) {
        connectionLayout = (LinearLayout) view.findViewById(R.id.connection_layout);
        foundLayout = (LinearLayout) view.findViewById(R.id.found_layout);
        connectedListView = (NoScrollListView) view.findViewById(R.id.connectedMemberListview);
        visibleListView = (NoScrollListView) view.findViewById(R.id.visibleMembersListview);
        emptyText = (BaseTextView) view.findViewById(R.id.default_tx);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        scanButton = (Button) view.findViewById(R.id.scan);

        scanButton.setOnClickListener(scanClickListener);
        connectedListView.setOnItemClickListener(itemClickListener);
        visibleListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible stretch of the page is timed once.
        AnalyticsHelper.onPageStart(homeActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd(homeActivity);
    }

    /**
     * Rebuilds connectedDevices from the stored beans by turning each stored address into a
     * BluetoothDevice through the default adapter. contains skips duplicates, since
     * BluetoothDevice equality is by address. A null result from the store leaves the list as it
     * was and also skips the auto-connect.
     */
    private void loadConnectedDevices() {
        List<ConnectBtDeviceBean> devicesFormDb = SunnyService.getInstance().deviceStore.loadAll();
        if (devicesFormDb == null)
            return;
        connectedDevices.clear();
        for (ConnectBtDeviceBean devicesFormDb1 : devicesFormDb) {
            // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
            // Bluetooth MAC string, so the stored addresses need that form.
            BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(devicesFormDb1.getDeviceAddress());
            if (!connectedDevices.contains(remoteDevice) && remoteDevice != null) {
                connectedDevices.add(remoteDevice);
            }
        }
        if (!SunnyService.getInstance().isConnected()) {
            // 自动连接上次记住的设备
            String address = PreferenceHelper.getInstance(homeActivity, "memory_bt_device").getString("memory_device_mac", "");
            Logger.errorWithTag("DevicesFragment","address:"+address);
            // No saved address means no device to reconnect to, so the remembered list is loaded
            // but nothing is connected or redrawn here.
            if (TextUtils.isEmpty(address)) {
                return;
            }
            // Reconnects only if the saved address is among the stored devices; the first match
            // starts connect and ends the method. A saved address missing from the store is
            // ignored.
            for (BluetoothDevice device : connectedDevices) {
                if (device.getAddress().equals(address)) {
                    connect(device);
                    return;
                }
            }
        } else {
            // The service is already connected, so the static field and state are brought in line
            // with it, and the connected list is redrawn to show the connected label.
            connectedDevice = SunnyService.getInstance().getConnectedDevice();
            connectState = 2;
            messageHandler.obtainMessage(2, connectedDevices).sendToTarget();
        }
    }

    DebouncedClickListener scanClickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The listener is only attached to the scan button; this check keeps it from acting on
            // any other view.
            if (v.getId() == R.id.scan) {
                if (SunnyService.getInstance().bleManager.isBlueEnable()) {
                    // While scanning the button only stops the scan. Otherwise the found list is
                    // cleared and redrawn before the new scan starts, so old entries do not
                    // linger.
                    if (SunnyService.getInstance().isScanning()) {
                        SunnyService.getInstance().stopScan();
                        updateScanButton(true);
                    } else {
                        visibleDevices.clear();
                        messageHandler.obtainMessage(1, visibleDevices).sendToTarget();
                        updateScanButton(false);
                        SunnyService.getInstance().startScan();
                    }
                } else {
                    // With Bluetooth off, neither the scan nor the lists change; only the toast is
                    // shown.
                    ToastUtils.showToast(getResources().getString(R.string.unopen_bluetooth));
                }
            }
        }
    };

    // 1：刷新可见设备列表，2：刷新已连接设备列表
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case casts msg.obj back to the list that was posted. Handling runs on the
            // looper of the thread that created the handler, so callers can post from callbacks
            // without touching views themselves.
            switch (msg.what) {
                case 2:
                    showConnectedList((ArrayList<BluetoothDevice>) msg.obj);
                    break;
                case 1:
                    showVisibleList((ArrayList<BluetoothDevice>) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * true restores the idle search label, and false shows the cancel label while a scan runs.
     */
    private void updateScanButton(boolean isReScan) {
        if (isReScan) {
            scanButton.setText(homeActivity.getResources().getString(R.string.search_bt));
        } else {
            scanButton.setText(homeActivity.getResources().getString(R.string.cancel_search_bt));
        }
    }

    /**
     * The empty hint depends on both backing lists, not on the argument. The adapter is created on
     * the first non-empty call and bound to that list; later calls only hand it new items via
     * setItems. An empty argument hides the whole section.
     */
    private void showConnectedList(final ArrayList<BluetoothDevice> devices) {
        if (devices == null)
            return;
        if (visibleDevices.size() == 0 && connectedDevices.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        if (devices.size() > 0) {
            connectionLayout.setVisibility(View.VISIBLE);
            if (connectedAdapter == null) {
                // bindView and the delete popup use the list captured on the first call, which is
                // connectedDevices for every caller in this class, so a delete also shrinks that
                // backing list.
                connectedAdapter = new ItemAdapter<BluetoothDevice>(homeActivity, devices, R.layout.fragment_devices_visible) {

                    @Override
                    public void bindView(ViewHolder holder, int position) {
                        final BluetoothDevice device = devices.get(position);
                        if (device != null) {
                            if (!TextUtils.isEmpty(device.getName())) {
                                holder.setText(R.id.nickName, device.getName());
                            } else {
                                holder.setText(R.id.nickName, device.getAddress());
                            }
                            holder.setImageResource(R.id.deviceSettings, R.drawable.ic_delect);
                            // Only the row matching connectedDevice shows a label: with
                            // connectState 1 it reads connecting, with 2 connected, and with 0 it
                            // is hidden. Every other row hides it.
                            if (isConnectedDevice(device)) {
                                switch (connectState) {
                                    case 0:
                                        holder.setVisibility(R.id.connect_state, View.GONE);
                                        break;
                                    case 1:
                                        holder.setVisibility(R.id.connect_state, View.VISIBLE);
                                        holder.setText(R.id.connect_state, getString(R.string.connecting));
                                        break;
                                    case 2:
                                        holder.setVisibility(R.id.connect_state, View.VISIBLE);
                                        holder.setText(R.id.connect_state, getString(R.string.connected));
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                holder.setVisibility(R.id.connect_state, View.GONE);
                            }

                            holder.setOnClickListener(R.id.deviceSettings, new DebouncedClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    // The popup's confirm action (cancel pair) runs onStart. The
                                    // cancel action's onStop does nothing.
                                    DeviceEditPopup deviceEditPopup = new DeviceEditPopup(homeActivity, device.getName(), device.getAddress(), homeActivity.getResources().getString(R.string.cancel_pair), homeActivity.getResources().getString(R.string.cancel), new StatusCallback() {
                                        @Override
                                        public void onStart() {
                                            // Disconnecting first resets connectState and
                                            // connectedDevice, so the redraw below no longer marks
                                            // any row.
                                            if (isConnectedDevice(device)) {
                                                disconnect();
                                            }
                                            // The device is dropped from the shown list and from
                                            // the store, and only the first stored bean with the
                                            // same address is deleted.
                                            devices.remove(device);
                                            List<ConnectBtDeviceBean> devicesFormDb = SunnyService.getInstance().deviceStore.loadAll();
                                            if (devicesFormDb != null) {
                                                for (ConnectBtDeviceBean devices : devicesFormDb) {
                                                    if (devices.getDeviceAddress().equals(device.getAddress())) {
                                                        SunnyService.getInstance().deviceStore.delete(devices);
                                                        break;
                                                    }
                                                }
                                            }
                                            // Redraws from the shrunk list. Removing the last
                                            // device therefore hides the connected section and may
                                            // bring back the empty hint.
                                            showConnectedList(devices);
                                        }

                                        @Override
                                        public void onStop() {

                                        }
                                    });
                                    deviceEditPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                }
                            });
                        }
                    }
                };
                connectedListView.setAdapter(connectedAdapter);

            } else {
                connectedAdapter.setItems(devices);
            }
            // NoScrollListView sits inside a ScrollView, so its height is set to fit every row.
            setListViewHeight(connectedListView);
        } else {
            connectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Built like showConnectedList, but here the label only ever says connecting and shows only
     * while connectState is 1. After a connect succeeds, onConnectSuccess moves the device out of
     * this list.
     */
    private void showVisibleList(final ArrayList<BluetoothDevice> devices) {
        if (devices == null)
            return;
        if (visibleDevices.size() == 0 && connectedDevices.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        if (devices.size() > 0) {
            foundLayout.setVisibility(View.VISIBLE);
            if (visibleAdapter == null) {
                visibleAdapter = new ItemAdapter<BluetoothDevice>(homeActivity, devices, R.layout.fragment_devices_visible) {

                    @Override
                    public void bindView(ViewHolder holder, int position) {
                        final BluetoothDevice device = devices.get(position);
                        if (device != null) {
                            if (!TextUtils.isEmpty(device.getName())) {
                                holder.setText(R.id.nickName, device.getName());
                            } else {
                                holder.setText(R.id.nickName, device.getAddress());
                            }
                            // The text is fixed; only visibility changes below. With connectState
                            // 2 the label is hidden, since the connected list shows that state.
                            holder.setText(R.id.connect_state, getString(R.string.connecting));
                            if (isConnectedDevice(device)) {
                                switch (connectState) {
                                    case 0:
                                    case 2:
                                        holder.setVisibility(R.id.connect_state, View.GONE);
                                        break;
                                    case 1:
                                        holder.setVisibility(R.id.connect_state, View.VISIBLE);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                holder.setVisibility(R.id.connect_state, View.GONE);
                            }
                            holder.setOnClickListener(R.id.deviceSettings, new DebouncedClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    // Here the popup's confirm action connects to the found device
                                    // instead of removing it.
                                    DeviceEditPopup deviceEditPopup = new DeviceEditPopup(homeActivity, device.getName(), device.getAddress(), homeActivity.getResources().getString(R.string.connect), homeActivity.getResources().getString(R.string.cancel), new StatusCallback() {
                                        @Override
                                        public void onStart() {
                                            connect(device);
                                        }

                                        @Override
                                        public void onStop() {

                                        }
                                    });
                                    deviceEditPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                }
                            });
                        }
                    }
                };
                visibleListView.setAdapter(visibleAdapter);

            } else {
                visibleAdapter.setItems(devices);
            }
            setListViewHeight(visibleListView);
        } else {
            foundLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Measures each row unconstrained and sums the heights, then adds dividers between rows.
     * Example: 3 rows of 60px with a 1px divider give 180 + 1 × 2 = 182px. A missing adapter or
     * zero rows leaves the height unchanged.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter mListAdapter = listView.getAdapter();
        if (mListAdapter == null) {
            return;
        }
        int count = mListAdapter.getCount();
        if (count > 0) {
            int totalHeight = 0;
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < mListAdapter.getCount(); i++) {
                // A null convertView makes the adapter produce a new view for each row, so
                // measuring does not reuse the rows on screen.
                View listItem = mListAdapter.getView(i, null, listView);
                listItem.measure(width, height);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (count - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * A tap on the current device (state 1 or 2) disconnects it; a tap on any other row, or on the
     * current one while state is 0, connects. Taps in the found list stop the scan first and
     * restore the button label.
     */
    DebouncedItemClickListener itemClickListener = new DebouncedItemClickListener() {
        @Override
        public void onSingleItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (parent.getId() == R.id.connectedMemberListview) {
                // position indexes connectedDevices, which is the list the connected adapter was
                // built with.
                if (isConnectedDevice(connectedDevices.get(position))) {
                    if (connectState != 0) {
                        disconnect();
                    } else {
                        connect(connectedDevices.get(position));
                    }
                } else {
                    connect(connectedDevices.get(position));
                }
            } else if (parent.getId() == R.id.visibleMembersListview) {
                SunnyService.getInstance().stopScan();
                updateScanButton(true);
                final BluetoothDevice device = visibleDevices.get(position);
                if (isConnectedDevice(device)) {
                    if (connectState != 0) {
                        disconnect();
                    } else {
                        connect(device);
                    }
                } else {
                    connect(device);
                }
            }
        }
    };

    /**
     * Compares by address; with no current device it returns false for every row. device itself
     * must not be null.
     */
    private boolean isConnectedDevice(BluetoothDevice device) {
        if (connectedDevice != null) {
            return device.getAddress().equals(connectedDevice.getAddress());
        } else {
            return false;
        }
    }

    /**
     * State is reset here without waiting for a service callback, then the connected list is
     * redrawn. The broadcast action tells receivers in the app that the link has ended.
     */
    private void disconnect() {
        SunnyService.getInstance().disconnect();
        connectState = 0;
        connectedDevice = null;
        messageHandler.obtainMessage(2, connectedDevices).sendToTarget();
        homeActivity.sendBroadcast(new Intent("bt_device_connected_fail"));
    }

    /**
     * The service's connect takes a ScanResult, so the device is wrapped with the other fields set
     * to zero or null.
     */
    private void connect(BluetoothDevice device) {
        SunnyService.getInstance().connect(new ScanResult(device, 0, null, 0L));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 刷新已连接和可见设备列表
     */
    public void refreshLists() {
        // Posts redraws for both sections, connected first, using the current backing lists.
        messageHandler.obtainMessage(2, connectedDevices).sendToTarget();
        messageHandler.obtainMessage(1, visibleDevices).sendToTarget();
    }

    /**
     * Only hides the two sections; the empty hint and both lists stay as they are, and the next
     * redraw of a non-empty list shows its section again.
     */
    public void hideLists() {
        connectionLayout.setVisibility(View.GONE);
        foundLayout.setVisibility(View.GONE);
    }

    /**
     * New devices go to the top of the list. contains drops repeat reports of the same address.
     * The redraw is called directly instead of being posted, so this must run on the UI thread.
     */
    public void onDeviceFound(ScanResult scanResult) {
        if (!visibleDevices.contains(scanResult.getDevice())) {
            visibleDevices.add(0, scanResult.getDevice());
            showVisibleList(visibleDevices);
        }
    }

    /**
     * The scan has ended, so the button goes back to its search label.
     */
    public void onScanFinished() {
        updateScanButton(true);
    }

    /**
     * Syncs the static field with the service and redraws the connected list, leaving connectState
     * as it is.
     */
    public void onConnectedDeviceChanged() {
        connectedDevice = SunnyService.getInstance().getConnectedDevice();
        messageHandler.obtainMessage(2, connectedDevices).sendToTarget();
    }

    /**
     * Marks the link as connected and moves the device from the found list into the remembered
     * list. Equality is by address. The break after remove is needed, because continuing a
     * for-each after a removal throws ConcurrentModificationException. The toast and the connected
     * redraw only happen when connectedDevice was set beforehand, usually by onConnecting.
     */
    public void onConnectSuccess() {
        connectState = 2;
        for (BluetoothDevice device : visibleDevices) {
            if (device.equals(connectedDevice)) {
                visibleDevices.remove(device);
                messageHandler.obtainMessage(1, visibleDevices).sendToTarget();
                break;
            }
        }
        if (connectedDevice != null) {
            if (connectedDevices != null) {
                if (!connectedDevices.contains(connectedDevice)) {
                    connectedDevices.add(connectedDevice);
                }
            }
            messageHandler.obtainMessage(2, connectedDevices).sendToTarget();
            ToastUtils.showToast(getString(R.string.connect_bt_success));
        }
    }

    /**
     * Resets state and, if a device was pending, names it in the toast using its name, or its
     * address when the name is null. The connected list is redrawn only when that device is
     * remembered; the field is then cleared and the found list redrawn so its connecting label
     * disappears. With no pending device, only the state changes.
     */
    public void onConnectFailed() {
        connectState = 0;
        if (connectedDevice != null) {
            ToastUtils.showToast(String.format(getString(R.string.connect_bt_failed), connectedDevice.getName() == null ? connectedDevice.getAddress() : connectedDevice.getName()));
            for (BluetoothDevice blueDevice : connectedDevices) {
                if (blueDevice.getAddress().equals(connectedDevice.getAddress())) {
                    messageHandler.obtainMessage(2, connectedDevices).sendToTarget();
                    break;
                }
            }
            connectedDevice = null;
            messageHandler.obtainMessage(1, visibleDevices).sendToTarget();
        }
    }

    /**
     * A null device is ignored. Otherwise the device is recorded so isConnectedDevice matches its
     * row while connectState is 1. The connected list is redrawn only when the device is among the
     * remembered ones; the found list is always redrawn.
     */
    public void onConnecting(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null)
            return;
        connectState = 1;
        connectedDevice = bluetoothDevice;
        for (BluetoothDevice blueDevice : connectedDevices) {
            if (blueDevice.getAddress().equals(connectedDevice.getAddress())) {
                messageHandler.obtainMessage(2, connectedDevices).sendToTarget();
                break;
            }
        }
        messageHandler.obtainMessage(1, visibleDevices).sendToTarget();
    }
}
