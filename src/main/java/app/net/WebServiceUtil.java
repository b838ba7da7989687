/*
 * Static helpers for an Android app: date, number and amount formatting, font loading, text
 * rendering to a bitmap, device and package lookups, input checks, two WebView popups and a SOAP
 * call. invokeSoap drives the network path: it reads login and URL values through PrefsHelper,
 * builds header XML, encrypts header and body with CryptoUtil, posts the envelope through a client
 * from createHttpClient, then parses the reply with XmlSoapClient.parseXml and decrypts the result
 * element. The static fields result, responseCode, soapAction, soapAddress, userType and headerXml
 * are shared by every caller, and each invokeSoap call overwrites them.
 */
package app.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braleria.OAM.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WebServiceUtil {

    /**
     * Assigned from the "status_Prefs" store by both popup methods each time they open, and read
     * only there.
     */
    private static SharedPreferences feedbackPrefs;

    /**
     * Holds the outcome of the latest invokeSoap call: decrypted text, "251" or "500", or "" on
     * any other status or failure.
     */
    public static String result="";
    /**
     * Joined with methodName by invokeSoap to form soapAction, which is sent as the SOAPAction
     * header and passed to every CryptoUtil call for that request.
     */
    private static String namespace = "http://tempuri.org/";

    private static String soapAction = "";
    private static String methodName = "fnePropertyWS";
    private static String soapAddress;
    /**
     * Written inside the response handler and read after execute returns, so the branch that
     * follows always sees the status of the request just sent.
     */
    private static int responseCode;
    /**
     * Reset to "" at the start of each invokeSoap call, then set from the PMUSER and DGUSER
     * preference flags.
     */
    private static String userType = "";

    /**
     * Rebuilt on every invokeSoap call, and only sent when a tenant number is stored.
     */
    private static  String headerXml = "";

    /**
     * Converts the yyyy-MM-dd form to dd/MM/yyyy, and returns "" when parsing fails.
     * SimpleDateFormat is lenient by default and parse(String) ignores trailing characters after a
     * valid date, so out-of-range fields roll over instead of failing.
     */
    public static String formatDate(String yyyymmdd) {
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(yyyymmdd);
        } catch (ParseException e) { return ""; }
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return dateFormat.format(date);
    }

    public static void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * Same input pattern as formatDate, but the output has the full month name in the device's
     * default locale; any exception, including a null input, yields "".
     */
    public static String formatLongDate(String yyyymmdd)
    {
        String dateFormat_new = "";
        try
        {
            Date currentDate = new SimpleDateFormat("yyyy-MM-dd").parse(yyyymmdd);
            dateFormat_new = new SimpleDateFormat("MMMM dd, yyyy").format(currentDate);

        }
        catch(Exception e){}
        return  dateFormat_new;
    }



    /**
     * Reads a 12-hour hh:mm:ss time and writes it as hours and minutes with an AM/PM marker in the
     * default locale; any failure yields "".
     */
    public static String formatTime(String hhmmss) {
        String dateFormat_new = "";
        try
        {
            Date currentDate = new SimpleDateFormat("hh:mm:ss").parse(hhmmss);
            dateFormat_new = new SimpleDateFormat("hh:mm a").format(currentDate);

        }
        catch(Exception e){

        }
        return  dateFormat_new;

    }

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    /**
     * Groups the integer part in threes and always shows exactly two decimals; DecimalFormat
     * rounds half-even by default. Traced: "1234.5" gives "1,234.50", "1234567.891" gives
     * "1,234,567.89", and "12.345" gives "12.34" because the exact BigDecimal ties to the even
     * digit. Null or non-numeric input yields "".
     */
    public static String formatNumber(String number) {
        String formattedNumber = "";
        try {
            BigDecimal bdValue = new BigDecimal(number);
            DecimalFormat df = new DecimalFormat("###,###,###,###,###.##");
            df.setDecimalSeparatorAlwaysShown(true);
            df.setMinimumFractionDigits(2);
            formattedNumber = df.format(bdValue);
        }
        catch (Exception e) {
            formattedNumber = "";
        }
        return formattedNumber;
    }

    // An amount as the payment service and the card gateway take it: two decimals, rounded half up, no exponent
    public static String formatAmount(double amount) {
        // BigDecimal.valueOf goes through Double.toString, so 2.675 scales to "2.68" rather than
        // inheriting the binary error, and 1e7 prints as "10000000.00" instead of in exponent
        // form.
        return BigDecimal.valueOf(amount).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    // Renders the text centred in white on a black bitmap of the given width
    public static Bitmap textToBitmap(String text, int width, int textSize) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.getXfermode();
        // The width sets where lines wrap; line spacing is a 1.0 multiplier with no extra, and the
        // layout height later becomes the bitmap height.
        StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        // RGB_565 has no alpha channel, so the black fill drawn next is what lies behind the white
        // text.
        Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        background.setStyle(Paint.Style.FILL);
        background.setColor(Color.BLACK);
        canvas.drawPaint(background);
        canvas.save();
        canvas.translate(0.0f, 0.0f);
        layout.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    public static Typeface loadFont(Context ctx, String type) {
        String fontName = "";
        // Matching ignores case, so "BOLD" and "bold" choose the same file, and the first branch
        // that matches wins. A null type throws here, before any asset is opened.
        if (type.equalsIgnoreCase("black"))
            fontName = "new_fonts/Roboto-Black.ttf";

        else if (type.equalsIgnoreCase("black_Italic"))
            fontName = "new_fonts/Roboto-BlackItalic.ttf";
        else if (type.equalsIgnoreCase("bold"))
            fontName = "new_fonts/Roboto-Bold.ttf";
        else if (type.equalsIgnoreCase("bold_Italic"))
            fontName = "new_fonts/Roboto-BoldItalic.ttf";
        else if (type.equalsIgnoreCase("Italic"))
            fontName = "new_fonts/Roboto-Italic.ttf";
        else if (type.equalsIgnoreCase("Light"))
            fontName = "new_fonts/Roboto-Light.ttf";
        else if (type.equalsIgnoreCase("Light_Italic"))
            fontName = "new_fonts/Roboto-LightItalic.ttf";
        else if (type.equalsIgnoreCase("Medium"))
            fontName = "new_fonts/Roboto-Medium.ttf";
        else if (type.equalsIgnoreCase("MediumItalic"))
            fontName = "new_fonts/Roboto-MediumItalic.ttf";
        else if (type.equalsIgnoreCase("Regular"))
            fontName = "new_fonts/Roboto-Regular.ttf";
        else if (type.equalsIgnoreCase("thin"))
            fontName = "new_fonts/Roboto-thin.ttf";
        else if (type.equalsIgnoreCase("thinItalic"))
            fontName = "new_fonts/Roboto-thinItalic.ttf";
        else if (type.equalsIgnoreCase("semibold"))
            fontName = "new_fonts/SF-Pro-Text-Semibold.otf";


        else fontName = "";
        // Each call reads the font from assets again; nothing is cached.
        return Typeface.createFromAsset(ctx.getAssets(), fontName);
    }

    public static String getToday() {
        Calendar calendar = Calendar.getInstance();
        // Uses the device's default time zone to decide which day it is.
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * Builds a client whose HTTPS sockets come from KeyStoreSocketFactory over a freshly loaded,
     * empty default-type KeyStore, with strict hostname checks, HTTP/1.1 and UTF-8 content
     * charset. Plain HTTP is registered on port 80 and HTTPS on 443. Any exception during setup
     * returns a DefaultHttpClient with library defaults. Both callers in this class shut the
     * connection manager down when finished, so each client serves one request.
     */
    public static HttpClient createHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            SSLSocketFactory sf = new KeyStoreSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            // A thread-safe manager lets the returned client run requests from several threads on
            // the same registry.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            return new DefaultHttpClient(ccm, params);

        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    public static String getAndroidId(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }
    /**
     * Returns "" when the package lookup fails.
     */
    public static String getAppVersion(Context context){
        String appVersion="";
        PackageManager packageManager = context.getPackageManager();
        try {
            appVersion=packageManager.getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;

    }
    /**
     * Sends one request, blocking until the reply arrives or a timeout ends it. The caller's
     * strEncrypReq header is replaced entirely when a tenant number is stored; otherwise device,
     * platform and user-type tags are appended to it. Returns the decrypted result text on HTTP
     * 200, the status as text on 251 or 500, and "" on any other status or exception. The same
     * value is also left in the static result field.
     */
    public static String invokeSoap(String strEncrypReq, String encrReq, Context activity) {
        PrefsHelper wsPrefs = PrefsHelper.getPrefs(activity, "login_Prefs", 0);
        soapAction = namespace + methodName;

        // The fallback store is read only when PrefsHelper returns null for "login_Prefs".
        if(wsPrefs == null)
            wsPrefs = PrefsHelper.getPrefs(activity, "WEBSERVICEURLPATHPREFERENCES", 0);

        String wsUrl = wsPrefs.getString("WSURLPath", "");
        String PMUser = wsPrefs.getString("PMUSER", "");
        String DGUser = wsPrefs.getString("DGUSER", "");
        String LOGGEDIN_USER = wsPrefs.getString("LOGGEDIN_USER", "");
        // The tenant, credential and session values below always come from "login_Prefs",
        // whichever store supplied the URL and user flags above.
        wsPrefs = PrefsHelper.getPrefs(activity, "login_Prefs", 0);
        String tenantNumber = wsPrefs.getString("TENANTNUMBER", "");
        // htmlEncode escapes characters such as the ampersand, angle brackets and quotes, so
        // stored names and passwords cannot break the header XML.
        String loggedUserName = TextUtils.htmlEncode(wsPrefs.getString("USERNAME", ""));
        String sessionID = wsPrefs.getString("sessionID", "");
        String password = TextUtils.htmlEncode(wsPrefs.getString("PASSWORD", ""));
        String androidID=getAndroidId(activity);
        String tenantSessionID = wsPrefs.getString("tanentSessionID", "");
        String loginTag = wsPrefs.getString("loginTag", "");

        soapAddress =activity.getString(R.string. SOAP_ADDRESS);
        userType = "";
        // PMUSER equal to "X" takes precedence: when both flags are "X" the type is "PM", and when
        // neither is, it stays "".
        if ((PMUser != null && PMUser.equals("X") || DGUser != null && DGUser.equals("X"))) {
            if (PMUser != null && PMUser.equals("X")) {
                userType = "PM";
            }
            else if (DGUser != null && DGUser.equals("X")) {
                userType = "DG";
            }
        }
        headerXml="";
        // The two headers differ only in PartnerID: a "tenant_login" tag sends the stored tenant
        // session ID, and any other tag sends the tenant number.
        if(loginTag.equals("tenant_login"))
        {
            headerXml = "<Username>"+loggedUserName+"</Username>" + "<Password>"+password+"</Password>" + "<PartnerID>"+tenantSessionID+"</PartnerID>" +"<SID>"+sessionID+"</SID>"+"<deviceID>"+androidID+"</deviceID>"+"<platform>Android</platform>" +"<usertype>" + userType + "</usertype>";
        }
        else
        {
            headerXml ="<Username>"+loggedUserName+"</Username>"+ "<Password>"+password+"</Password>"+"<PartnerID>"+tenantNumber+"</PartnerID>"+"<SID>"+sessionID+"</SID>" +"<deviceID>"+androidID+"</deviceID>"+"<platform>Android</platform>"+"<usertype>" + userType + "</usertype>";
        }
        // An empty tenant number keeps the caller's header and adds only the device, platform and
        // user-type tags; any other value discards the caller's header in favour of headerXml.
        if (!tenantNumber.equals(""))
            strEncrypReq =  headerXml;
        else
            strEncrypReq = strEncrypReq+ "<deviceID>"+androidID+"</deviceID>"+"<platform>Android</platform>" +"<usertype>" + userType + "</usertype>";
        // Header and body are encrypted separately with the same soapAction, and the ciphertext is
        // placed into the envelope unchanged.
        strEncrypReq = CryptoUtil.encryptHeader(strEncrypReq,soapAction,activity);
        encrReq = CryptoUtil.encryptBody(encrReq,soapAction,activity);
        // SOAP 1.1 envelope; the header element name, the operation element and its namespace must
        // match what the service expects.
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Header>"
                + "<SecuredWebServiceHeader1 xmlns=\"http://tempuri.org/\">"+ strEncrypReq +"</SecuredWebServiceHeader1>"
                + "</soap:Header>"
                + "<soap:Body>"
                + "<fnePropertyWS xmlns=\"http://tempuri.org/\">"
                + encrReq
                + "</fnePropertyWS>"
                + "</soap:Body>"
                + "</soap:Envelope>";

        HttpClient client = createHttpClient();
        HttpParams params = client.getParams();
        // Timeouts are in milliseconds: 100 seconds to connect and 150 seconds between reads.
        HttpConnectionParams.setConnectionTimeout(params, 100000);
        HttpConnectionParams.setSoTimeout(params, 150000);
        HttpProtocolParams.setUseExpectContinue(client.getParams(), true);
        HttpPost postRequest = new HttpPost(soapAddress);
        postRequest.addHeader("SOAPAction", soapAction);
        postRequest.addHeader("Content-Type", "text/xml; charset=utf-8");

        try {
            postRequest.setEntity(new StringEntity(envelope));

            // The handler reads the whole body as bytes and decodes them with the platform's
            // default charset. A response without an entity makes toByteArray throw, which the
            // outer catch turns into "".
            result  =  client.execute(postRequest, new ResponseHandler<String>() {
                @Override
                public String handleResponse(HttpResponse response) throws IOException {

                    HttpEntity r_entity = response.getEntity();
                    String responseString = new String(EntityUtils.toByteArray(r_entity));
                    // Status code is checked after the request completes
                    responseCode = response.getStatusLine().getStatusCode();
                    return responseString;
                }
            });

            // These two statuses return their code as text, so callers can tell them apart from
            // data and from the "" failure value.
            if (responseCode == 251){
                result = String.valueOf(responseCode);
            }else if (responseCode == 500){
                result = String.valueOf(responseCode);
            } else if (responseCode == 200) {
                XmlSoapClient parser = new XmlSoapClient();
                // parseXml returns null on malformed XML, and item(0) is null when the result
                // element is missing; either way a NullPointerException reaches the catch below
                // and the method returns "".
                Document doc = parser.parseXml(result);
                String strResult = doc.getElementsByTagName("fnePropertyWSResult").item(0).getTextContent();
                // Only the text content of the first fnePropertyWSResult element is decrypted.
                result = CryptoUtil.decrypt(strResult, "IV", "key", soapAction, activity);

            } else {
                result = "";
            }
        } catch (Exception e) {

            result = "";
        } finally {
            // Runs on success and failure alike and releases all connections, so this client
            // cannot be used again.
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    public static void hideKeyboard(Context context, View v) {

        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached to a window, because its window token tells the input method
        // which keyboard to hide.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static boolean isValidEmail(String email) {

        // The local part allows letters, digits, underscore, hyphen and plus, with dot-separated
        // parts after the first. The domain needs a first label, optional middle labels without
        // hyphens, and a final label of two or more letters. The pattern is compiled on every
        // call, and a null email throws.
        Pattern pattern = Pattern
                .compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Returns true only when the string is exactly 10 characters long and starts with "0"; the
     * other nine characters are not checked. A null phone throws.
     */
    public static boolean isValidPhone(String phone) {
        boolean check;
        String mobile=phone;
        if(phone.length()==10)
            mobile=phone.substring(0, 1);
        else mobile="";
        if(phone.length()==10 && mobile.equals("0"))
            check=true;
        else
            check=false;
        return check;
    }

    /**
     * Opens a bottom popup whose height is 380 density-independent pixels, which is 760 px at
     * density 2.0. When the stored "SurveyStatus" is "2", the web view is hidden and the stored
     * message is shown, although the URL is still loaded. Each page load shows a progress dialog
     * until it finishes or fails.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void showSurveyPopup(final View view, final Context activity, String strUrl){

        LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView  = layoutInflater.inflate(R.layout.survey_dialog, null);
        float density = activity.getResources().getDisplayMetrics().density;

        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (density * 380));
        TextView tvSurveyMsg = (TextView)popupView.findViewById(R.id.tv_surveymsg) ;
        WebView wv_survey = (WebView)popupView.findViewById(R.id.wv_survey) ;
        ImageView close_button = (ImageView) popupView.findViewById(R.id.iv_surveyclose);
        final ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait...");

        feedbackPrefs = activity.getSharedPreferences("status_Prefs", Context.MODE_PRIVATE);
        String status =feedbackPrefs.getString("SurveyStatus","");
        String msg =feedbackPrefs.getString("SurveyMsg","");
        if(status.equals("2")){
            wv_survey.setVisibility(View.GONE);
            tvSurveyMsg.setText(msg);
        }
        else {
            wv_survey.setVisibility(View.VISIBLE);
        }
        // This client is replaced by the anonymous one set after loadUrl; whichever client was set
        // last receives the callbacks.
        wv_survey.setWebViewClient(new DefaultWebViewClient());
        WebSettings webSettings = wv_survey.getSettings();
        // Enable Multiple Windows support
        webSettings.setSupportMultipleWindows(true);
        // Enable Local Storage
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        wv_survey.loadUrl(strUrl);
        wv_survey.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside the same WebView instead of being handed to another app,
                // and returning true tells the WebView the load has already been handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Checking isShowing keeps redirects, which start several pages in a row, from
                // showing the dialog twice.
                if (!pDialog.isShowing())
                    pDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                String message = "";

                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        message += "The certificate is not yet valid.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message += "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message += "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message += "The certificate authority is not trusted.";
                        break;
                    default:
                        message += "SSL Certificate error.";
                        break;
                }
                message = message + "\"SSL Certificate Error\" Do you want to continue anyway?.. YES";

                AlertDialog d = new AlertDialog.Builder(activity).create();
                d.setMessage(message);
                d.setButton(AlertDialog.BUTTON_POSITIVE, "continue",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();
                            }
                        });

                d.setButton(AlertDialog.BUTTON_NEGATIVE, "cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                d.show();

            }
        });

        // Closes the popup window when touch outside of it - when looses focus
        popupWindow.setFocusable(true);
        // Applies the focus change made just above to the popup's state.
        popupWindow.update();

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(activity, view);
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        // With Gravity.BOTTOM, a y offset of 200 places the popup 200 px above the bottom edge of
        // the window that holds the anchor view.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 200);

    }
    /**
     * Defers to WebViewClient, whose default returns false, so the WebView loads each URL itself.
     */
    public static class DefaultWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
    /**
     * Works like showSurveyPopup but fills the screen, shows a back button in place of the close
     * button, and reads the "LiveChatStatus" and "LiveChatMsg" preferences. Its page callbacks
     * cast the context to Activity, so it must be an Activity or those callbacks throw.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void showLiveChatPopup(final View view, final Context activity, String strUrl){

        LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView  = layoutInflater.inflate(R.layout.livechat_dialog, null);
        float density = activity.getResources().getDisplayMetrics().density;

        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvSurveyMsg = (TextView)popupView.findViewById(R.id.tv_surveymsg) ;
        WebView wv_survey = (WebView)popupView.findViewById(R.id.wv_survey) ;
        ImageView close_button = (ImageView) popupView.findViewById(R.id.iv_surveyclose);
        ImageView backbutton = (ImageView) popupView.findViewById(R.id.iv_liveChatBack);
        // The close button is hidden, but it still gets a dismiss listener below; the back button
        // is the visible way to close the popup.
        close_button.setVisibility(View.GONE);
        backbutton.setVisibility(View.VISIBLE);
        final ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait...");

        feedbackPrefs = activity.getSharedPreferences("status_Prefs", Context.MODE_PRIVATE);
        String status =feedbackPrefs.getString("LiveChatStatus","");
        String msg =feedbackPrefs.getString("LiveChatMsg","");
        if(status.equals("2")){
            wv_survey.setVisibility(View.GONE);
            tvSurveyMsg.setText(msg);
        }
        else {
            wv_survey.setVisibility(View.VISIBLE);
        }

        WebSettings webSettings = wv_survey.getSettings();
        // Enable Multiple Windows support
        webSettings.setSupportMultipleWindows(true);
        // Enable Local Storage
        webSettings.setDomStorageEnabled(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);

        // Allow access to content URIs
        webSettings.setAllowContentAccess(true);

        // Pinch zoom without on-screen zoom controls
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        wv_survey.loadUrl(strUrl);
        wv_survey.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Showing a dialog for an activity that is finishing can fail because its window
                // is going away, so the dialog is touched only while the activity is still alive.
                if (!((Activity) activity).isFinishing()) {
                    if (!pDialog.isShowing())
                        pDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!((Activity) activity).isFinishing()) {
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!((Activity) activity).isFinishing()) {
                    if (pDialog.isShowing())
                        pDialog.dismiss();

                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                String message = "";

                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        message += "The certificate is not yet valid.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message += "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message += "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message += "The certificate authority is not trusted.";
                        break;
                    default:
                        message += "SSL Certificate error.";
                        break;
                }
                message = message + "\"SSL Certificate Error\" Do you want to continue anyway?.. YES";

                AlertDialog d = new AlertDialog.Builder(activity).create();
                d.setMessage(message);
                d.setButton(AlertDialog.BUTTON_POSITIVE, "continue",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();
                            }
                        });

                d.setButton(AlertDialog.BUTTON_NEGATIVE, "cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                d.show();

            }
        });

        // Closes the popup window when touch outside of it - when looses focus
        popupWindow.setFocusable(true);
        popupWindow.update();

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(activity, view);
                popupWindow.dismiss();
            }
        });
        // Does the same as the close button: hides the keyboard for the anchor view, then
        // dismisses the popup.
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(activity, view);
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        // Offset 0 anchors the full-screen popup to the very bottom edge.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }



    /**
     * Decodes with the platform default charset and appends "\n" after every line, the last one
     * included, so CRLF endings come out as LF. An IOException partway through returns the text
     * read so far, and the stream is always closed.
     */
    private static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    /***************
     * To install the platform's default X509 TrustManager for HttpsURLConnection
     ****************/

    public static void trustAllCertificates() {
        try {
            // A null KeyStore makes the factory use the platform's system trust store.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            // Affects every HttpsURLConnection opened afterwards in this process. Any exception is
            // swallowed, leaving the earlier default factory in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }


    /**
     * DOM helpers for replies plus a one-shot HTTP GET; only parseXml is used by invokeSoap.
     */
    public static class XmlSoapClient {

        /**
         * Returns the value of the first direct text child only; nested elements are skipped, so
         * for a mixed element like <a><b/>x</a> it returns "x". Whitespace text that comes first
         * is returned as it stands, and a null node or one without text children gives "".
         */
        public static String getNodeText(Node elem) {
            Node child;
            if (elem != null) {
                if (elem.hasChildNodes()) {
                    for (child = elem.getFirstChild(); child != null;
                         child = child.getNextSibling()) {
                        if (child.getNodeType() == Node.TEXT_NODE) {
                            return(child.getNodeValue());
                        }
                    }
                }
            }
            return("");
        }

        public Document parseXml(String xml) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Reject DOCTYPE declarations so no external entities are resolved
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder db;
            Document doc = null;
            try { db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xml));
                // Reading from a character stream means any encoding declared inside the XML has
                // no effect on how the text is decoded.
                doc = db.parse(is);
            } catch (ParserConfigurationException e) {
                Log.e("Error: ", e.getMessage());
                return null;
            } catch (SAXException e) {
                Log.e("Error: ", e.getMessage());
                return null;
            } catch (IOException e) {
                Log.e("Error: ", e.getMessage());
                return null;
            }
            return doc;

        }

        /**
         * Searches every descendant, not just direct children, and uses the first match; when
         * there is none, item(0) is null and getNodeText returns "".
         */
        public String getElementText(Element doc, String tag) {
            NodeList nodes = doc.getElementsByTagName(tag);
            Element nElement=(Element) nodes.item(0);
            return getNodeText( nElement);
        }

        /**
         * Returns null when the request throws an IOException or the response has no entity; the
         * body is read whatever the HTTP status is.
         */
        public String fetchString(String url) {
            HttpClient httpClient = createHttpClient();
            HttpGet httpGet = new HttpGet(url);
            String str = null;
            try {
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = entity.getContent();
                    str = readStream(inputStream);
                    inputStream.close();
                }
            } catch (IOException e) {
            } finally {
                // Shutting down here releases the connection even when execute or readStream
                // fails.
                httpClient.getConnectionManager().shutdown();
            }
            return str;
        }
    }


    /**
     * Reads the first signing certificate of the package named here, takes the modulus of its RSA
     * public key and returns BigInteger.hashCode of it as a decimal string. Any failure, such as a
     * missing package or a non-RSA key causing a ClassCastException, returns "".
     */
    public static String getSignatureHash(Context context) {
        String hashString="";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    "com.braleria.OAM", PackageManager.GET_SIGNATURES);

            Signature signature = info.signatures[0];
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.
                    generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            RSAPublicKey rsa = (RSAPublicKey) c.getPublicKey();
            // This is a 32-bit int hash, so different moduli can give the same value.
            int t= rsa.getModulus().hashCode();
            hashString=String.valueOf(t);
            Log.d("abcde", String.valueOf(t));
        }
        catch (Exception e) {
        }

        return hashString;
    }


}
