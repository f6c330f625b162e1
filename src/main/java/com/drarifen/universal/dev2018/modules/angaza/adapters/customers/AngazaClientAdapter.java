/*
 * Binds each AngazaClient in the list to a summary row inflated from
 * angaza_layout_customers_summary, filling in name, site, agent, account totals, pricing group,
 * risk and nearest landmark. Rows are recycled through a Holder kept in the view tag, so child
 * views are looked up only when a row is first inflated. An optional OnClientClickListener
 * receives contact and view-more taps together with the client and its position.
 */
package com.drarifen.universal.dev2018.modules.angaza.adapters.customers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaAccount;
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaClient;
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaPaymentGroup;
import com.drarifen.universal.dev2018.modules.angaza.structures.OnClientClickListener;
import com.drarifen.universal.dev2018.structures.SabianException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AngazaClientAdapter extends ArrayAdapter<AngazaClient>
{
    private Context context;
    /**
     * The same list is handed to the ArrayAdapter superclass, and getView indexes into it
     * directly, so positions line up with the adapter's count.
     */
    private List<AngazaClient> clientLists;
    /**
     * While this is null, row buttons get no click handlers.
     */
    private OnClientClickListener onClientClickListener;

    /**
     * Returns the adapter so the call can be chained after construction; only rows bound after
     * this call get the handlers.
     */
    public AngazaClientAdapter setOnClientClickListener(OnClientClickListener onClientClickListener) {
        this.onClientClickListener = onClientClickListener;
        return this;
    }

    public AngazaClientAdapter(Context context, int resource, List<AngazaClient> clientLists)
    {
        super(context, resource, clientLists);

        this.context = context;
        this.clientLists = clientLists;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Holder holder = new Holder();
        View rowView = convertView;

        // reuse views
        if(rowView != null )
            holder = (Holder) rowView.getTag();
        else
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.angaza_layout_customers_summary, null);
            holder.ed_name = (TextView) rowView.findViewById(R.id.ed_name);
            holder.ed_TotalPaid = (TextView) rowView.findViewById(R.id.ed_AngazaCustomerTotalPaid);
            holder.vg_ViewMore = rowView.findViewById(R.id.btn_AngazaCustomerViewMore);

            holder.ed_site = (TextView) rowView.findViewById(R.id.edSite);
            holder.ed_pricing_group = (TextView) rowView.findViewById(R.id.ed_AngazaProductPricingGroup);
            holder.ed_agent = (TextView) rowView.findViewById(R.id.ed_AngazaAgentName);
            holder.ed_landMark = (TextView) rowView.findViewById(R.id.ed_landmark);
            holder.vg_Contact = rowView.findViewById(R.id.btn_AngazaCustomerContact);
            holder.vg_ViewMore = rowView.findViewById(R.id.btn_AngazaCustomerViewMore);

            holder.ed_RiskProfile = (TextView) rowView.findViewById(R.id.ed_AngazaRiskProfile);
            holder.edAccountNumber = (TextView) rowView.findViewById(R.id.sct_AccountNumber);

            // Storing the holder is what lets later calls with this row skip the view lookups.
            rowView.setTag(holder);
        }

        final AngazaClient client = clientLists.get(position);

        holder.ed_name.setText(client.name);
        Map<String,String> countyDetails = client.getCountyDetails();

        // Without county details the site reads "Unknown"; otherwise it shows county and
        // sub-county joined by a space, e.g. county A and sub-county B show as "A B".
        if( countyDetails == null )
        {
            holder.ed_site.setText("Unknown");
        } else
            holder.ed_site.setText(countyDetails.get("county") + " " + countyDetails.get("subCounty"));

        HashMap<String,String> siteDetails = client.getSiteDetails();

        // The agent text comes from the site details' "extra" entry; clearing it otherwise stops a
        // recycled row from showing the previous client's agent.
        if( siteDetails != null )
            holder.ed_agent.setText(siteDetails.get("extra"));
        else
            holder.ed_agent.setText("");

        // Every account-derived field is set in both branches, so a recycled row never keeps
        // values from an earlier client.
        AngazaAccount account = client.account;
        if( account != null )
        {
            AngazaPaymentGroup paymentGroup = account.paymentGroup;

            holder.ed_TotalPaid.setText( "" + account.total_paid );
            holder.edAccountNumber.setText(""+ account.number);

            if( paymentGroup != null )
                holder.ed_pricing_group.setText(paymentGroup.name);
            else holder.ed_pricing_group.setText("");

            // getRisk can throw SabianException, and then the risk field is blanked; otherwise it
            // shows the risk name with repayment_risk as a percentage, e.g. a risk named X with
            // repayment_risk 40 reads "X(40%)".
            try
            {
                AngazaAccount.RISK risk = account.getRisk();
                holder.ed_RiskProfile.setText(risk.getRiskName() + "(" + account.repayment_risk + "%)");
            } catch (SabianException e)
            {
                e.printStackTrace();
                holder.ed_RiskProfile.setText("");
            }
        }
        else
        {
            holder.ed_TotalPaid.setText("");
            holder.ed_pricing_group.setText("");
            holder.edAccountNumber.setText("");
            holder.ed_RiskProfile.setText("");
        }

        // Handlers are rebound on every call because each lambda captures this row's current
        // client and position, and both change when the row is recycled.
        if( onClientClickListener != null  )
        {
            holder.vg_Contact.setOnClickListener(view -> onClientClickListener.onClientContact(client,position));

            holder.vg_ViewMore.setOnClickListener(view -> onClientClickListener.onClientClick(client,position));
        }

        // The landmark is read from the client's attributes by its label.
        String landmark = client.getAttribute("Nearest Landmark");
        if(landmark != null)
            holder.ed_landMark.setText(landmark);
        else holder.ed_landMark.setText("");

        return rowView;
    }

    /**
     * Caches a row's child views; it is created once per inflated row and kept in that row's tag.
     */
    private static class Holder
    {
        // summary
        public TextView ed_name;
        public TextView ed_site;
        public TextView ed_TotalPaid;
        public TextView ed_altphone;
        public TextView ed_phone;
        public TextView ed_Balance;
        public TextView ed_agent;
        public TextView ed_pricing_group;
        public TextView ed_landMark;
        public View vg_Contact;
        public View vg_ViewMore;

        public TextView ed_RiskProfile;
        public TextView edAccountNumber;

    }
}
