/*
 * Payment channel over the union SDK. Each IIAP method parses Unity's JSON, calls the SDK and
 * reports to Unity through a KLBack callback. The player's openId comes from the preference
 * VVLogin stores, so payment needs a prior login. registerCallback needs KLTool to hold an
 * activity; afterwards, unfinished orders the SDK reports are sent to UQueryOrderResult.
 * queryOrder itself sends Unity nothing.
 */
package com.quavedor.vivolib;

import android.text.TextUtils;

import com.quavedor.impl.IIAP;
import com.quavedor.script.KLBack;
import com.quavedor.utilslib.KLConst;
import com.quavedor.utilslib.KLEventName;
import com.quavedor.utilslib.KLTool;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VVIAP implements IIAP {

    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object.
     */
    private static final VVIAP sInstance = new VVIAP();

    public static VVIAP getInstance() {
        return sInstance;
    }

    /**
     * Paid orders not yet completed come back to Unity through UQueryOrderResult.
     */
    public void registerCallback() {
        VivoUnionSDK.registerMissOrderEventHandler(KLTool.getContext(), orders -> {
            // An empty list is reported as plain success with no orders key. Otherwise the status
            // is Err_OrderHandler, and each order becomes an object with cpOrderNumber, transNo
            // and amount.
            if (orders.isEmpty()) {
                KLBack.UQueryOrderResult(KLBack.__getJson(KLConst.Err_Success, KLConst.Msg_Success));
                return;
            }
            JSONObject json = KLBack.__getJson(KLConst.Err_OrderHandler, KLConst.Msg_OrderHandler);
            JSONArray list = new JSONArray();
            try {
                for (OrderResultInfo order : orders) {
                    JSONObject item = new JSONObject();
                    item.put("cpOrderNumber", order.getCpOrderNumber());
                    item.put("transNo", order.getTransNo());
                    item.put("amount", order.getProductPrice());
                    list.put(item);
                }
                json.put("orders", list);
            } catch (JSONException ignored) {
            }
            // This is sent even if building the list threw. In that case the message has the
            // status but no orders key.
            KLBack.UQueryOrderResult(json);
        });
    }

    @Override
    public void isSupportPay(String param) {
        // Payment counts as supported only if the SDK is initialized and an openId is stored.
        // loginOut empties the openId, which turns this false. The answer goes to UBackFunc under
        // the EHW_SUPPORT_PAY_KEY event name.
        boolean support = VivoUnionSDK.isInited() && !TextUtils.isEmpty(VVLogin.getOpenId());
        KLBack.UBackFunc(support ? KLBack.__getJson(KLConst.Err_Success, KLConst.Msg_Success)
                : KLBack.__getJson(KLConst.Err_Fail, KLConst.Msg_Fail), KLEventName.EHW_SUPPORT_PAY_KEY);
    }

    /**
     * param: {"cpOrderNumber","productName","productDesc","orderAmount"}
     */
    @Override
    public void buyProduct(String param) {
        VivoPayInfo payInfo;
        try {
            JSONObject json = new JSONObject(param);
            // If any of the four keys is missing, JSONException is thrown: Unity gets
            // Err_ExceptionJson and no payment starts. The openId is passed as stored, even when
            // it is empty.
            payInfo = new VivoPayInfo(KLConst.VivoAppId, json.getString("cpOrderNumber"), json.getString("productName"),
                    json.getString("productDesc"), json.getString("orderAmount"), VVLogin.getOpenId());
        } catch (JSONException e) {
            KLBack.UBuyResult(KLBack.__getJson(KLConst.Err_ExceptionJson, KLConst.Msg_ExceptionJson));
            return;
        }
        // Both outcomes echo cpOrderNumber from payInfo, so Unity can match the reply to its
        // order. transNo is added only when the code equals the success code.
        VivoUnionSDK.payV2(KLTool.getActivity(), payInfo, (code, info) -> {
            boolean paid = code == VivoConstants.PAYMENT_RESULT_CODE_SUCCESS;
            JSONObject json = paid ? KLBack.__getJson(KLConst.Err_Success, KLConst.Msg_Success)
                    : KLBack.__getJson(KLConst.Err_Fail, KLConst.Msg_Fail);
            try {
                json.put("cpOrderNumber", payInfo.getCpOrderNo());
                if (paid) {
                    json.put("transNo", info.getTransNo());
                }
            } catch (JSONException ignored) {
            }
            KLBack.UBuyResult(json);
        });
    }

    /**
     * param: {"cpOrderNumber"}
     */
    @Override
    public void completeOrder(String param) {
        try {
            String cpOrderNumber = new JSONObject(param).getString("cpOrderNumber");
            // The reply, which echoes the order number, is sent right after this call returns. A
            // missing cpOrderNumber or unparsable text instead yields Err_ExceptionJson, and
            // nothing is reported to the SDK.
            VivoUnionSDK.reportOrderComplete(cpOrderNumber);
            JSONObject json = KLBack.__getJson(KLConst.Err_Success, KLConst.Msg_Success);
            json.put("cpOrderNumber", cpOrderNumber);
            KLBack.UCompleteOrderResult(json);
        } catch (JSONException e) {
            KLBack.UCompleteOrderResult(KLBack.__getJson(KLConst.Err_ExceptionJson, KLConst.Msg_ExceptionJson));
        }
    }

    @Override
    public void queryOrder(String param) {
        VivoUnionSDK.queryMissOrderResult(VVLogin.getOpenId());
    }
}
