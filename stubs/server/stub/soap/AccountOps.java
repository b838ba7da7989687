/* Stand-in server: signing in, as an owner (GetAD_AuthenticateUser) and as a tenant (OAM_TENANT_DETAILS with sLogin X). */
package stub.soap;

import java.util.Map;

class AccountOps implements SoapServer.Area {

    @Override
    public void install(SoapServer server) {
        server.operation("GetAD_AuthenticateUser", call -> {
            Map<String, String> user = call.store().first("user", "UserID", call.arg("sUserID"));
            if (user == null || !user.get("Password").equals(call.arg("sPassword"))) {
                return Xml.dataSet("<Error>" + Xml.el("ErrorMsg", "Login@Invalid user name or password.") + "</Error>");
            }
            return Xml.dataSet("<User>" + Xml.el("BpName", user.get("BpName")) + Xml.el("EMail", user.get("EMail"))
                    + Xml.el("Mobile", user.get("Mobile")) + Xml.el("tenantNumber", user.get("PartnerID")) + "</User>"
                    + "<Session>" + Xml.el("SID", server.openSession(user)) + "</Session>");
        });
        server.operation("OAM_TENANT_DETAILS", call -> {
            if (call.arg("sLogin").equals("X")) {
                Map<String, String> tenant = call.store().first("tenant", "SGENR", call.arg("sSgenr"),
                        "SWENR", call.arg("sSwenr"), "MOBILE", call.arg("sMobile"));
                if (tenant == null || tenant.get("DISABLE_TEN").equals("X")) {
                    return Xml.dataSet(Xml.row("RESULT", Map.of("EX_SUBRC", "4",
                            "EX_MSG", "Tenant Login@No tenant found for this building, unit and mobile number.")));
                }
                return Xml.dataSet(Xml.row("TENANT", tenant, "NAME", "EMAIL", "MOBILE", "USER_ID", "SWENR")
                        + "<Session>" + Xml.el("SID", server.openSession(tenant)) + Xml.el("SGENR_SNO", tenant.get("SGENR_SNO")) + "</Session>"
                        + Xml.row("RESULT", Map.of("EX_SUBRC", "0", "EX_MSG", "")));
            }
            return TenantAmenityOps.tenants(call);
        });
    }
}
