/*
 * Holds one Angaza account and moves it between JSON, a database row and derived values.
 * getInsertUpdateParams and getDetails(Cursor) map the same columns in each direction. create
 * writes that row through AngazaDBHelper.store, keyed on AccountID. getRisk, getDaysDue,
 * getAmountDue and getPossessionStatus compute values from the stored fields, and getDaysDue and
 * getAmountDue also cache their results in the transient fields.
 */
package com.drarifen.universal.dev2018.modules.angaza.structures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarifen.universal.dev2018.modules.angaza.AngazaDBHelper;
import com.drarifen.universal.dev2018.structures.SabianBase;
import com.drarifen.universal.dev2018.structures.SabianException;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.util.Objects;

/**
 * An Angaza (PAYG) account of a client, stored in Dev2018_Ang_Accounts. The JSON keys are the
 * Angaza field names.
 */
public class AngazaAccount extends SabianBase {
    /**
     * Days past the payment due date after which a disabled account is due for repossession.
     */
    public static final int REPOSSESSION_DAYS = 30;

    /**
     * Key of the row (AccountID) in create and one half of equals and hashCode.
     */
    public String qid;
    /**
     * Not written to the accounts row, which keeps only clientID; AngazaClient.getDetails sets it
     * when it reads a joined row.
     */
    public AngazaClient client;
    public String clientID;
    public String payment_due_date;
    public String registration_date;
    // The product's name, kept in the BillingModel column.
    public String model;
    public String currency;
    public double down_payment;
    public double full_price;
    public double total_paid;
    public double payment_per_period;
    public String status;
    public String url;
    public long number;
    public AngazaPaymentGroup paymentGroup;
    public String responsible_user;
    public int repayment_risk;

    /**
     * Caches written by getDaysDue and getAmountDue. Being transient, they are skipped by JSON
     * serialisation.
     */
    public transient int daysDue;
    public transient double amountDue;

    /**
     * The repayment risk band of repayment_risk (a percentage): Low, Medium or High.
     */
    public enum RISK {
        LOW("Low"), MEDIUM("Medium"), HIGH("High");

        private final String riskName;

        RISK(String riskName) {
            this.riskName = riskName;
        }

        public String getRiskName() {
            return riskName;
        }
    }

    /**
     * Bands: 0 to 33 is LOW, 34 to 66 MEDIUM and 67 to 100 HIGH, so 50 gives MEDIUM. A value
     * outside 0 to 100 throws with code 101.
     */
    public RISK getRisk() throws SabianException {
        if (repayment_risk < 0 || repayment_risk > 100)
            throw new SabianException("Invalid repayment risk " + repayment_risk, 101);
        if (repayment_risk < 34) return RISK.LOW;
        if (repayment_risk < 67) return RISK.MEDIUM;
        return RISK.HIGH;
    }

    /**
     * The days since the payment due date (0 when not yet due); also kept in daysDue.
     */
    public int getDaysDue() throws SabianException {
        // A missing or empty due date throws with code 102 and leaves daysDue unchanged.
        if (SabianUtilities.IsStringEmpty(payment_due_date)) throw new SabianException("The account has no payment due date", 102);
        try {
            // A value longer than ten characters is cut to its first ten, so a date-time string is
            // parsed by its date part alone.
            LocalDate dueDate = LocalDate.parse(payment_due_date.length() > 10 ? payment_due_date.substring(0, 10) : payment_due_date);
            // A due date still in the future gives a negative count, which is clamped to 0. For
            // example, a due date 5 days ahead gives -5, then 0.
            daysDue = Math.max(0, Days.daysBetween(dueDate, LocalDate.now()).getDays());
            return daysDue;
        } catch (IllegalArgumentException e) {
            // An unparsable date is reported with code 101, the same code as an out-of-range risk.
            throw new SabianException("Invalid payment due date " + payment_due_date, 101);
        }
    }

    /**
     * The price still to pay; also kept in amountDue.
     */
    public double getAmountDue() {
        // Overpayment gives 0. For example, full price 100 with 40 paid gives 60, and with 120
        // paid gives 0.
        amountDue = Math.max(0, full_price - total_paid);
        return amountDue;
    }

