/*
 * Builds the swipeable dashboard cards, one page per ContractInfo, each showing unit and BP
 * number, card label, images, amounts due and notice, event and service-request counts.
 * instantiateItem inflates a page, fills it from the contract at that position, adds it to the
 * container and returns the view itself as the page key, which isViewFromObject and destroyItem
 * rely on. userType and the two amount strings decide which payment views stay visible. Taps open
 * PaymentDetailsActivity or PropertiesDetails with that page's contract. Several fields are
 * overwritten by every page built.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.ContractInfo;
import app.net.WebServiceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.braleria.OAM.Phase2.PaymentDetailsActivity;
import com.braleria.OAM.Phase2.PropertiesDetails;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;

import java.util.ArrayList;

public class DashboardPagerAdapter extends PagerAdapter {

    /**
     * Replaced by the caller's list in the constructor; getCount and every page read positions
     * from it.
     */
    private ArrayList<ContractInfo> properties = new ArrayList<ContractInfo>();
    public Context context;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    String unitNumber= "";
    String serviceCharge = "";
    /**
     * serviceChargeAmount, payNowButton, paymentInfoLayout and fullCard are reassigned on each
     * instantiateItem call, so once several pages exist they point at the views of the page built
     * last.
     */
    TextView serviceChargeAmount;
    String installmentAmount = "";
    LinearLayout paymentInfoLayout;
    String userType = "";
    String noticeCount="";
    String serviceRequestCount="";
    String eventCount="";
    TextView payNowButton;
    RelativeLayout fullCard;
    private String unitLabel = "";
    private String bpLabel = "";
    /**
     * Shown on every card as "BP No. <bpNumber>"; the same value is used for all pages.
     */
    String bpNumber;

    public DashboardPagerAdapter(Context context, ArrayList<ContractInfo> properties, String bpNumber, String userType) {
        this.bpNumber = bpNumber;
        this.properties = properties;
        this.context = context;
        // initImageOptions does not read userType, so assigning userType afterwards does not
        // affect image setup.
        initImageOptions();
        // Compared against "tenant_login" for each page, so it must be non-null.
        this.userType = userType;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view returned by instantiateItem, so removing it undoes the addView
        // made there.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return properties.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page keys are the views themselves, so an identity comparison is enough.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with attachToRoot false; the page is added explicitly with addView further
        // down.
        View itemView = LayoutInflater.from(context).inflate(R.layout._dashboard_pager_single_view, container, false);

        ImageView cardImage =   itemView.findViewById(R.id.card_single_image);
        TextView unitNo = itemView.findViewById(R.id.card_unit_no);
        TextView bpNo = itemView.findViewById(R.id.card_bp_no);
        TextView serviceRequestCountText = itemView.findViewById(R.id.tv_service_req_count);
        TextView noticeCountText = itemView.findViewById(R.id.tv_comunity_notic_count);
        TextView eventCountText = itemView.findViewById(R.id.tv_communty_event_count);
        TextView serviceRequestCountLabel = itemView.findViewById(R.id.tv_service_req_count_label);
        TextView noticeCountLabel = itemView.findViewById(R.id.tv_comunity_notic_count_label);
        TextView eventCountLabel= itemView.findViewById(R.id.tv_communty_event_count_label);
        TextView aedLabel = itemView.findViewById(R.id.tv_aed_label);
        ImageView propertiesImageView= itemView.findViewById(R.id.img_properties);
        TextView propertyInstallmentText =itemView.findViewById(R.id.tv_property_install_text);
        TextView serviceChargeText = itemView.findViewById(R.id.tv_service_chrge_text);
        LinearLayout propertyInstallmentLayout = itemView.findViewById(R.id.ll_property_install_amt);
        LinearLayout serviceChargeLayout = itemView.findViewById(R.id.ll_service_charge_amt);
        TextView allPaymentCompleteTag = itemView.findViewById(R.id.tv_allpayment_comp_Tag);
        serviceChargeAmount=itemView.findViewById(R.id.tv_service_chrge_amut);
        TextView propertyInstallAmount= itemView.findViewById(R.id.tv_propertyinstall_amt);
        payNowButton = itemView.findViewById(R.id.b_paynow_card);
        paymentInfoLayout = itemView.findViewById(R.id.ll_payment_info);
        TextView cardLabel= itemView.findViewById(R.id.card_label);
        cardLabel.setTypeface(WebServiceUtil.loadFont(context,"Regular"));
        fullCard = itemView.findViewById(R.id.rl_full_card);


        unitNumber=   properties.get(position).getUnitNo();

        // With unit number "A12" the card reads "Unit A12".
        unitLabel = "Unit "+unitNumber;
        bpLabel = "BP No. "+bpNumber;

        properties.get(position).getNoticeCount();

        unitNo.setText(unitLabel);
        bpNo.setText(bpLabel);
        cardLabel.setText(properties.get(position).getCardLabel());

        properties.get(position).getServiceRequestCount();
        properties.get(position).getEventCount();
        properties.get(position).getNoticeCount();
        properties.get(position).getContractStatus();

        imageLoader = ImageLoader.getInstance();

        // Amounts are used exactly as the contract holds them as strings and must be non-null for
        // the "0.00" checks below.
        serviceCharge = properties.get(position).getServiceChargeAmount();
        installmentAmount = properties.get(position).getInstallmentAmount();

        propertyInstallAmount.setText(installmentAmount);
        serviceChargeAmount.setText(serviceCharge);

        imageLoader.displayImage(properties.get(position).getLogoUrl(),cardImage,displayOptions, null);
        imageLoader.displayImage(properties.get(position).getImageUrl(),propertiesImageView,displayOptions, null);

        // Tenant logins never see payment controls: the pay button and payment info are hidden
        // whatever the amounts are.
        if(userType.equals("tenant_login")){
            payNowButton.setVisibility(View.GONE);
            paymentInfoLayout.setVisibility(View.GONE);
        }else{
            // Only the exact string "0.00" counts as nothing due, so "0" or "0.0" leaves the row
            // shown. With service charge "0.00" and installment "1500.00", the service charge row
            // is hidden and the pay button stays. With both "0.00", both rows and the pay button
            // are hidden and the all-payments-complete tag appears.
            if((serviceCharge.equals("0.00") && installmentAmount.equals("0.00"))){
                allPaymentCompleteTag.setVisibility(View.VISIBLE);
                payNowButton.setVisibility(View.GONE);
                serviceChargeText.setVisibility(View.GONE);
                serviceChargeLayout.setVisibility(View.GONE);
                propertyInstallmentText.setVisibility(View.GONE);
                propertyInstallmentLayout.setVisibility(View.GONE);
            }else if(serviceCharge.equals("0.00")){
                serviceChargeText.setVisibility(View.GONE);
                serviceChargeLayout.setVisibility(View.GONE);
            }else if(installmentAmount.equals("0.00")){
                propertyInstallmentText.setVisibility(View.GONE);
                propertyInstallmentLayout.setVisibility(View.GONE);
            }
        }

        noticeCount = properties.get(position).getNoticeCount();
        eventCount = properties.get(position).getEventCount();
        serviceRequestCount = properties.get(position).getServiceRequestCount();

        // An empty count is shown as "0" so the badge is never blank; a null count would throw on
        // equals.
        if(noticeCount.equals(""))
            noticeCount="0";
        if(eventCount.equals(""))
            eventCount="0";
        if(serviceRequestCount.equals(""))
            serviceRequestCount="0";

        noticeCountText.setText(noticeCount);
        serviceRequestCountText.setText(serviceRequestCount);
        eventCountText.setText(eventCount);

        noticeCountText.setTypeface(WebServiceUtil.loadFont(context,"semibold"));
        serviceRequestCountText.setTypeface(WebServiceUtil.loadFont(context,"semibold"));
        eventCountText.setTypeface(WebServiceUtil.loadFont(context,"semibold"));

        noticeCountLabel.setTypeface(WebServiceUtil.loadFont(context,"regular"));
        serviceRequestCountLabel.setTypeface(WebServiceUtil.loadFont(context,"regular"));
        eventCountLabel.setTypeface(WebServiceUtil.loadFont(context,"regular"));
        unitNo.setTypeface(WebServiceUtil.loadFont(context,"Regular"));
        bpNo.setTypeface(WebServiceUtil.loadFont(context,"Regular"));


        // Listeners below are attached through the shared payNowButton and fullCard fields, which
        // still refer to this page's views because nothing reassigns them before the return.
        container.addView(itemView);

        payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one this page was built for, so the tap sends that page's
                // contract.
                ContractInfo o = (ContractInfo) properties.get(position);
                Intent i= new Intent(context, PaymentDetailsActivity.class);
                // putExtra accepts ContractInfo only through its Serializable or Parcelable
                // overload, so the model must implement one of them.
                i.putExtra("contractListObj", o);
                // The screen extra is set to "payment" only here; the card tap below sends the
                // contract alone.
                i.putExtra("screen","payment");
                context.startActivity(i);
            }
        });


        fullCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContractInfo o = (ContractInfo) properties.get(position);
                Intent i = new Intent(context, PropertiesDetails.class);
                i.putExtra("contractListObj", o);
                context.startActivity(i);
            }
        });
        return  itemView;
    }

    /**
     * Square corners and noimage_1 placeholders for loading, an empty URI and failure, used by
     * both displayImage calls in instantiateItem; configuration errors are caught and ignored.
     */
    public void initImageOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.displayer(new RoundedBitmapDisplayer(0));
        builder.showImageOnLoading(R.drawable.noimage_1);
        builder.showImageForEmptyUri(R.drawable.noimage_1);
        builder.showImageOnFail(R.drawable.noimage_1);
        builder.cacheOnDisc();
        displayOptions = builder.build();

        imageLoader = ImageLoader.getInstance();
        try{
            configureImageLoader(context);
        }catch (Exception e){

        }

    }

    /**
     * Initialises the shared ImageLoader singleton with HttpImageDownloader and defaults that
     * cache in memory and downsample by powers of two; it runs from the constructor through
     * initImageOptions.
     */
    public void configureImageLoader(Context context) {
        ImageLoaderConfiguration config = null;

        DisplayImageOptions.Builder builderData =new DisplayImageOptions.Builder();
        builderData.cacheInMemory();
        builderData.displayer(new RoundedBitmapDisplayer(0));
        builderData.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        DisplayImageOptions options =   builderData.build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.imageDownloader(new HttpImageDownloader(context, 1000, 1000));
        builder.defaultDisplayImageOptions(options);
        config = builder.build();


        ImageLoader.getInstance().init(config);
    }


}
