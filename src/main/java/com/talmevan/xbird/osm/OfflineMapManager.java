/*
 * Queues offline map area downloads and runs them one at a time through a single osmdroid
 * CacheManager, writing each task's tiles into its own SQLite archive. A task passes through
 * enqueueTask, which checks network and storage, and then executeTask, which starts the download
 * or, if another task is running, moves it to the queue tail as waiting. A DownloadCallback per
 * task updates its state and progress, tells observers through the static Notifier and stores the
 * task with OfflinemapDao. Completion, failure or cancelling the running task calls startNextTask,
 * which clears currentTask and takes the head of the queue.
 */
package com.talmevan.xbird.osm;

import android.content.Context;

import com.talmevan.xbird.app.database.offlinemap.OfflinemapDao;
import com.talmevan.xbird.app.util.Logger;
import com.talmevan.xbird.app.util.NetworkUtils;
import com.talmevan.xbird.app.util.StorageUtils;
import com.talmevan.xbird.control.listener.Notifier;
import com.talmevan.xbird.control.listener.Observer;

import java.util.LinkedList;

import org.osmdroid.tileprovider.modules.SqliteArchiveTileWriter;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;

public class OfflineMapManager {

    private MapView mapView;

    /**
     * 等待执行的任务列表
     */
    private LinkedList<OfflineMapBean> pendingTasks = new LinkedList<>();
    /**
     * 当前正在执行的任务
     */
    private OfflineMapBean currentTask;

    private Context context;

    /**
     * One downloader serves every task of this manager, so cancelling its jobs stops whatever is
     * running.
     */
    private final org.osmdroid.tileprovider.cachemanager.CacheManager tileDownloader;

    /**
     * Static, so all OfflineMapManager instances share the same observers and each one's events
     * reach all of them.
     */
    private static Notifier notifier = new Notifier();

    /**
     * 设置观察者
     *
     * @param observer 观察者
     */
    public void addListener(Observer observer) {
        notifier.addObserver(observer);
    }

    /**
     * 移除这个观察者
     *
     * @param observer 观察者
     */
    public void removeListener(Observer observer) {
        notifier.removeObserver(observer);
    }

    /**
     * Changes the provider used by downloads started after this call.
     */
    public void setTileSource(MapTileProviderBase tileSource) {
        this.tileDownloader.setTileProvider(tileSource);
    }

    /**
     * Builds the downloader from an explicit provider and zoom range; mapView stays null with this
     * constructor.
     */
    public OfflineMapManager(Context context, MapTileProviderBase tileSource, int minZoom, int maxZoom) {
        this.context = context;
        this.tileDownloader = new org.osmdroid.tileprovider.cachemanager.CacheManager(tileSource, minZoom, maxZoom);
    }

    public OfflineMapManager(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
        // The downloader takes its settings from the given map view.
        this.tileDownloader = new org.osmdroid.tileprovider.cachemanager.CacheManager(mapView);
    }

    public int estimateTileCount(BoundingBox box, int minZoom, int maxZoom) {
        // Counts tiles in the box over the zoom range without downloading anything, so a size can
        // be shown before a task is queued.
        return tileDownloader.possibleTilesInArea(box, minZoom, maxZoom);
    }

    /**
     * 取消任务
     *
     * @param task 任务
     */
    public void cancelTask(OfflineMapBean task) {
        // The running task is matched by tile name, not identity, so a different object with the
        // same name also cancels it; a null task throws here while a task is running.
        if (this.currentTask != null && this.currentTask.getTileName().equals(task.getTileName())) {
            this.currentTask = null;
            if (null != tileDownloader) {
                tileDownloader.cancelAllJobs();
            }
            // startNextTask also clears currentTask and starts the queue head if network and
            // storage allow.
            startNextTask();
        } else {
            // LinkedList.remove uses equals; a task that is neither running nor queued is left as
            // is.
            pendingTasks.remove(task);
        }
    }

    /**
     * 添加一个任务
     *
     * @param task 任务
     */
    public void enqueueTask(OfflineMapBean task) {
        // Every network type other than -1 takes the same path; only space decides between running
        // now and waiting.
        int type = NetworkUtils.getNetworkType(context);
        if (type != -1) {// -1 表示无网络
            if (type == 1) {
                if (StorageUtils.checkSpaceEnough(context)) {
                    executeTask(task); //执行当前任务
                } else {
                    // With too little storage the task waits in the queue. Nothing retries it
                    // until startNextTask runs after another task finishes, fails or is cancelled.
                    // A running task keeps running.
                    pendingTasks.add(task);
                }
            } else {
                if (StorageUtils.checkSpaceEnough(context)) {
                    executeTask(task); //执行当前任务
                } else {
                    pendingTasks.add(task);
                }
            }
        } else {
            // With no network the task is neither run nor queued, and observers are not told.
            Logger.error("无网络");
        }
    }

