/*
 * Runs a payment page inside a WebView. It splits the host intent's paymentInput extra into a URL
 * and a POST body, posts it, and waits for a page whose URL equals PAYMENT_RETURN_URL. On that
 * page it injects script that hands the value of the finalValue element to PaymentResponseBridge,
 * which returns it as mResponseData with RESULT_OK and finishes the host. Back presses reach a
 * dialog through the BackPressHandler registered with PaymentActivity, and any SSL error cancels
 * the payment. awaitingResponse is shared between the WebView client and the bridge, so each
 * return-page load yields at most one result.
 */
package com.braleria.OAM.paymentgateway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braleria.OAM.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class GateWayWebViewFragment extends Fragment {

    private String paymentInput;
    private WebView webView;
    private String returnUrl = "";
    /**
     * Set on the UI thread in onPageFinished and consumed on the JavaScript bridge thread, hence
     * atomic. It is true only between a return-page load and the first bridge call after it.
     */
    private final AtomicBoolean awaitingResponse = new AtomicBoolean(false);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.frag_payment_gateway_webview,container,false);

        // setupWebView must run first, because readPaymentInput posts straight into webView.
        setupWebView(view);
        initState();
        readPaymentInput();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initState() {

    }

    /**
     * The host must be a PaymentActivity, because the getActivity() result is cast to it. The cast happens
     * before posting, so back presses are intercepted from the start.
     */
    public void readPaymentInput(){
        Intent intent = getActivity().getIntent();
        String data = intent.getStringExtra("paymentInput");
        try {
            paymentInput = data;
        }catch (Exception e){}

        ((PaymentActivity)getActivity()).setBackHandler(backHandler);
        postPaymentData();
    }

    // paymentInput holds "<request url>?<post body>"
    private void postPaymentData(){
        // split takes a regex, so the question mark is escaped. For "u?a=1&b=2" the URL is "u" and
        // the body is "a=1&b=2". Input with no question mark leaves only index 0, so reading index
        // 1 throws, and any text after a second question mark is dropped.
        String[] keyValArray = paymentInput.split("\\?");
        String url_request_url = keyValArray[0];
        String payment_input = keyValArray[1];
        webView.postUrl(url_request_url, org.apache.http.util.EncodingUtils.getBytes(payment_input, "BASE64"));
    }

    public interface BackPressHandler  {
        boolean shouldAllowBack();
    }
    /**
     * Always returns false, so PaymentActivity never runs its own back handling while this handler
     * is registered; the dialog decides instead. Yes posts the payment data again, reloading the
     * page from the start, and cancel ends the payment with RESULT_CANCELED.
     */
    public BackPressHandler backHandler = new BackPressHandler() {
        @Override
        public boolean shouldAllowBack() {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.app_name);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    postPaymentData();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent contIntent = new Intent();
                    getActivity().setResult(Activity.RESULT_CANCELED,contIntent);
                    getActivity().finish();
                }
            });
            Dialog alert =  builder.create();
            alert.show();

            return false;

        }
    };


    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(View v) {
        returnUrl = getString(R.string.PAYMENT_RETURN_URL);
        webView = (WebView) v.findViewById(R.id.payment_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Wide viewport plus overview mode lay the page out at its own width and then zoom it out
        // to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);


        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The injected script calls this object by the name HTMLOUT, so the two names must stay in
        // step.
        webView.addJavascriptInterface(new PaymentResponseBridge(), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Cleared on every other page, so a bridge call from a non-return page is ignored.
                // Matching is exact string equality, so a return URL with an extra query or a
                // trailing slash is not recognised.
                awaitingResponse.set(url.equals(returnUrl));
                if (url.equals(returnUrl)) {
                    // Reads the value of the element with id finalValue and passes it to
                    // setResponseData on the bridge.
                    view.loadUrl("javascript:window.HTMLOUT.setResponseData(" +
                            "document.getElementById('finalValue').value);");
                }
            }
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
            // Any SSL error ends the payment with RESULT_CANCELED. This happens only when getActivity() is
            // non-null.
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                // The default implementation cancels the handler, so the page with the failed
                // certificate does not load.
                super.onReceivedSslError(view, handler, error);
                if(getActivity()!=null) {
                    Intent contIntent = new Intent();
                    getActivity().setResult(Activity.RESULT_CANCELED,contIntent);
                    getActivity().finish();
                }
            }
        });

    }

    /**
     * Runs on the JavaScript bridge thread, not the UI thread; the response goes back under the
     * extra key mResponseData.
     */
    private void finishWithResponse(String data) {
        Intent intent = new Intent();
        intent.putExtra("mResponseData",data);
        getActivity().setResult(Activity.RESULT_OK,intent);
        getActivity().finish();
    }

    public class PaymentResponseBridge {
        private String responseData;
        @JavascriptInterface
        public void setResponseData(String data) {
            // Only the first call after a return-page load gets through: compareAndSet flips true
            // to false, so a second call, or any call while not on the return page, returns
            // without finishing.
            if (!awaitingResponse.compareAndSet(true, false)) {
                return;
            }
            responseData = data;
            finishWithResponse(data);
        }
    }
}
