package app.net;

import org.w3c.dom.Element;

// The screens' parser for the decrypted SOAP answers: WebServiceUtil's XmlSoapClient
// (parseXml, getElementText, fetchString) under the name that the screens use.
public class XmlParser extends WebServiceUtil.XmlSoapClient {

    public String getValue(Element element, String tag) {
        return getElementText(element, tag);
    }
}
