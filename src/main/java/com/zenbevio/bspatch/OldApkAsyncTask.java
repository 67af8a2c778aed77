/*
 * Checks in the background that the installed APK's MD5 matches the expected value, reporting
 * progress 0, then 100 with code 0 or -1, to Unity.
 */
package com.zenbevio.bspatch;

import android.os.AsyncTask;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class OldApkAsyncTask extends AsyncTask<String, Integer, TaskNode>{

    /**
     * Per instance, unlike BsdiffAsyncTask's static flag, and BsPatchUtil creates a new instance
     * per call, so it only stops a second start of the same object.
     */
    boolean isRunning = false;

    public boolean BeginAsyncTask(String uuid, String oldApkPath, String oldApkMd5) {
        if (isRunning) {
            return false;
        }
        isRunning = true;
        execute(uuid, oldApkPath, oldApkMd5);
        return true;
    }

    @Override
    protected TaskNode doInBackground(String... strings) {
        TaskNode ret = new TaskNode();

        int uuid = Integer.parseInt(strings[0]);
        String oldApkPath = strings[1];
        String oldApkMd5 = strings[2];

        ret.uuid = uuid;
        ret.errorCode = 0;
        publishProgress(uuid, 0, 0);

        // 要保证旧的apk是原始
        if (!oldApkMd5.equals(BsPatchUtil.getMD5(new File(oldApkPath)))) {
            publishProgress(uuid, 100, -1);
            ret.errorCode = -1;
            return ret;
        }
        publishProgress(uuid, 100, 0);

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

    }
}
