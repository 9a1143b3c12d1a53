/*
 * Shows the app's modal dialogs, each an AlertDialog with a custom layout whose buttons use
 * DebouncedClickListener and report back through TaskCallback, OverlayListener or
 * ProgressTextListener. Some methods show the dialog first and then set the inflated view as
 * content; others set the layout id on the window after show() and look views up on the dialog, so
 * the inflated layoutView there is not the one on screen. The offline-map dialog computes tile
 * counts through the shared mainHandler, and the upgrade dialog keeps static state so a second
 * call while one is open returns the open one.
 */
package com.talmevan.xbird.app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.storage.TilePaths;
import com.talmevan.xbird.app.widget.RangeSeekBar;
import com.talmevan.xbird.control.activity.TeamSettingActivty;
import com.talmevan.xbird.control.listener.OverlayListener;
import com.talmevan.xbird.control.listener.ProgressTextListener;
import com.talmevan.xbird.control.listener.TaskCallback;
import com.talmevan.xbird.mode.bean.MapPoint;
import com.talmevan.xbird.osm.OfflineMapBean;
import com.talmevan.xbird.osm.OfflineMapManager;

import org.osmdroid.util.BoundingBox;

public class DialogUtils {

    /**
     * True from the building of the upgrade dialog until its dismiss listener runs; while set,
     * showUpgradeDialog returns upgradeDialog instead of building another.
     */
    private static boolean upgrading;
    /**
     * The current upgrade dialog; it stays referenced after dismissal and is replaced on the next
     * build.
     */
    private static AlertDialog upgradeDialog;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that first loads
     * this class.
     */
    private static Handler mainHandler = new Handler();

    /**
     * Confirm calls onStart and cancel calls onSuccess; each then dismisses, which fires the
     * dismiss listener, so onFailure follows both. A back press dismisses with onFailure alone;
     * touches outside are ignored.
     */
    public static void showMessageDialog(Context context, String content, final TaskCallback callback) {
        if (context == null)
            return;

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.theme_dialog).create();
        dialog.setCanceledOnTouchOutside(false);

        View layoutView = LayoutInflater.from(context).inflate(R.layout.dialog_universal, null);
        BaseTextView contentTx = layoutView.findViewById(R.id.content_tx);
        BaseTextView confirmTx = layoutView.findViewById(R.id.confirm_tx);
        BaseTextView cancelTx = layoutView.findViewById(R.id.cancel_tx);

