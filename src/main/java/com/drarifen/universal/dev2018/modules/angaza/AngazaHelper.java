/*
 * Holds the Angaza clients and accounts in static lists shared across the process, and moves them
 * to and from the module's two tables. init stores the context that each database call here uses
 * and makes sure both lists exist. Setters either replace a list or merge in new items, optionally
 * writing them to the database. getClients with fetchLocal reloads both lists from a join of the
 * two tables. The class also keeps lookup lists for counties, villages, sites and landmarks, and
 * builds the HTTP Basic authorization header.
 */
package com.drarifen.universal.dev2018.modules.angaza;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;

import com.drarifen.universal.dev2018.database.DrarifenDatabase;
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaAccount;
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaClient;
import com.drarifen.universal.dev2018.structures.SabianException;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

import static com.drarifen.universal.dev2018.utilities.SabianUtilities.WriteLog;

public class AngazaHelper
{
    /**
     * Null until init runs. Every database call in this class passes it to DrarifenDatabase.
     */
    private static Context context;
    private static ArrayList<AngazaAccount> accounts = new ArrayList<>();

    /**
     * County name mapped to a list of strings, kept in insertion order. Like the other lookup
     * lists, it is only stored and returned here.
     */
    private static LinkedHashMap<String,ArrayList<String>> countiesData   = new LinkedHashMap<>();
    private static ArrayList<String> villages                             = new ArrayList<>();
    private static ArrayList<String> sites                                = new ArrayList<>();
    private static ArrayList<String> landmarks                            = new ArrayList<>();

    public static ArrayList<AngazaAccount> getAccounts() {
        return accounts;
    }

    /**
     * Replaces the list outright, with no merge and no persistence.
     */
    public static void setAccounts(ArrayList<AngazaAccount> novaAccounts)
    {
        AngazaHelper.accounts = novaAccounts;
    }

    public static synchronized void setAccounts(ArrayList<AngazaAccount> novaAccounts,boolean persist)
    {
        setAccounts(novaAccounts,persist,false);
    }

    /**
     * Always empties the in-memory list. Table rows are deleted only when removal is set, and
     * false means that delete threw.
     */
    public static synchronized boolean deleteAccounts(boolean removal)
    {
        accounts = new ArrayList<>();

        if(!removal) return true;

        try
        {
            DrarifenDatabase.getInstance(context).getWritableDatabase().delete(AngazaDBHelper.TB_ACCOUNTS,null,null);

            return true;
        }
        catch (Exception e)
        {
            WriteLog("Could not delete accounts "+e.getMessage());
            e.printStackTrace();

            return false;
        }
    }

