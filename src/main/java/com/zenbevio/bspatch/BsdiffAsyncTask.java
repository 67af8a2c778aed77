/*
 * Verifies the installed APK and the patch file by MD5, applies the native patch, then verifies
 * the rebuilt APK, all on a background thread. Every stage reports (uuid, progress, errorCode) to
 * Unity as JSON, and failures end with progress 100 and a negative code. The static isRunning
 * flag, shared by all instances, allows one patch at a time and is cleared in onPostExecute.
 */
package com.zenbevio.bspatch;

import android.os.AsyncTask;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class BsdiffAsyncTask extends AsyncTask<String, Integer, TaskNode> {

    static boolean isRunning = false;

    public boolean BeginAsyncTask(String uuid, String oldApkPath, String oldApkMd5, String newApkPath, String newApkMd5, String out, String outMd5) {
        if (isRunning) {
            return false;
        }
        isRunning = true;
        execute(uuid, oldApkPath, oldApkMd5, newApkPath, newApkMd5, out, outMd5);
        return true;
    }

    @Override
    protected TaskNode doInBackground(String... strings) {
        TaskNode ret = new TaskNode();

        // Slots follow BeginAsyncTask's order; indexes 3 and 4 hold the patch file and its
        // expected MD5.
        int uuid = Integer.parseInt(strings[0]);
        String oldApkPath = strings[1];
        String oldApkMd5 = strings[2];
        String newApkPath = strings[3];
        String newApkMd5 = strings[4];
        String out = strings[5];
        String outMd5 = strings[6];

        ret.uuid = uuid;
        ret.errorCode = 0;
        publishProgress(uuid, 10, 0);

        // 要保证旧的apk是原始
        if (!oldApkMd5.equals(BsPatchUtil.getMD5(new File(oldApkPath)))) {
            publishProgress(uuid, 100, -1);
            ret.errorCode = -1;
            return ret;
        }
        publishProgress(uuid, 20, 0);

        // 要保证增量包是原始包
        String patchMd5 = BsPatchUtil.getMD5(new File(newApkPath));
        publishProgress(uuid, 90, 0);
        if (!newApkMd5.equals(patchMd5)) {
            publishProgress(uuid, 100, -2);
            ret.errorCode = -2;
            return ret;
        }

        // A leftover new.apk is removed first, so if bspatch writes nothing the MD5 check sees a
        // missing file, getMD5 returns null and the result is -3.
        File file = new File(out);
        if (file.exists())
            file.delete();

        BsPatchUtil.bspatch(oldApkPath, out, newApkPath);

        publishProgress(uuid, 99, 0);
        // 要保证合成的apk是正常的
        if (!outMd5.equals(BsPatchUtil.getMD5(new File(out)))) {
            publishProgress(uuid, 100, -3);
            ret.errorCode = -3;
        } else {
            ret.newApk = out;
        }

        return ret;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int uuid = values[0];
        int progress = values[1];

        UnityPlayer.UnitySendMessage("BsDiffUtils", "DispatchProgress",
                BsPatchUtil.getData(uuid, values[2], "", progress, ""));
    }

    @Override
    protected void onPostExecute(TaskNode taskNode) {
        isRunning = false;
        try {
            // Failures were already reported from doInBackground, so only success sends the final
            // message carrying the APK path.
            if (taskNode == null || taskNode.errorCode != 0) {
                return;
            }
            UnityPlayer.UnitySendMessage("BsDiffUtils", "DispatchProgress",
                    BsPatchUtil.getData(taskNode.uuid,0, "", 100, taskNode.newApk));
        }catch (Exception e2){
            publishProgress( taskNode.uuid, 100, -4);
            Log.e("BsdiffAsyncTask", e2.toString());
        }
    }

}
