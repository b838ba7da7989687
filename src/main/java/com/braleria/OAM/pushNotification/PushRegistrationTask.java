package com.braleria.OAM.pushNotification;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.net.WebServiceUtil;
import app.net.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Registers this device's push token with the server (OAM_PUSH_REGISTRATION), so that the
 * server can send notifications to it: the partner ("" before login), the device id, the
 * register flag ("X") and the token. Without a token there is nothing to register.
 */
public class PushRegistrationTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private String partner, deviceId, registerFlag, token;

    public PushRegistrationTask(Context context, String partner, String deviceId, String registerFlag, String token) {
        this.context = context.getApplicationContext();
        this.partner = partner;
        this.deviceId = deviceId;
        this.registerFlag = registerFlag;
        this.token = token;
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (TextUtils.isEmpty(token)) {
            return "";
        }
        String header = "<Username></Username><Password></Password><PartnerID>" + TextUtils.htmlEncode(partner) + "</PartnerID>";
        String body = "<OAM_PUSH_REGISTRATION xmlns=\"http://tempuri.org/\">"
                + "<sPartner>" + TextUtils.htmlEncode(partner) + "</sPartner>"
                + "<sMacID>" + TextUtils.htmlEncode(deviceId) + "</sMacID>"
                + "<sPlatform>Android</sPlatform>"
                + "<sRegister>" + TextUtils.htmlEncode(registerFlag) + "</sRegister>"
                + "<sToken>" + TextUtils.htmlEncode(token) + "</sToken>"
                + "</OAM_PUSH_REGISTRATION>";
        String response = WebServiceUtil.invokeSoap(header, body, context);
        String errorMessage = "";
        try {
            XmlParser parser = new XmlParser();
            Document doc = parser.parseXml(response);
            NodeList errorNodes = doc.getElementsByTagName("Error");
            for (int i = 0; i < errorNodes.getLength(); i++) {
                errorMessage = parser.getValue((Element) errorNodes.item(i), "ErrorMsg");
            }
        } catch (Exception e) {
            // "", "251" and "500" are no XML: the registration did not go through
            errorMessage = response.equals("") ? "no answer" : response;
        }
        return errorMessage;
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        if (!errorMessage.equals("")) {
            Log.w("PushRegistrationTask", "push registration failed: " + errorMessage);
        }
    }
}
