/*
 * Runs WebServiceUtil against the local SoapServer, started once for the class on SoapServer.PORT
 * with SoapServer.SEED and stopped after the last test. Two tests send the service-status request:
 * one reads the decrypted answer through XmlParser, and the other stores a stale session in
 * login_Prefs and expects the bare "251" answer. The remaining tests check the formatting and
 * validation helpers, which need no server.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import stub.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class WebServiceUtilTest {

    private static SoapServer server;

    /**
     * Static, so one server serves every test; if it fails to start, no test in the class runs.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = SoapServer.start(SoapServer.PORT, SoapServer.SEED);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Shared by both SOAP tests; its values are sent to the server exactly as written here.
     */
    private static final String STATUS_BODY = "<GET_SERVICE_STATUS xmlns=\"http://tempuri.org/\"><sLangu>EN</sLangu>"
            + "<sAPPStatus>0</sAPPStatus><sVersion>1.0</sVersion><sPlatform>Android</sPlatform></GET_SERVICE_STATUS>";

    @Test
    public void serviceStatusComesBackDecryptedFromTheServer() {
        Context context = RuntimeEnvironment.getApplication();
        String answer = WebServiceUtil.invokeSoap("<Username></Username><Password></Password><PartnerID></PartnerID>",
                STATUS_BODY, context);

        XmlParser parser = new XmlParser();
        Element status = (Element) parser.parseXml(answer).getElementsByTagName("Status").item(0);
        assertEquals("1", parser.getValue(status, "StatusCode"));
        assertEquals("http://127.0.0.1:8770/terms", parser.getValue(status, "TNCLink"));
        // A tag the element does not have reads as "", not null and not an exception.
        assertEquals("", parser.getValue(status, "NoSuchTag"));
    }

    @Test
    public void aSessionTheServerDoesNotKnowAnswers251() {
        Context context = RuntimeEnvironment.getApplication();
        // Stores a partner number together with a session id that the server does not know.
        PrefsHelper.getPrefs(context, "login_Prefs", 0).edit()
                .putString("TENANTNUMBER", "1000001").putString("sessionID", "stale").commit();

        // Even with an empty header, the stored session makes the server reject the call, and
        // invokeSoap returns the plain string "251" instead of XML.
        assertEquals("251", WebServiceUtil.invokeSoap("", STATUS_BODY, context));
    }

    @Test
    public void numbersShowGroupedWithTwoDecimals() {
        // 1234567.5 gains grouping commas and a second decimal, and "0" still shows two decimals;
        // text that is not a number gives "" rather than an exception.
        assertEquals("1,234,567.50", WebServiceUtil.formatNumber("1234567.5"));
        assertEquals("0.00", WebServiceUtil.formatNumber("0"));
        assertEquals("", WebServiceUtil.formatNumber("not a number"));
    }

    @Test
    public void datesShowDayFirst() {
        // The day moves to the front, so the 05 from the end of the input comes first;
        // formatLongDate spells the month out, and both give "" for empty input.
        assertEquals("05/03/2026", WebServiceUtil.formatDate("2026-03-05"));
        assertEquals("March 05, 2026", WebServiceUtil.formatLongDate("2026-03-05"));
        assertEquals("", WebServiceUtil.formatLongDate(""));
        assertEquals("", WebServiceUtil.formatDate(""));
    }

    @Test
    public void emailAndPhoneRules() {
        assertTrue(WebServiceUtil.isValidEmail("owner.one@mail.example"));
        // An address whose domain has no dot is rejected.
        assertFalse(WebServiceUtil.isValidEmail("owner.one@mail"));
        // These cases pin the phone rule: 0501234567 passes, while 501234567 (nine digits, no
        // leading 0) and 5012345670 (ten digits, no leading 0) both fail.
        assertTrue(WebServiceUtil.isValidPhone("0501234567"));
        assertFalse(WebServiceUtil.isValidPhone("501234567"));
        assertFalse(WebServiceUtil.isValidPhone("5012345670"));
    }
}
