package com.drarifen.universal.dev2018.modules.angaza.structures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarifen.universal.dev2018.database.DrarifenDatabase;
import com.drarifen.universal.dev2018.modals.ContactPersonModal;
import com.drarifen.universal.dev2018.modules.angaza.AngazaDBHelper;
import com.drarifen.universal.dev2018.structures.SabianBase;
import com.drarifen.universal.dev2018.structures.SabianException;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * An Angaza (PAYG) client, stored in Dev2018_Ang_Clients. Its county, sub-county, site, village
 * and landmark are client attributes (name and value pairs, kept as JSON in the Attributes
 * column).
 */
public class AngazaClient extends SabianBase implements ContactPersonModal.ContactPerson {
    public String qid;
    public String name;
    public String primary_phone;
    public String alternativePhoneNumber;
    public String url;
    /**
     * Looked up by name, ignoring case. A null list means no attributes.
     */
    public ArrayList<Attribute> attributes;
    /**
     * getContactDescription() reads the Village attribute, not this field.
     */
    public String village;
    // The account holds the client (the server nests the client in its account), so this side is
    // left out of the JSON.
    public transient AngazaAccount account;

    public static class Attribute {
        public String name;
        public String value;
    }

    @Override
    public String getContactName() {
        return name;
    }

    @Override
    public String getContactTelephone() {
        return primary_phone;
    }

    @Override
    public String getContactMessageText() {
        // Without a name, the greeting has no name in it.
        return name == null ? "Hello there" : "Hello there " + name;
    }

    @Override
    public String getContactDescription() {
        String village = getAttribute("Village");
        return "Village : " + (SabianUtilities.IsStringEmpty(village) ? "Unknown" : village);
    }

    /**
     * The first match wins, and null entries are skipped. name must not be null.
     */
    public String getAttribute(String name) {
        if (attributes == null) return null;
        for (Attribute attribute : attributes) {
            if (attribute != null && name.equalsIgnoreCase(attribute.name)) return attribute.value;
        }
        return null;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * The client's county and sub-county (keys county and subCounty), or null without a county.
     */
    public HashMap<String, String> getCountyDetails() {
        String county = getAttribute("County");
        if (county == null) return null;
        HashMap<String, String> details = new HashMap<>();
        details.put("county", county);
        // A missing sub-county becomes "", so both keys are always present.
        details.put("subCounty", orEmpty(getAttribute("Sub County")));
        return details;
    }

    /**
     * The client's site and, under extra, the agent responsible for the account; null without a
     * site.
     */
    public HashMap<String, String> getSiteDetails() {
        String site = getAttribute("Site");
        if (site == null) return null;
        HashMap<String, String> details = new HashMap<>();
        details.put("site", site);
        // Empty when there is no account or no responsible user.
        details.put("extra", orEmpty(account == null ? null : account.responsible_user));
        return details;
    }

    /**
     * Only these columns are stored, so alternativePhoneNumber, village and account are not kept.
     * Gson writes a null attributes list as the text "null", which reads back as null.
     */
    public ContentValues getInsertUpdateParams() {
        ContentValues params = new ContentValues();
        params.put("ClientID", qid);
        params.put("Name", name);
        params.put("Phone", primary_phone);
        params.put("ClientUrl", url);
        params.put("Attributes", SabianUtilities.GetStandardGson().toJson(attributes));
        return params;
    }

    /**
     * Reads a row of Dev2018_Ang_Clients; when the row also holds the joined account columns, the
     * account is read too.
     */
    public void getDetails(Cursor c) {
        // The joined query selects c.*, so _id is there too.
        DBID = c.getLong(c.getColumnIndexOrThrow("_id"));
        qid = c.getString(c.getColumnIndexOrThrow("ClientID"));
        name = c.getString(c.getColumnIndexOrThrow("Name"));
        primary_phone = c.getString(c.getColumnIndexOrThrow("Phone"));
        url = c.getString(c.getColumnIndexOrThrow("ClientUrl"));
        String json = c.getString(c.getColumnIndexOrThrow("Attributes"));
        attributes = json == null ? null : SabianUtilities.GetStandardGson().fromJson(json, new TypeToken<ArrayList<Attribute>>() {}.getType());
        // A plain client row has no AccountID column and leaves account as it was. With the LEFT
        // JOIN, a client without an account still gets one, read from null account columns.
        if (c.getColumnIndex("AccountID") > -1) {
            account = new AngazaAccount();
            account.getDetails(c);
            // This is the back-reference that the client's own JSON leaves out.
            account.client = this;
        }
    }

    /**
     * Reloads this client, by its qid, with its account from local storage.
     */
    public void getDetails(Context context) throws SabianException {
        SQLiteDatabase db = DrarifenDatabase.getInstance(context).getWritableDatabase();
        Cursor c = db.rawQuery("SELECT c.*,a.RepaymentRisk,a.ResponsibleUser,a.AccountID,a.AccountClientID,a.PaymentDueDate,a.RegistrationDate,a.BillingModel,a.Currency,a.DownPayment,a.FullPrice,a.TotalPaid,a.PaymentPerPeriod,a.Status,a.AccountUrl,a.AccountNumber,a.PaymentGroup FROM "
                + AngazaDBHelper.TB_CLIENTS + " c LEFT JOIN " + AngazaDBHelper.TB_ACCOUNTS + " a ON a.AccountClientID = c.ClientID WHERE c.ClientID=?", new String[]{qid});
        try {
            // No row at all means the qid is not stored.
            if (!c.moveToFirst()) throw new SabianException("Client does not exist", SabianException.USER_ERROR_CODE);
            getDetails(c);
        } finally {
            // The cursor is closed on both the success and the throwing path.
            c.close();
        }
    }

    /**
     * Inserts this client; an existing row with the same ClientID is replaced when overwrite is
     * set and kept otherwise.
     */
    public void create(Context context, boolean overwrite) throws SabianException {
        long id = AngazaDBHelper.store(context, AngazaDBHelper.TB_CLIENTS, "ClientID", qid, getInsertUpdateParams(), overwrite);
        if (id > -1) DBID = id;
    }

    public void update(Context context) throws SabianException {
        create(context, true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AngazaClient)) return false;
        // Matches on qid alone, so two clients with a null qid are equal. hashCode gives 0 for
        // them, which agrees.
        return Objects.equals(qid, ((AngazaClient) o).qid);
    }

    @Override
    public int hashCode() {
        return qid == null ? 0 : qid.hashCode();
    }
}
