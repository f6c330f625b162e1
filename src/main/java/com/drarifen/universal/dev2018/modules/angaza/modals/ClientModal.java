/*
 * Shows one AngazaClient's location, product and account details in a full-screen dialog of
 * editable SabianButtonText fields, and hands the edited values back on submit. onCreate, which
 * Dialog runs on the first show, binds the views, wires the close image and the submit button,
 * then fills the fields through loadData. Submitting copies each field's text into the public
 * strings and passes the dialog itself to the optional OnClientSubmitListener, which reads the
 * values from those strings. The overridden show makes the window fill the screen with a
 * transparent background and plays the popup animation on the body container.
 */
package com.drarifen.universal.dev2018.modules.angaza.modals;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.controls.SabianButtonText;
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaAccount;
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaClient;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.Map;

public class ClientModal extends Dialog
{
    /**
     * loadData reads this client, and a submit listener can reach it through the dialog it
     * receives.
     */
    public AngazaClient client;

    private ViewGroup vgBodyContainer;
    private ImageView imgClose;

    // fields
    private SabianButtonText edCounty;
    private SabianButtonText edSubCounty;
    private SabianButtonText edVillage;
    private SabianButtonText edProductName;
    private SabianButtonText edProductPrice;
    private SabianButtonText edAmountPaid;
    private SabianButtonText edStatus;
    private SabianButtonText edRemarks;
    private SabianButtonText edSite;
    private SabianButtonText edNumberOfDaysDisabled;
    private SabianButtonText edAmountDue;

    private BootstrapButton btnSend;

    private OnClientSubmitListener onClientSubmitListener;

    /**
     * These stay null until the first submit; after that each holds its field's text from the
     * latest submit.
     */
    public String county;
    public String subCounty;
    public String village;
    public String productName;
    public String price;
    public String amount;
    public String status;
    public String remarks;
    public String site;
    public String daysDisabled;
    public String amountPaid;
    public String amountDue;

    /**
     * Returns the dialog for chaining; without a listener, submit still copies the field texts but
     * notifies no one.
     */
    public ClientModal setOnClientSubmitListener(OnClientSubmitListener onClientSubmitListener) {
        this.onClientSubmitListener = onClientSubmitListener;
        return this;
    }

    public ClientModal(Context context, AngazaClient client) {
        super(context, R.style.SabianMaterialDialog );
        this.client = client;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.angaza_modal_client);

        vgBodyContainer = (ViewGroup) findViewById(R.id.vgBodyContainer);

        edCounty = (SabianButtonText) findViewById(R.id.edCounty);
        edSubCounty = (SabianButtonText) findViewById(R.id.edSubCounty);
        edVillage = (SabianButtonText) findViewById(R.id.edVillage);
        edProductName = (SabianButtonText) findViewById(R.id.edProductName);
        edProductPrice = (SabianButtonText) findViewById(R.id.edProductPrice);
        edAmountPaid = (SabianButtonText) findViewById(R.id.edAmountPaid);
        edStatus = (SabianButtonText) findViewById(R.id.edStatus);
        edRemarks = (SabianButtonText) findViewById(R.id.edRemarks);
        edSite = (SabianButtonText) findViewById(R.id.edSite);
        edNumberOfDaysDisabled = (SabianButtonText) findViewById(R.id.edDaysDisabled);
        edAmountDue = (SabianButtonText) findViewById(R.id.edAmountDue);

        btnSend = (BootstrapButton) findViewById(R.id.btnSubmit);

        imgClose = (ImageView) findViewById(R.id.img_close);
        // Closing only dismisses the dialog; no field values are copied.
        imgClose.setOnClickListener(view -> dismiss());

        // Every field, status included, is read into the public strings on submit.
        btnSend.setOnClickListener(view -> {

            county = edCounty.getText().toString();
            subCounty = edSubCounty.getText().toString();
            village = edVillage.getText().toString();
            productName = edProductName.getText().toString();
            price = edProductPrice.getText().toString();
            amount = edAmountPaid.getText().toString();
            status = edStatus.getText().toString();
            remarks = edRemarks.getText().toString();
            site = edSite.getText().toString();
            daysDisabled = edNumberOfDaysDisabled.getText().toString();
            amountPaid  = edAmountPaid.getText().toString();
            amountDue  = edAmountDue.getText().toString();


            if( onClientSubmitListener != null )
                onClientSubmitListener.onSubmit(this);
        });

        // Runs after every field is bound, since loadData writes into them.
        loadData();
    }

    /**
     * Fields with no matching data are left as the layout defines them rather than cleared.
     */
    private void loadData()
    {
        Map<String,String> countyDetails = client.getCountyDetails();

        if( countyDetails != null )
        {
            edCounty.setText(countyDetails.get("county"));
            edSubCounty.setText(countyDetails.get("subCounty"));
        }

        String Village = client.getAttribute("Village");
        if(Village != null)
            edVillage.setText(Village);

        AngazaAccount account = client.account;
        if( account != null  )
        {
            edProductName.setText(account.model);
            // Numeric account values are shown through string concatenation.
            edProductPrice.setText(account.full_price + "");
            edAmountPaid.setText(account.total_paid + "");
            edStatus.setText(account.getPossessionStatus());
            // getDaysDue may throw; any exception shows "N/A" instead of a day count.
            try {
                edNumberOfDaysDisabled.setText(account.getDaysDue() + "");
            }catch (Exception ex)
            {
                edNumberOfDaysDisabled.setText("N/A");
            }
            edAmountDue.setText(account.getAmountDue() +"");

        }
        Map<String, String> siteDetails = client.getSiteDetails();

        if(siteDetails != null)
        {
            edSite.setText(siteDetails.get("site"));
        }
    }

    @Override
    public void show()
    {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the current window attributes so that only width and height change when they are
        // applied.
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width  = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // On the first call this runs onCreate, so vgBodyContainer is bound by the time the
        // animation starts below.
        super.show();

        // Clearing these flags lets the window take focus and lets the soft keyboard appear for
        // the editable fields.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Applied after super.show so that the full-screen size is set on the window that is now
        // showing.
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Animation animRevealIn = AnimationUtils.loadAnimation(getContext(),R.anim.modal_popup_show);
        vgBodyContainer.startAnimation(animRevealIn);
    }

    /**
     * Callback for the submit button; it receives the dialog whose public strings hold the
     * submitted values.
     */
    public interface OnClientSubmitListener
    {
        void onSubmit(ClientModal clientModal );
    }
}
