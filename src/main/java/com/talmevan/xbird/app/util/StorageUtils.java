/*
 * Reports free space in megabytes on the storage holding TilePaths.externalDir and rejects work
 * when it is under 50 MB.
 */
package com.talmevan.xbird.app.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.storage.TilePaths;

public class StorageUtils {

    private static final String TAG = "k";

    /**
     * Checks if external storage is available for read and write
     * <p>
     * 如果sdcard不存在，则返回false
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取当前SD卡的剩余空间
     * @return 剩余空间 返回MB
     */
    public static float getAvailableSpaceMb() {
        // Unmounted storage reports 0, which makes checkSpaceEnough fail.
        if (!isExternalStorageMounted()) {
            //SDCard Not mounted
            return 0;
        }
        //获取sdcard根目录的剩余块数 ；
        StatFs statFs = new StatFs(TilePaths.externalDir.getPath());
        long blockSize = statFs.getBlockSize();     //一个块的大小字节
        long blocks = statFs.getAvailableBlocks();  //剩余的块数
        // Both factors are long, so the product does not overflow int: 4096-byte blocks times
        // 25600 free gives 104857600 bytes, that is 100 MB.
        float needSize = blockSize * blocks / 1024.0F / 1024.0F;   //剩余的空间大小MB
        return needSize;
    }

    public static boolean checkSpaceEnough(Context context) {
        float space = getAvailableSpaceMb();
        // Below 50 MB a toast is shown and false is returned.
        if (space < 50) {
            ToastUtils.showToast(context.getString(R.string.out_memory));
            return false;
        }
        return true;
    }

}