    public static synchronized boolean deleteClients(boolean removal)
    {
        clients = new ArrayList<>();

        if(!removal) return true;

        try
        {
            DrarifenDatabase.getInstance(context).getWritableDatabase().delete(AngazaDBHelper.TB_CLIENTS,null,null);

            return true;
        }
        catch (Exception e)
        {
            WriteLog("Could not delete clients "+e.getMessage());
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Without persist, new accounts not already in the list (compared by equals) are appended, or
     * the list is replaced when it was null or empty. With persist, clear wipes the table first,
     * each account is written on its own with failures logged and passed over, and the list is
     * then set to novaAccounts itself.
     */
    public static synchronized void setAccounts(ArrayList<AngazaAccount> novaAccounts,boolean persist,boolean clear)
    {
        if(accounts != null && accounts.size() > 0) {
            Collection<AngazaAccount> result = Collections2.filter(novaAccounts, t -> !accounts.contains(t));
            accounts.addAll(result);
        }
        else
            accounts = novaAccounts;

        if(!persist)return;

        SQLiteDatabase database = DrarifenDatabase.getInstance(context).getWritableDatabase();
        if(clear) database.delete(AngazaDBHelper.TB_ACCOUNTS,null,null);

        for(AngazaAccount a : novaAccounts)
        {
            try
            {
                a.create(context,true);
            }
            catch (Exception e)
            {
                WriteLog("Angaza Could not create account "+e.getMessage());
                e.printStackTrace();
            }
        }

        setAccounts(novaAccounts);
    }


    private static  ArrayList<AngazaClient> clients = new ArrayList<>();

    public static synchronized void setClients(ArrayList<AngazaClient> novaClients,boolean persist)
    {
        setClients(novaClients,persist,false);
    }


    /**
     * Same merge, clear and persist steps as setAccounts, applied to the clients list and table.
     */
    public static synchronized void setClients(ArrayList<AngazaClient> novaClients,boolean persist,boolean clear)
    {
        if(clients != null && clients.size() > 0) {
            Collection<AngazaClient> result = Collections2.filter(novaClients, t -> !clients.contains(t));
            clients.addAll(result);
        }
        else
            clients = novaClients;

        if(!persist)return;

        SQLiteDatabase database = DrarifenDatabase.getInstance(context).getWritableDatabase();

        if(clear) database.delete(AngazaDBHelper.TB_CLIENTS,null,null);

        for(AngazaClient a : novaClients)
        {
            try
            {
                a.create(context,true);
            }
            catch (Exception e)
            {
                WriteLog("Angaza Could not create account "+e.getMessage());
                e.printStackTrace();
            }
        }

        setClients(novaClients);
    }


    public static void setClients(ArrayList<AngazaClient> novaClients)
    {
        AngazaHelper.clients = novaClients;
    }

    public static ArrayList<AngazaClient> getClients()
    {
        return clients;
    }

    /**
     * Any limit above this value, zero included, adds a LIMIT clause. NO_LIMIT itself loads every
     * joined row.
     */
    public static final int NO_LIMIT = -1;

    /**
     * Fetch clients and their accounts from the DB
     *
     * @return The clients
     */
    @SuppressWarnings("UnusedReturnValue")
    public static synchronized ArrayList<AngazaClient> getClients(boolean fetchLocal,boolean refetch,int limit) throws SabianException {

        if(!fetchLocal) {
            return clients;
        }

        // Once init has run the list is non-null, so without refetch the stored list is returned
        // even when it is empty.
        if(refetch)
            clients = null;

        if(clients != null) return clients;

        clients         = new ArrayList<>();
        accounts       = new ArrayList<>();

        SQLiteDatabase database = DrarifenDatabase.getInstance(context).getWritableDatabase();
        // The inner join leaves out clients with no account row, and a client with several
        // accounts yields one AngazaClient per account. For example, limit 50 appends LIMIT 50,
        // and limit 0 returns no rows.
        String query = limit > NO_LIMIT ? "SELECT c.*,a.RepaymentRisk,a.ResponsibleUser,a.AccountID,a.AccountClientID,a.PaymentDueDate,a.RegistrationDate,a.BillingModel,a.Currency,a.DownPayment,a.FullPrice,a.TotalPaid,a.PaymentPerPeriod,a.Status,a.AccountUrl,a.AccountNumber,a.PaymentGroup FROM Dev2018_Ang_Clients c INNER JOIN Dev2018_Ang_Accounts a ON a.AccountClientID = c.ClientID LIMIT "+limit : "SELECT c.*,a.RepaymentRisk,a.ResponsibleUser,a.AccountID,a.AccountClientID,a.PaymentDueDate,a.RegistrationDate,a.BillingModel,a.Currency,a.DownPayment,a.FullPrice,a.TotalPaid,a.PaymentPerPeriod,a.Status,a.AccountUrl,a.AccountNumber,a.PaymentGroup FROM Dev2018_Ang_Clients c INNER JOIN Dev2018_Ang_Accounts a ON a.AccountClientID = c.ClientID";
        Cursor data = database.rawQuery(query,null);
        AngazaClient client;

        // Each row fills a new client and its account. accounts is rebuilt alongside clients, so
        // both lists reflect this same load.
        while(data.moveToNext())
        {
            client = new AngazaClient();
            client.getDetails(data);

            clients.add(client);

            if(client.account != null)
            accounts.add(client.account);
        }

        data.close();

        return clients;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null status matches clients whose account
     * has no status. Clients without an account never match. The filtered view is copied into a
     * new list.
     */
    public static ArrayList<AngazaClient> getClientsWithPossessionStatus(String possessionStatus) throws SabianException {
        if(clients == null)
            throw new SabianException("Angaza No clients found at all");

        Collection<AngazaClient> result = Collections2.filter(clients,client -> {
                if(client.account == null) return false;

                return TextUtils.equals(client.account.getPossessionStatus(), possessionStatus);
            }
        );

        return new ArrayList<>(result);
    }

    public static ArrayList<AngazaClient> getClientsDueForRepossession() throws SabianException {
        return  getClientsWithPossessionStatus("Due Repossession");
    }

    /**
     * Joins key and secret with a colon, Base64-encodes the pair and returns it as a Basic
     * Authorization header entry.
     */
    public static HashMap<String,String> getAuthorizationParameters()
    {
        HashMap<String,String> map = new HashMap<>();

        String key      = "api-user@company.example";
        String secret   = "YOUR_ANGAZA_PASSWORD";

        String credentials = String.format("%s:%s",key,secret);
        // NO_WRAP: a line break (Base64.DEFAULT) is not allowed in a header value.
        String basicKey    = Base64.encodeToString(credentials.getBytes(),Base64.NO_WRAP);

        map.put("Authorization","Basic "+basicKey);

        return map;
    }

    public static LinkedHashMap<String, ArrayList<String>> getCountiesData() {
        return countiesData;
    }

    public static ArrayList<String> getVillages() {
        return villages;
    }

    public static ArrayList<String> getSites() {
        return sites;
    }

    public static ArrayList<String> getLandmarks() {
        return landmarks;
    }

    public static void setCountiesData(LinkedHashMap<String, ArrayList<String>> countiesData)
    {
        AngazaHelper.countiesData = countiesData;
    }

    public static void setVillages(ArrayList<String> villages_)
    {
        villages = villages_;
    }

    public static void setSites(ArrayList<String> sites_)
    {
        sites = sites_;
    }

    public static void setLandmarks(ArrayList<String> landmarks_)
    {
        landmarks = landmarks_;
    }

    /**
     * With reset, both lists are replaced by new empty ones. Either way, neither list is null
     * afterwards.
     */
    public static void init(Context context,boolean reset)
    {
        AngazaHelper.context = context;

        if(reset)
        {
            accounts = null;
            clients  = null;
        }

        if(accounts == null) accounts = new ArrayList<>();
        if(clients == null) clients = new ArrayList<>();
    }
}
