/*
 * Provides debug-only logging. print, error and warn take any number of values, and the U-prefixed
 * variants take a single string. All of them funnel into __log with a level. __log drops
 * everything when KLCall.isDebug() is false, joins the values into one line and writes it to
 * logcat at info, error or warning level.
 */
package com.quavedor.utilslib;

import android.util.Log;

import com.quavedor.script.KLCall;

public class KLLog {
    private static final int T_INFO = 0;
    private static final int T_ERR = 1;
    private static final int T_WARN = 2;

    private static void __log(int _type, Object ...param){
        if(!KLCall.isDebug()){ return; }

        // A null array, such as print((Object[]) null), is reported at error level instead of
        // being dropped.
        if (param == null) {
            Log.e("java-quavedor","日志 param is null");
            return;
        }
        String text = "java-quavedor:";
        // Example: print("a", 1) logs "java-quavedor:a  1  ", since each part gets two trailing
        // spaces.
        for (Object obj : param) {
            // Null elements print as the word null instead of throwing on toString.
            if (obj == null) obj = "null";
            text += obj.toString() + "  ";
        }
        // ----------------------------------------------
        //-- log
        // ----------------------------------------------
        if (T_INFO == _type){
            Log.i("java-quavedor:",text);
        }else if (T_WARN == _type){
            Log.w("java-quavedor:",text);
        }else if (T_ERR == _type){
            Log.e("java-quavedor:",text);
        }

    }

    public static void print(Object... obstr) {
    	__log(T_INFO,obstr);
    }
    public static void error(Object... obstr) {
    	__log(T_ERR,obstr);
    }
    public static void warn(Object... obstr) {
        __log(T_WARN,obstr);
    }

    public static void UPrint(String str) {
        __log(T_INFO,str);
    }
    public static void UError(String str) {
        __log(T_ERR,str);
    }
    public static void UWarn(String str) {
        __log(T_WARN,str);
    }

}
