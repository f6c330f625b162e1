/*
 * Holds one customer summary row and fills its text fields from an AngazaClient and its optional
 * account. The constructor looks up the views once. bind then fills in name, site, agent, payment
 * totals, account number, pricing group, risk and landmark. It also wires the contact and
 * view-more buttons to the listener when one is given. Every text field gets a value on every
 * path, so a recycled row never keeps the last client's text.
 */
package com.drarifen.universal.dev2018.modules.angaza.adapters.customers

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaAccount
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaClient
import com.drarifen.universal.dev2018.modules.angaza.structures.OnClientClickListener
import com.drarifen.universal.dev2018.structures.SabianException

class HolderAngazaClient(v: View) : RecyclerView.ViewHolder(v) {

    /**
     * Filled in the init block from the row view, so they are ready before any bind.
     */
    private lateinit var ed_name : TextView
    private lateinit var edAccountNumber : TextView
    private lateinit var ed_TotalPaid : TextView
    private lateinit var ed_pricing_group : TextView
    private lateinit var ed_landMark : TextView
    private lateinit var ed_RiskProfile : TextView
    private lateinit var ed_site : TextView
    private lateinit var ed_agent : TextView
    private lateinit var vg_Contact : View
    private lateinit var vg_ViewMore : View

    init
    {
        ed_name = v.findViewById(R.id.ed_name)
        ed_TotalPaid = v.findViewById(R.id.ed_AngazaCustomerTotalPaid)
        vg_ViewMore = v.findViewById(R.id.btn_AngazaCustomerViewMore)
        ed_site = v.findViewById(R.id.edSite)
        ed_pricing_group = v.findViewById(R.id.ed_AngazaProductPricingGroup)
        ed_agent = v.findViewById(R.id.ed_AngazaAgentName)
        ed_landMark = v.findViewById(R.id.ed_landmark)
        vg_Contact = v.findViewById(R.id.btn_AngazaCustomerContact)
        vg_ViewMore = v.findViewById(R.id.btn_AngazaCustomerViewMore)
        ed_RiskProfile = v.findViewById(R.id.ed_AngazaRiskProfile)
        edAccountNumber = v.findViewById(R.id.sct_AccountNumber)
    }

    fun bind(client: AngazaClient, position: Int, onClientClickListener: OnClientClickListener? = null)
    {
        val account : AngazaAccount? = client.account
        ed_name.text = client.name

        val countyDetails = client.getCountyDetails()
        // Site shows "Unknown" when there are no county details; otherwise it shows county and
        // subcounty with a space between them.
        if (countyDetails == null)
            ed_site.text = "Unknown"
        else
            ed_site.text = countyDetails["county"] + " " + countyDetails["subCounty"]

        val siteDetails = client.getSiteDetails()
        if(siteDetails != null)
            ed_agent.text = siteDetails["extra"]
        else
            ed_agent.text = ""

        val pricingGroup = account?.paymentGroup
        // A client without an account gets empty total-paid, account-number and pricing-group
        // fields.
        ed_TotalPaid.text =  if (account != null) "${account.total_paid}" else ""
        edAccountNumber.text =  if (account != null) "${account.number}" else ""

        if (pricingGroup != null)
            ed_pricing_group.text = pricingGroup!!.name
        else
            ed_pricing_group.text = ""
        try
        {
            // For example, riskName "Low" with repayment_risk 12 shows "Low(12%)". A
            // SabianException raised while reading the risk clears the field and does not abort
            // the bind.
            ed_RiskProfile.text = if (account != null) "${account.risk.riskName}(${account.repayment_risk}%)" else ""
        }
        catch (e : SabianException)
        {
            e.printStackTrace()
            ed_RiskProfile.text = ""
        }

        // Both lambdas capture this bind's client and position, so a click reports the row as it
        // was last bound.
        if (onClientClickListener != null)
        {
            vg_Contact.setOnClickListener {
                onClientClickListener.onClientContact(client, position)
            }

            vg_ViewMore.setOnClickListener {
                onClientClickListener.onClientClick(client, position)
            }
        }


        // Looked up by the exact attribute key; when it is missing, the landmark field is cleared.
        val nearestLandmark : String? = client.getAttribute("Nearest Landmark")
        if(nearestLandmark != null)
            ed_landMark.text = nearestLandmark
        else
            ed_landMark.text = ""
    }
}
