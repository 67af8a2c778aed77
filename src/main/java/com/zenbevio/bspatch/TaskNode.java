package com.zenbevio.bspatch;

public class TaskNode {
    public int errrorCode;
    public int uuid;
    public String newApk;

}
