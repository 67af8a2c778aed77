/*
 * Carries a task's uuid, error code and rebuilt APK path to onPostExecute.
 */
package com.zenbevio.bspatch;

public class TaskNode {
    public int errorCode;
    public int uuid;
    public String newApk;

}
