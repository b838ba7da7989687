/*
 * Stand-in server: accounts and sessions. Signing in as an owner (GetAD_AuthenticateUser) and as a
 * tenant (OAM_TENANT_DETAILS with sLogin X); an owner's registration (generateCaptcha,
 * GetSPWS_ValidateUser, SetAD_CheckAndCreateUser); a forgotten user name or password
 * (SetAD_ForgotUserIDbyMobileEmail, SetAD_ForgotPassword, SetAD_ForgotPasswordOTP_PartnerID);
 * signing out (setAD_logoutUser) and the device's push registration (OAM_PUSH_REGISTRATION).
 * What the service would send to a user's e-mail or mobile (a user name, an OTP) is kept in the
 * "message" table and printed on the console; the captchas it drew, in "captcha".
 */
package stub.soap;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountOps implements SoapServer.Area {

    private static final String CAPTCHA_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final SecureRandom random = new SecureRandom();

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
                if (tenant == null || tenant.get("DISABLE_TEN").equals("D")) {
                    return Xml.dataSet(Xml.row("RESULT", Map.of("EX_SUBRC", "4",
                            "EX_MSG", "Tenant Login@No tenant found for this building, unit and mobile number.")));
                }
                return Xml.dataSet(Xml.row("TENANT", tenant, "NAME", "EMAIL", "MOBILE", "USER_ID", "SWENR")
                        + "<Session>" + Xml.el("SID", server.openSession(tenant)) + Xml.el("SGENR_SNO", tenant.get("SGENR_SNO")) + "</Session>"
                        + Xml.row("RESULT", Map.of("EX_SUBRC", "0", "EX_MSG", "")));
            }
            return TenantAmenityOps.tenants(call);
        });

        // the captcha text, which the app draws as a picture and compares itself
        server.operation("generateCaptcha", call -> {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                text.append(CAPTCHA_LETTERS.charAt(random.nextInt(CAPTCHA_LETTERS.length())));
            }
            call.store().add("captcha", record("DEVICE", call.arg("sDeviceID"), "TAG", call.arg("sTag"), "TEXT", text.toString()));
            return Xml.dataSet("<generateCaptchaResponse>" + Xml.el("generateCaptchaResult", text.toString()) + "</generateCaptchaResponse>");
        });

        // registration, step 1: a business partner without a user name, known by the e-mail or mobile given
        server.operation("GetSPWS_ValidateUser", call -> {
            String partnerId = call.arg("sPartner");
            Map<String, String> partner = call.store().first("partner", "PartnerID", partnerId);
            String error = "";
            int validate = 0;
            if (call.store().first("user", "PartnerID", partnerId) != null) {
                error = "Register@This business partner number is already registered, please sign in";
            } else if (partner == null) {
                error = "Register@No business partner with this number";
            } else if (!contactMatches(partner, call.arg("sEMail"), call.arg("sMobile"))) {
                validate = 1;
                error = "Register@The email ID or mobile number does not match our records";
            } else {
                validate = 2;
            }
            if (validate < 2) {
                return Xml.dataSet("<Validation>" + Xml.el("validate", String.valueOf(validate)) + Xml.el("OTP", "")
                        + Xml.el("Error", error) + "</Validation>");
            }
            String otp = send(call, partner, call.arg("sEMail").isEmpty() ? partner.get("Mobile") : partner.get("EMail"), "");
            return Xml.dataSet("<Validation>" + Xml.el("validate", "2") + Xml.el("OTP", otp) + Xml.el("Error", "") + "</Validation>"
                    + "<Session>" + Xml.el("SID", server.openSession(partner)) + "</Session>");
        });

        // registration, step 2: the user name and password, in the session of step 1
        server.operation("SetAD_CheckAndCreateUser", call -> {
            Map<String, String> partner = call.user();
            String error = "";
            if (!call.arg("sPartner").equals(partner.get("PartnerID"))
                    || call.store().first("user", "PartnerID", call.arg("sPartner")) != null) {
                error = "Register@This business partner number can't be registered again.";
            } else if (call.store().first("user", "UserID", call.arg("sUserID")) != null) {
                error = "Register@This user name is taken, please choose another.";
            }
            if (!error.isEmpty()) {
                return Xml.dataSet("<Error>" + Xml.el("ErrorMsg", error) + "</Error>");
            }
            Map<String, String> user = call.store().add("user", record("UserID", call.arg("sUserID"), "Password", call.arg("sPwd"),
                    "PartnerID", partner.get("PartnerID"), "BpName", partner.get("BpName"), "EMail", partner.get("EMail"),
                    "Mobile", partner.get("Mobile")));
            server.closeSession(call.header("SID"));
            return Xml.dataSet("<User>" + Xml.el("tenantNumber", user.get("PartnerID")) + Xml.el("BpName", user.get("BpName"))
                    + Xml.el("EMail", user.get("EMail")) + "</User>");
        });

        server.operation("SetAD_ForgotUserIDbyMobileEmail", call -> {
            Map<String, String> user = owner(call, call.arg("sPartnerID"), call.arg("sEMailID"), call.arg("sMobile"));
            if (user == null) {
                return Xml.dataSet("");
            }
            String to = call.arg("sEMailID").isEmpty() ? user.get("Mobile") : user.get("EMail");
            message(call, record("PartnerID", user.get("PartnerID"), "TO", to, "UserID", user.get("UserID"), "OTP", ""));
            return Xml.dataSet("<MailSent>" + Xml.el("Status", "User name sent to your registered " + medium(call)) + "</MailSent>");
        });

        // a forgotten password, step 1 (and the OTP screen's resend): an OTP to the owner's e-mail or mobile
        server.operation("SetAD_ForgotPassword", call -> {
            Map<String, String> user = owner(call, call.arg("sPartnerID"), call.arg("sEMailID"), call.arg("sMobile"));
            if (user == null) {
                return Xml.dataSet("<Error>" + Xml.el("ErrorMsg",
                        "Forgot Password@No user with this business partner number, email ID or mobile number.") + "</Error>");
            }
            String to = call.arg("sEMailID").isEmpty() ? user.get("Mobile") : user.get("EMail");
            send(call, user, to, user.get("UserID"));
            return Xml.dataSet("<MailSent>" + Xml.el("Status", "OTP sent to your registered " + medium(call)) + "</MailSent>");
        });

        // a forgotten password, step 2: the new password, with the last OTP sent to the owner
        server.operation("SetAD_ForgotPasswordOTP_PartnerID", call -> {
            Map<String, String> user = call.store().first("user", "PartnerID", call.arg("sPartnerID"));
            List<Map<String, String>> sent = call.store().find("message", "PartnerID", call.arg("sPartnerID"), "USED", "");
            Map<String, String> last = sent.isEmpty() ? null : sent.get(sent.size() - 1);
            if (user == null || last == null || last.get("OTP").isEmpty() || !last.get("OTP").equals(call.arg("sOTP"))) {
                return Xml.dataSet("<Error>" + Xml.el("ErrorMsg", "The OTP is not valid") + "</Error>");
            }
            last.put("USED", "X");
            user.put("Password", call.arg("sNewPassword"));
            return Xml.dataSet("<PasswordChanged>" + Xml.el("Status", "Password changed") + "</PasswordChanged>");
        });

        server.operation("setAD_logoutUser", call -> {
            call.user();
            server.closeSession(call.header("SID"));
            return Xml.dataSet("<Logout>" + Xml.el("Status", "Signed out") + "</Logout>");
        });

        // the device's push token, kept per device with the partner signed in on it ("" before sign-in)
        server.operation("OAM_PUSH_REGISTRATION", call -> {
            if (!call.header("SID").isEmpty()) {
                call.user();
            }
            if (call.arg("sToken").isEmpty() || !call.arg("sRegister").equals("X")) {
                return Xml.dataSet("<Error>" + Xml.el("ErrorMsg", "Push@Nothing to register.") + "</Error>");
            }
            Map<String, String> device = call.store().first("push", "DEVICE", call.arg("sMacID"));
            if (device == null) {
                device = call.store().add("push", record("DEVICE", call.arg("sMacID")));
            }
            device.putAll(record("PARTNER", call.arg("sPartner"), "PLATFORM", call.arg("sPlatform"), "TOKEN", call.arg("sToken")));
            return Xml.dataSet("<Push>" + Xml.el("Status", "Registered") + "</Push>");
        });
    }

    // the owner with this business partner number, when the e-mail or mobile given is the owner's
    private static Map<String, String> owner(Call call, String partnerId, String email, String mobile) {
        Map<String, String> user = call.store().first("user", "PartnerID", partnerId);
        return user != null && contactMatches(user, email, mobile) ? user : null;
    }

    // where a message went, in words without an "@" (the app splits its dialogs' text at "@")
    private static String medium(Call call) {
        return call.arg("sEMailID").isEmpty() ? "mobile number" : "email ID";
    }

    // at least one of e-mail and mobile is given, and each one given is the record's
    private static boolean contactMatches(Map<String, String> record, String email, String mobile) {
        return (!email.isEmpty() || !mobile.isEmpty()) && (email.isEmpty() || email.equalsIgnoreCase(record.get("EMail")))
                && (mobile.isEmpty() || mobile.equals(record.get("Mobile")));
    }

    // sends a new four-digit OTP to a partner's e-mail or mobile: kept as a message
    private String send(Call call, Map<String, String> partner, String to, String userId) {
        String otp = String.format("%04d", random.nextInt(10000));
        message(call, record("PartnerID", partner.get("PartnerID"), "TO", to, "UserID", userId, "OTP", otp));
        return otp;
    }

    // what the service would send to the user, kept and shown on the console
    private static void message(Call call, Map<String, String> message) {
        call.store().add("message", message);
        System.out.println("stand-in message " + message);
    }

    private static Map<String, String> record(String... fieldValues) {
        Map<String, String> record = new LinkedHashMap<>();
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.put(fieldValues[i], fieldValues[i + 1]);
        }
        return record;
    }
}
