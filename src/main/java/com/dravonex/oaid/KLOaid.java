/*
 * Fetches the device OAID through MdidSdkHelper and caches it in a static field. InitOaid runs
 * __initOaid on the UI thread of KLTool's activity. The SDK answer arrives as JSON in the listener
 * wrapped by a MiitHelper, which stores the OAID and forwards the JSON to KLBack under
 * EOAID_GET_KEY. GetOaid reads only that cache.
 */
package com.dravonex.oaid;

import android.app.Activity;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.eltevel.old.DeviceInfo;
import com.quavedor.script.KLBack;
import com.quavedor.utilslib.KLEventName;
import com.quavedor.utilslib.KLLog;
import com.quavedor.utilslib.KLTool;

import org.json.JSONException;
import org.json.JSONObject;

public class KLOaid {

    /**
     * Stays empty until a callback carrying an "OAID" key arrives; it is written from the SDK
     * listener and read by GetOaid.
     */
    private static String mOaidVal = "";

    public static void InitOaid(){

        final Activity activity = KLTool.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    __initOaid();
                }catch (Exception _ex){
                    _ex.printStackTrace();
                }
            }
        });

    }

    public static void __initOaid(){

        int errCode = MdidSdkHelper.InitSdk(KLTool.getApplication().getApplicationContext(), true, new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String ids) {
                try {

                    KLLog.print("oaid:" + ids);

                    JSONObject jsonObject = new JSONObject(ids);
                    // throws if "support" is missing
                    jsonObject.getBoolean("support");
                    // A null OAID from the supplier leaves no key here, because JSONObject.put
                    // drops null values, so the cache keeps its previous value.
                    if(jsonObject.has("OAID")) {
                        mOaidVal = jsonObject.getString("OAID");
                    }
                    KLBack.UBackFunc(jsonObject, KLEventName.EOAID_GET_KEY);

                }catch (JSONException _ex){
                    _ex.printStackTrace();
                }
            }
        }));

        // errCode is only the SDK start result; the IDs themselves arrive later through
        // OnIdsAvalid.
        KLLog.print("oaid 结果:" + errCode);

    }

    //获得oaid (同步)
    public static String GetOaid(){

        return mOaidVal;

    }

    //获得原始oaid
    public static String GetDeviceOaid(){
        // DeviceInfo.getOAID reads the same cache, so this is "" until OnIdsAvalid has run.
        return DeviceInfo.getOAID();
    }

}
