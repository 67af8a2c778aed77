/*
 * Copies asset directory trees to file-system directories in the background, pairing assetDirs[i]
 * with destDirs[i]. It first lists every file in each tree, then copies them one by one, reporting
 * per-directory progress to Unity and a final 100 with code 0 or -1. Unlike the patch task it has
 * no running guard, so several copies can run at once.
 */
package com.zenbevio.bspatch;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CopyAssets extends AsyncTask<String[], Integer, TaskNode> {

    Activity _activity;

    /**
     * Reused for every file this task copies.
     */
    byte[] _buffer = new byte[4096];


    public boolean BeginAsyncTask(Activity activity,
                                  String[] uuid,
                                  String[] assetDirs,
                                  String[] destDirs)
    {

        _activity = activity;
        execute(uuid, assetDirs, destDirs);

        return true;
    }

    @Override
    protected TaskNode doInBackground(String[]... ss) {
        TaskNode ret = new TaskNode();

        // The uuid arrives as the only element of the first array; destDirs needs at least as many
        // entries as assetDirs.
        int uuid = Integer.parseInt(ss[0][0]);
        String[] assetDirs = ss[1];
        String[] destDirs = ss[2];

        ret.uuid = uuid;
        ret.errorCode = 0;
        publishProgress(uuid, 0, 0);



        // 先找出所有文件
        List<List<String>> lst = new ArrayList<>();
        for (int i = 0; i < assetDirs.length; i++){
            List<String> items = new ArrayList<>();
            GetAssets(items, assetDirs[i]);
            lst.add(items);
        }


        for (int i = 0; i < lst.size(); i++){
            List<String> items = lst.get(i);


            float count = items.size();
            int progress = 0;
            for ( int j = 0; j < items.size(); j++) {
                String str = items.get(j);
                // A failed file marks the whole run -1, but copying continues with the rest.
                if (!Copy(str, destDirs[i], assetDirs[i])) {
                    ret.errorCode = -1;
                }
                // Reports each whole percent at most once and restarts at 0 for each directory:
                // with 4 files, j=0..3 send 0, 25, 50, 75, and progress is set one past the value
                // sent; with 200 files j=1 gives 0.5 and is skipped. 100 is never sent inside the
                // loop.
                if (j*1.0f / count*100 >= progress){
                    progress = (int) (j*1.0f / count*100);
                    publishProgress(uuid, progress, 0);
                    progress++;
                }


            }

        }

        // 100 only once every directory is copied, with -1 if any file failed.
        publishProgress(uuid, 100, ret.errorCode);


        Log.e("TAG","!!!!!!!!!!!!!!!!!!!!!!!!!copyFileIfNeed(): end");

        return ret;
    }

    private void GetAssets(List<String> list, String dirPath) {
        String[] files;
        try {
            // 获取该目录里有什么文件和文件夹
            files = _activity.getAssets().list(dirPath);
            // 如果该目录里有内容，继续迭代
            if (files.length > 0) {
                for (String file : files) {
                    GetAssets(list, String.format("%s/%s", dirPath, file));
                }
            } else { // 如果是一个文件，就将路径添加进list
                list.add(dirPath);
            }
        } catch (Exception e) {
            Log.w("AssetsMgr", e.toString());
        }
    }

    private boolean Copy(String path, String destDir, String srcDir){
        // 需要拷贝的文件名
        String fileName = path.substring(srcDir.length() + 1);

        // 目标文件
        File destFile = new File(String.format("%s/%s", destDir, fileName));


        try {

            // 判断目标文件夹是否存在
            File parentFile = destFile.getParentFile();
            if (!parentFile.exists())
                parentFile.mkdirs();


            // 删除已存在的文件
            if (destFile.exists())
                destFile.delete();
            destFile.createNewFile();


            // 写入新的文件
            InputStream is = _activity.getApplicationContext().getAssets().open(path);
            if (is == null){
                return false;
            }

            try (is; OutputStream os = new FileOutputStream(destFile)) {
                int count;
                while ((count = is.read(_buffer)) > 0) {
                    os.write(_buffer, 0, count);
                    os.flush();
                }
            }

            return true;
        } catch (Exception e) {
            Log.e("FileCopy", "!!!!!!!!!!!!!!!!!!!!!!!!!copyFileIfNeed(): "+ e);
            // Removes a partly written file so a failed copy leaves nothing behind.
            destFile.delete();
            return false;
        }
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        int uuid = values[0];
        int progress = values[1];

        UnityPlayer.UnitySendMessage("BsDiffUtils", "DispatchProgress",
                BsPatchUtil.getData(uuid, values[2], "", progress, ""));
    }

    /**
     * Nothing to do here: the final status was already sent as progress 100.
     */
    @Override
    protected void onPostExecute(TaskNode taskNode) {

    }
}