    /**
     * Binds one task to its archive writer, so each callback changes only that task's state.
     */
    private class DownloadCallback implements org.osmdroid.tileprovider.cachemanager.CacheManager.CacheManagerCallback {

        private OfflineMapBean task;
        private SqliteArchiveTileWriter tileOutput;

        public DownloadCallback(OfflineMapBean task, SqliteArchiveTileWriter tileOutput) {
            this.task = task;
            this.tileOutput = tileOutput;
        }

        // 开始下载
        @Override
        public void downloadStarted() {
            // Read before state is overwritten below: a task last marked 1 or 3 already has a
            // stored record, so it is updated instead of added again.
            boolean isContinued = task.getDownloadState() == 1
                    || task.getDownloadState() == 3;
            if (notifier != null) {
                Logger.error("开始下载");
                task.setDownloadState(1);
                notifier.notifyChanged(task);
            }
            if (isContinued) {
                new OfflinemapDao(context).save(task);
            } else {
                new OfflinemapDao(context).add(task);
            }
        }

        /**
         * The downloader's tile count is ignored; progress comes only from updateProgress.
         */
        @Override
        public void setPossibleTilesInArea(int value) {

        }

        // 下载进度
        @Override
        public void updateProgress(int progress, int total, int current, int totalSize) {
            if (notifier != null) {
                Logger.error("下载中：" + progress);
                // State 6 is set on every progress event, replacing the 1 set when the download
                // began.
                task.setDownloadState(6);
                task.setProgress(progress);
                notifier.notifyChanged(task);
            }
        }

        // 下载完成
        @Override
        public void onTaskComplete() {
            if (notifier != null) {
                Logger.error("下载完成");
                // Progress is forced to 100 because the last progress event need not report it.
                task.setProgress(100);
                task.setDownloadState(0);
                notifier.notifyChanged(task);
                new OfflinemapDao(context).save(task);
                // Detaching the writer releases this task's archive before the next task opens its
                // own.
                if (null != tileOutput)
                    tileOutput.onDetach();
                startNextTask();
            }
        }

        // 下载失败
        @Override
        public void onTaskFailed(int errorCode) {
            if (notifier != null) {
                Logger.error("下载失败");
                task.setDownloadState(3);
                notifier.notifyChanged(task);
                new OfflinemapDao(context).save(task);
                if (null != tileOutput)
                    tileOutput.onDetach();
            }
            // Unlike completion, the queue advances here even outside the notifier check.
            startNextTask();
        }
    }

    /**
     * 执行这个任务
     *
     * @param task 任务对象
     */
    private void executeTask(OfflineMapBean task) {
        // Only one download runs at a time; removing first keeps a task from appearing twice, and
        // the add puts it at the tail.
        if (currentTask != null) {
            pendingTasks.remove(task);
            pendingTasks.add(task);
            if (task != null) {
                if (notifier != null) {
                    // State 5 marks the task as waiting in the queue.
                    task.setDownloadState(5);
                    notifier.notifyChanged(task);
                }
            }
        } else {
            // Set before the async start so any enqueue during the download goes to the queue.
            this.currentTask = task;
            try {
                SqliteArchiveTileWriter output = new SqliteArchiveTileWriter(task.getPath());
                // Returns at once; the DownloadCallback drives the rest, including starting the
                // next task.
                tileDownloader.downloadAreaAsync(context,
                        task.getBox(),
                        task.getMinLevel(),
                        task.getMaxLevel(),
                        output,
                        new DownloadCallback(task, output));
            } catch (Exception e) {
                e.printStackTrace();
                // Shown as failed, and the queue moves on as after any failed download.
                task.setDownloadState(3);
                notifier.notifyChanged(task);
                startNextTask();
            }
        }
    }

    /**
     * synchronized because callbacks may arrive from the downloader's threads; executeTask can
     * call back into this method when starting the next task fails.
     */
    private synchronized void startNextTask() {
        this.currentTask = null;
        if (!pendingTasks.isEmpty()) {
            // The head is taken off the queue before the checks, so with no network it is neither
            // run nor put back.
            OfflineMapBean next = pendingTasks.pollFirst(); //把任务删掉
            int type = NetworkUtils.getNetworkType(context);
            if (type != -1) {
                if (type == 1) {
                    if (StorageUtils.checkSpaceEnough(context)) {
                        executeTask(next);
                    } else {
                        // Goes to the tail, so other queued tasks come first on the next call.
                        pendingTasks.add(next); //重新添加到任务队列中去
                    }
                } else {
                    if (StorageUtils.checkSpaceEnough(context)) {
                        executeTask(next);
                    } else {
                        pendingTasks.add(next); //重新添加到任务队列中去
                    }
                }
            } else {
                Logger.error("无网络");
            }
        }
    }
}
