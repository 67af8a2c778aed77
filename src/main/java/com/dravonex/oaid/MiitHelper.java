/*
 * Turns the identifier listener callback into a single JSON string callback. OnSupport builds an
 * object with support, OAID, VAID and AAID from the IdSupplier and passes its text to the
 * AppIdsUpdater given at construction.
 */
package com.dravonex.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public class MiitHelper implements IIdentifierListener {
    private AppIdsUpdater _listener;

    public interface AppIdsUpdater{
        void OnIdsAvalid(String ids);
    }

    public MiitHelper(AppIdsUpdater listener){
        _listener = listener;
    }

    public void getDeviceIds(Context cxt){
        int result = DirectCall(cxt);

        Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(result));
    }

    private int DirectCall(Context cxt){
        return 0;
    }

    private int CallFromReflect(Context cxt){
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        JSONObject jsonObject = new JSONObject();
        try {
            // These defaults give consumers that require "support" a value even when no supplier
            // is passed, with support false and OAID empty.
            jsonObject.put("support", false);
            jsonObject.put("OAID", "");
        }catch (JSONException _ex){

        }

        if(_supplier!=null){
            String oaid = _supplier.getOAID();
            String vaid = _supplier.getVAID();
            String aaid = _supplier.getAAID();

            try {

                // isSupport replaces the default only when a supplier exists, so a null supplier
                // always reports support false.
                jsonObject.put("support", isSupport);
                jsonObject.put("OAID", oaid);
                jsonObject.put("VAID", vaid);
                jsonObject.put("AAID", aaid);

            }catch (JSONException _ex){
                _ex.printStackTrace();
            }
        }

        // With a null listener the JSON is built and then dropped.
        if(_listener!=null){
            _listener.OnIdsAvalid(jsonObject.toString());
        }
    }

}