    /**
     * "Due Repossession" for a disabled account REPOSSESSION_DAYS or more past its payment due
     * date; otherwise the account's status.
     */
    public String getPossessionStatus() {
        try {
            // For example, a DISABLED account 45 days past due gives "Due Repossession", and one
            // 10 days past due gives its status. A null status fails the check, and a date error
            // is logged before the status is returned.
            if ("DISABLED".equalsIgnoreCase(status) && getDaysDue() >= REPOSSESSION_DAYS) return "Due Repossession";
        } catch (SabianException e) {
            SabianUtilities.WriteLog("Angaza " + e.getMessage());
        }
        return status;
    }

    /**
     * Column values for the accounts table; the linked client object is not included.
     */
    public ContentValues getInsertUpdateParams() {
        ContentValues params = new ContentValues();
        params.put("AccountID", qid);
        params.put("AccountClientID", clientID);
        params.put("PaymentDueDate", payment_due_date);
        params.put("RegistrationDate", registration_date);
        params.put("BillingModel", model);
        params.put("Currency", currency);
        params.put("DownPayment", down_payment);
        params.put("FullPrice", full_price);
        params.put("TotalPaid", total_paid);
        params.put("PaymentPerPeriod", payment_per_period);
        params.put("Status", status);
        params.put("AccountUrl", url);
        params.put("AccountNumber", number);
        // The payment group is stored as JSON text, or null without one; getDetails parses it
        // back.
        params.put("PaymentGroup", paymentGroup == null ? null : SabianUtilities.GetStandardGson().toJson(paymentGroup));
        params.put("ResponsibleUser", responsible_user);
        params.put("RepaymentRisk", repayment_risk);
        return params;
    }

    /**
     * The cursor must contain every column read here, since getColumnIndexOrThrow throws for a
     * missing one.
     */
    public void getDetails(Cursor c) {
        qid = c.getString(c.getColumnIndexOrThrow("AccountID"));
        clientID = c.getString(c.getColumnIndexOrThrow("AccountClientID"));
        payment_due_date = c.getString(c.getColumnIndexOrThrow("PaymentDueDate"));
        registration_date = c.getString(c.getColumnIndexOrThrow("RegistrationDate"));
        model = c.getString(c.getColumnIndexOrThrow("BillingModel"));
        currency = c.getString(c.getColumnIndexOrThrow("Currency"));
        down_payment = c.getDouble(c.getColumnIndexOrThrow("DownPayment"));
        full_price = c.getDouble(c.getColumnIndexOrThrow("FullPrice"));
        total_paid = c.getDouble(c.getColumnIndexOrThrow("TotalPaid"));
        payment_per_period = c.getDouble(c.getColumnIndexOrThrow("PaymentPerPeriod"));
        status = c.getString(c.getColumnIndexOrThrow("Status"));
        url = c.getString(c.getColumnIndexOrThrow("AccountUrl"));
        number = c.getLong(c.getColumnIndexOrThrow("AccountNumber"));
        String group = c.getString(c.getColumnIndexOrThrow("PaymentGroup"));
        paymentGroup = group == null ? null : SabianUtilities.GetStandardGson().fromJson(group, AngazaPaymentGroup.class);
        responsible_user = c.getString(c.getColumnIndexOrThrow("ResponsibleUser"));
        repayment_risk = c.getInt(c.getColumnIndexOrThrow("RepaymentRisk"));
    }

    /**
     * Inserts this account; an existing row with the same AccountID is replaced when overwrite is
     * set and kept otherwise.
     */
    public void create(Context context, boolean overwrite) throws SabianException {
        // Only a non-negative id returned by store is taken as the row id; otherwise DBID keeps
        // its previous value.
        long id = AngazaDBHelper.store(context, AngazaDBHelper.TB_ACCOUNTS, "AccountID", qid, getInsertUpdateParams(), overwrite);
        if (id > -1) DBID = id;
    }

    public void update(Context context) throws SabianException {
        // Update is an insert that replaces the existing row with the same AccountID.
        create(context, true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AngazaAccount)) return false;
        AngazaAccount that = (AngazaAccount) o;
        // Two accounts are equal when both qid and number match; hashCode uses the same pair, so
        // the two stay consistent.
        return Objects.equals(qid, that.qid) && number == that.number;
    }

    @Override
    public int hashCode() {
        return Objects.hash(qid, number);
    }
}
