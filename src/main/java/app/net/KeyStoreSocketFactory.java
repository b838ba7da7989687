package app.net;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyStore;

// HTTPS sockets for WebServiceUtil's HttpClient that trust the certificates of the given key store.
public class KeyStoreSocketFactory extends SSLSocketFactory {

    public KeyStoreSocketFactory(KeyStore trustStore) throws Exception {
        super(trustStore);
    }
}
