/*
 * Login channel over the union SDK. login only opens the SDK's page, and its outcome arrives
 * through the callback that registerCallback installs, so registerCallback must run first with an
 * activity in KLTool. A successful login stores the openId in SpUtil, where getOpenId here and
 * VVIAP read it, then sends ULoginResult, then asks for real-name info and sends UAddictionResult.
 * loginOut clears the stored openId.
 */
package com.quavedor.vivolib;

import android.text.TextUtils;

import com.quavedor.impl.ILogin;
import com.quavedor.script.KLBack;
import com.quavedor.util.SpUtil;
import com.quavedor.utilslib.KLConst;
import com.quavedor.utilslib.KLLog;
import com.quavedor.utilslib.KLTool;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class VVLogin implements ILogin {

    /**
     * SpUtil key of the signed-in account's openId; empty when nobody is signed in.
     */
    public static final String KEY_OPEN_ID = "vivo_open_id";

    private static final VVLogin sInstance = new VVLogin();

    public static VVLogin getInstance() {
        return sInstance;
    }

    public static String getOpenId() {
        // An empty string means no account is signed in; callers test for it with
        // TextUtils.isEmpty.
        return SpUtil.getInstance().getString(KEY_OPEN_ID, "");
    }

    public void registerCallback() {
        VivoUnionSDK.registerAccountCallback(KLTool.getActivity(), new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String userName, String openId, String authToken) {
                // The openId is stored before Unity is told, so a pay call made in response to
                // ULoginResult already finds it.
                SpUtil.getInstance().putString(KEY_OPEN_ID, openId);
                JSONObject json = new JSONObject();
                try {
                    json.put(KLBack.Key_Status, KLConst.Err_Success);
                    json.put("openId", openId);
                    json.put("userName", userName);
                    json.put("authToken", authToken);
                } catch (JSONException ignored) {
                }
                KLBack.ULoginResult(json);
                // 防沉迷: a real-named adult may play
                VivoUnionSDK.getRealNameInfo(KLTool.getActivity(), (isRealName, age) -> {
                    if (!isRealName) {
                        KLBack.UAddictionResult(KLConst.Err_Fail, "未实名认证");
                    } else if (age < 18) {
                        KLBack.UAddictionResult(KLConst.Err_Fail, "未成年");
                    } else {
                        KLBack.UAddictionResult(KLConst.Err_Success, "已实名成年");
                    }
                });
            }

            @Override
            public void onVivoAccountLoginCancel() {
                // A cancel leaves the stored openId alone, so an account that signed in earlier
                // stays current.
                KLBack.ULoginResult(KLBack.__getJson(KLConst.Err_LoginFail, KLConst.Msg_LoginFail));
            }
        });
    }

    @Override
    public void login(String param) {
        VivoUnionSDK.login(KLTool.getActivity());
    }

    @Override
    public void loginOut(String param) {
        // With no account signed in, Unity gets Err_LoginOutFail and the SDK is not called.
        if (TextUtils.isEmpty(getOpenId())) {
            KLBack.UOutLoginResult(KLBack.__getJson(KLConst.Err_LoginOutFail, KLConst.Msg_LoginOutFail));
            return;
        }
        VivoUnionSDK.logout(KLTool.getActivity());
        SpUtil.getInstance().putString(KEY_OPEN_ID, "");
        KLBack.UOutLoginResult(KLBack.__getJson(KLConst.Err_Success, KLConst.Msg_Success));
    }

    /**
     * param: {"roleId","roleName","roleLevel","serverId","serverName"}
     */
    @Override
    public void setUserMsg(String param) {
        try {
            JSONObject json = new JSONObject(param);
            // The constructor takes roleLevel before roleName, which is not the order the JSON
            // keys are documented in. A missing key is only logged, and Unity receives no reply.
            VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(json.getString("roleId"), json.getString("roleLevel"),
                    json.getString("roleName"), json.getString("serverId"), json.getString("serverName")));
        } catch (JSONException e) {
            KLLog.error("上报角色信息", param, e);
        }
    }
}