        contentTx.setText(content);
        confirmTx.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (callback != null) {
                    callback.onStart();
                }
                dialog.dismiss();
            }
        });

        cancelTx.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (callback != null) {
                    callback.onSuccess();
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
        // The view is set after show() so it replaces the layout AlertDialog installs when it is
        // shown.
        dialog.show();
        dialog.setContentView(layoutView);
    }

    /**
     * Returns the shown dialog, or null for a null context. Confirm gives onStart and then,
     * through the dismiss listener, onFailure; any other dismissal gives onFailure only.
     */
    public static AlertDialog showAlertDialog(Context context, String title,
                                              String content, String confirmContent, final TaskCallback callback) {
        if (context == null)
            return null;

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.theme_dialog).create();
        // Only the team settings screen blocks closing by a touch outside.
        if (context instanceof TeamSettingActivty) {
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog.setCanceledOnTouchOutside(true);
        }

        View layoutView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_universal, null);
        BaseTextView titleTx = layoutView.findViewById(R.id.title_tx);
        BaseTextView contentTx = layoutView.findViewById(R.id.content_tx);
        BaseTextView confirmTx = layoutView.findViewById(R.id.confirm);

        titleTx.setText(title);
        contentTx.setText(content);
        confirmTx.setText(confirmContent);
        confirmTx.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (callback != null) {
                    callback.onStart();
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });

        dialog.show();
        dialog.setContentView(layoutView);

        return dialog;
    }

    /**
     * Three choices: confirm calls onStart, background run calls onSuccess, cancel calls nothing.
     * No dismiss listener is set, so closing by a touch outside or a back press reports nothing.
     */
    public static void showFinishDialog(Context context, String content, final TaskCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.theme_dialog).create();
        dialog.setCanceledOnTouchOutside(true);

        View layoutView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_finish_application, null);
        BaseTextView contentTx = layoutView.findViewById(R.id.content_tx);
        BaseTextView confirmTx = layoutView.findViewById(R.id.confirm_tx);
        BaseTextView cancelTx = layoutView.findViewById(R.id.cancel_tx);
        BaseTextView bgRunTx = layoutView.findViewById(R.id.background_run_tx);

        contentTx.setText(content);
        confirmTx.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (callback != null) {
                    callback.onStart();
                }
                dialog.dismiss();
            }
        });

        cancelTx.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                dialog.dismiss();
            }
        });

        bgRunTx.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (callback != null) {
                    callback.onSuccess();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setContentView(layoutView);
    }

    /**
     * Lets the user name an offline map region and pick a zoom range for box. The tile count and
     * size shown come from updateTileSizeText, which also stores them in offlineMapBean; confirm
     * fills in the rest and hands the bean to overlayListener.onItemChanged, cancel calls onClear,
     * and an outside touch closes with neither.
     */
    public static void showOfflineMapDialog(final Context context, final int sourceType, final boolean chineseSim, final OfflineMapManager mapManager,
                                            final BoundingBox box, final OverlayListener overlayListener) {
        if (context == null)
            return;

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.theme_dialog).create();
        dialog.setCanceledOnTouchOutside(true);

        View layoutView = LayoutInflater.from(context).inflate(R.layout.dialog_offlinemap_setup, null);
        dialog.setView(layoutView);
        dialog.show();
        // Replaces the content with a fresh inflation of the same layout, so the views below are
        // found on the dialog rather than in layoutView.
        dialog.getWindow().setContentView(R.layout.dialog_offlinemap_setup);

        final EditText mapNameEdt = dialog.findViewById(R.id.mapName_edt);
        final BaseTextView tileLevelTx = dialog.findViewById(R.id.tileLevel_tx);
        final RangeSeekBar seekBar = dialog.findViewById(R.id.seekbar);
        final BaseTextView tileSizeTv = dialog.findViewById(R.id.tileSize);
        final BaseTextView confirmTx = dialog.findViewById(R.id.confirm_tx);
        final BaseTextView cancelTx = dialog.findViewById(R.id.cancel_tx);

        final OfflineMapBean offlineMapBean = new OfflineMapBean();

        // The casts assume the seek bar holds Integer values; other Number types would throw
        // ClassCastException.
        tileLevelTx.setText(String.format(context.getString(R.string.map_tile),
                (Integer) seekBar.getSelectedMinValue(), (Integer) seekBar.getSelectedMaxValue()));

        int minLevel = (Integer) seekBar.getSelectedMinValue();
        int maxLevel = (Integer) seekBar.getSelectedMaxValue();
        // Fills the size line and the bean's count for the initial range before the user moves the
        // bar.
        updateTileSizeText(context, mapManager, box, minLevel, maxLevel, tileSizeTv, chineseSim, offlineMapBean);

        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, final Number minValue, final Number maxValue) {
                tileLevelTx.setText(String.format(context.getString(R.string.map_tile), (Integer) minValue, (Integer) maxValue));
                // The update is posted here and updateTileSizeText posts again, so the estimate
                // runs two handler turns after the level text changes.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTileSizeText(context, mapManager, box, (Integer) minValue, (Integer) maxValue, tileSizeTv, chineseSim, offlineMapBean);
                    }
                });
            }
        });
        confirmTx.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                int minLevel = (Integer) seekBar.getSelectedMinValue();
                int maxLevel = (Integer) seekBar.getSelectedMaxValue();
                String name = mapNameEdt.getText().toString().trim();
                // An empty or all-blank name shows a toast and returns early, leaving the dialog
                // open with nothing reported.
                if (TextUtils.isEmpty(name)) {
                    Resources resources = context.getResources();
                    ToastUtils.showToast(resources.getString(R.string.give_mame_to_map));
                    return;
                }

                // Tile count and size are not set here; the bean already holds them from the last
                // estimate, unless a posted update for the newest range has not run yet.
                offlineMapBean.setTileName(name);
                offlineMapBean.setMinLevel(minLevel);
                offlineMapBean.setMaxLevel(maxLevel);
                // The file is named after the trimmed input, e.g. "city" becomes
                // TilePaths.getTileDir(sourceType) + "city.sqlite"; a "/" becomes "_", so the file
                // stays in that folder.
                offlineMapBean.setPath(TilePaths.getTileDir(sourceType) + name.replace('/', '_') + ".sqlite");

                if (overlayListener != null) {
                    overlayListener.onItemChanged(offlineMapBean);
                }
                dialog.dismiss();
            }
        });
        cancelTx.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (overlayListener != null) {
                    overlayListener.onClear();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Runs on mainHandler's thread: estimates the tile count for box between the two levels, turns
     * it into a size at 25 KB a tile (100 tiles gives "2M"), shows both and writes both into
     * offlineMapBean for the confirm handler.
     */
    private static void updateTileSizeText(final Context context, final OfflineMapManager mapManager, final BoundingBox box,
                                           final int minLevel, final int maxLevel, final BaseTextView tileSizeTx,
                                           final boolean chineseSim, final OfflineMapBean offlineMapBean) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int tileCount = mapManager.estimateTileCount(box, minLevel, maxLevel);
                String tileSize = FormatUtils.formatFileSize(chineseSim, tileCount);
                tileSizeTx.setText(String.format(context.getString(R.string.tile_size_num), tileCount, tileSize));
                offlineMapBean.setTileCount(tileCount);
                offlineMapBean.setTileSize(tileSize);
            }
        });
    }

    /**
     * Confirm stores the trimmed text as the point's name, even when empty, then calls onStart;
     * cancel calls onSuccess. No dismiss listener is set, so a back press reports nothing.
     */
    public static void showEditDialog(Context context, final MapPoint point, final TaskCallback callback) {
        if (context == null)
            return;

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.theme_dialog).create();
        dialog.setCanceledOnTouchOutside(false);

        View layoutView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_universal, null);
        dialog.setView(layoutView);
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_edit_universal);

        final EditText contentEdt = dialog.findViewById(R.id.content_edt);
        final BaseTextView confirmTx = dialog.findViewById(R.id.confirm_tx);
        final BaseTextView cancelTx = dialog.findViewById(R.id.cancel_tx);

        confirmTx.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                point.setName(contentEdt.getText().toString().trim());

                if (callback != null) {
                    callback.onStart();
                }
                dialog.dismiss();
            }
        });
        cancelTx.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (callback != null) {
                    callback.onSuccess();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the open upgrade dialog instead of a new one while upgrading is set, even for a
     * different context. The dialog cannot be cancelled by back or an outside touch, so upgrading
     * clears only when code dismisses it. progressListener receives the progress bar and percent
     * text so it can drive them.
     */
    public static AlertDialog showUpgradeDialog(Context context, final ProgressTextListener progressListener) {
        if (context == null)
            return null;

        if (upgrading)
            return upgradeDialog;

        upgrading = true;

        upgradeDialog = new AlertDialog.Builder(context, R.style.theme_dialog).create();
        upgradeDialog.setCanceledOnTouchOutside(false);
        upgradeDialog.setCancelable(false);

        View layoutView = LayoutInflater.from(context).inflate(R.layout.upgrade_mcu, null);
        upgradeDialog.setView(layoutView);
        upgradeDialog.show();
        upgradeDialog.getWindow().setContentView(R.layout.upgrade_mcu);

        ProgressBar progressBar = upgradeDialog.findViewById(R.id.progressBar);
        BaseTextView percentTx = upgradeDialog.findViewById(R.id.grade_size);

        if (progressListener != null) {
            progressListener.bindProgress(progressBar, percentTx);
        }

        upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                upgrading = false;
            }
        });
        return upgradeDialog;
    }
}
