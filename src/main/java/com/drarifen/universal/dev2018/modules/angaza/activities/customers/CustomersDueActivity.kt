/*
 * Builds the query for the next page of DISABLED customers in the current user's company and hands
 * it to the inherited view model.
 */
package com.drarifen.universal.dev2018.modules.angaza.activities.customers

class CustomersDueActivity : CustomersActivity()
{
    override fun load()
    {
        val params : HashMap<String, String> = HashMap()
        // currentUser must be set before load runs, since each !! throws when it is null.
        params["UserID"] = currentUser!!.userID
        params["CompanyID"] = currentUser!!.companyID
        params["status"] = "DISABLED"
        params["page"] = "${nextPage}"

        viewModel.load(params, -1, true)
    }

    companion object
    {
        const val INTENT_FROM_NOTIFICATION : String = "loadedFromNotification"
    }
}
