/*
 * Stand-in for the customer service chat SDK's session settings (see SobotApi): each setter keeps
 * its value under its own name, which get(name) reads back.
 */
package com.sobot.chat.api.model;

import com.sobot.chat.api.enumtype.SobotAutoSendMsgMode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class Information {

    private final Map<String, Object> values = new HashMap<>();

    /**
     * get(name) exists only in this stub and reads back whatever a setter stored under its own
     * name: setUname("x") then get("uname") gives "x". No setter checks its value.
     */
    public Object get(String name) {
        return values.get(name);
    }

    public String getUid() {
        return (String) values.get("uid");
    }

    public void setAppkey(String appkey) { values.put("appkey", appkey); }

    public void setRobotCode(String robotCode) { values.put("robotCode", robotCode); }

    public void setUid(String uid) { values.put("uid", uid); }

    public void setUname(String uname) { values.put("uname", uname); }

    public void setVisitTitle(String visitTitle) { values.put("visitTitle", visitTitle); }

    public void setFace(String face) { values.put("face", face); }

    public void setRealname(String realname) { values.put("realname", realname); }

    public void setEmail(String email) { values.put("email", email); }

    public void setTel(String tel) { values.put("tel", tel); }

    public void setCustomInfo(Map<String, String> customInfo) { values.put("customInfo", customInfo); }

    public void setCustomerFields(Map<String, String> customerFields) { values.put("customerFields", customerFields); }

    public void setShowSatisfaction(boolean show) { values.put("showSatisfaction", show); }

    public void setArtificialIntelligence(boolean on) { values.put("artificialIntelligence", on); }

    public void setArtificialIntelligenceNum(int num) { values.put("artificialIntelligenceNum", num); }

    public void setUseVoice(boolean useVoice) { values.put("useVoice", useVoice); }

    public void setUseRobotVoice(boolean useRobotVoice) { values.put("useRobotVoice", useRobotVoice); }

    public void setInitModeType(int type) { values.put("initModeType", type); }

    public void setTransferKeyWord(HashSet<String> keyWords) { values.put("transferKeyWord", keyWords); }

    public void setSkillSetId(String id) { values.put("skillSetId", id); }

    public void setSkillSetName(String name) { values.put("skillSetName", name); }

    public void setTranReceptionistFlag(int flag) { values.put("tranReceptionistFlag", flag); }

    public void setReceptionistId(String id) { values.put("receptionistId", id); }

    public void setAutoSendMsgMode(SobotAutoSendMsgMode mode) { values.put("autoSendMsgMode", mode); }

    public void setQueueFirst(boolean queueFirst) { values.put("queueFirst", queueFirst); }
}
