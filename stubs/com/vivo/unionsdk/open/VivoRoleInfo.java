/* Stand-in for the vivo union SDK's role report (see VivoUnionSDK). */
package com.vivo.unionsdk.open;

public class VivoRoleInfo {
    private final String roleId;
    private final String roleLevel;
    private final String roleName;
    private final String serviceAreaId;
    private final String serviceAreaName;

    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String serviceAreaId, String serviceAreaName) {
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.serviceAreaId = serviceAreaId;
        this.serviceAreaName = serviceAreaName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServiceAreaName() {
        return serviceAreaName;
    }
}
