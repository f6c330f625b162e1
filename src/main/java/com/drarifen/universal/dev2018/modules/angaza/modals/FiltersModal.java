/*
 * Shows a full-screen dialog that lists filter rows (county, sub county, village, site, landmark,
 * repossession, days disabled) in a RecyclerView and records the value picked for each. Tapping a
 * row builds a FilterItem subclass, which fills a PopupWindow dropped under that row with a list
 * read from the data handed in through the chained setters. Picking an entry stores it in a public
 * selected field, rewrites the row's title and refreshes that row through updateOption. The one
 * popupWindow field is shared by all rows, so only one popup is open at a time. Either filter
 * button passes the modal to the listener's onFilter, or dismisses it when no listener is set.
 */
package com.drarifen.universal.dev2018.modules.angaza.modals;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.modules.angaza.adapters.filters.FilterOptionAdapter;
import com.drarifen.universal.dev2018.modules.angaza.adapters.filters.FilterOptionItem;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import static com.drarifen.universal.dev2018.utilities.SabianUtilities.IsStringEmpty;
import static com.drarifen.universal.dev2018.utilities.SabianUtilities.WriteLog;

/**
 * Dialog whose option rows and buttons only exist after onCreate, which runs on the first call to
 * show; the data setters only store references, so their lists are read each time a popup opens.
 */
public class FiltersModal extends Dialog {
    /**
     * Root layout of the dialog; show() plays the entry animation on it, so it must be assigned in
     * onCreate before show animates.
     */
    private ViewGroup parentContainer;
    private OnFilterActionListener onFilterActionListener;
    private RecyclerView rclOptionsList;
    private FilterOptionAdapter optionAdapter;
    /**
     * Null until onCreate has inflated the layout and looked up the container by id.
     */
    public ViewGroup btnFilter;

    /**
     * A dictionary that stores all the counties and the sub-counties per county
     */
    private LinkedHashMap<String, ArrayList<String>> countyData = new LinkedHashMap<>();
    /**
     * Entries for the Site popup; replaced by setSites and walked every time that popup opens.
     */
    private ArrayList<String> allSites = new ArrayList<>();
    /**
     * Entries for the Village popup; setVillages may leave this null, which the village popup
     * tolerates.
     */
    private ArrayList<String> villages = new ArrayList<>();
    /**
     * Entries for the Nearest Landmark popup, replaced by setLandmarks.
     */
    private ArrayList<String> landmarks = new ArrayList<>();

    /**
     * Backing list for optionAdapter; updateOption finds rows by their position in it, so row
     * order here is the on-screen order.
     */
    private ArrayList<FilterOptionItem> items = new ArrayList<>();

    private FilterOptionItem riskOption;
    private FilterOptionItem countyOption;
    private FilterOptionItem subCountyOption;
    private FilterOptionItem villageOption;
    private FilterOptionItem siteOption;
    private FilterOptionItem landMarkOption;
    private FilterOptionItem duePossessionOption;
    private FilterOptionItem daysFilterOption;

    /**
     * The popup currently or most recently shown; each item click handler dismisses it after
     * storing a choice, and showFilterPopUp uses it to close an open popup instead of stacking a
     * second one.
     */
    private PopupWindow popupWindow;

    /**
     * Always the first entry of every popup list, and the literal value stored in a selected field
     * when the user picks it, so callers receive "Select All" rather than null for that choice.
     */
    public static final String FILTER_ALL_STATUS = "Select All";

    /**
     * Each selected field stays null until the user picks an entry in the matching popup; the
     * listener reads them directly or through the getters.
     */
    public String selectedCounty;
    public String selectedSubCounty;
    public String selectedRisk;
    public String selectedSite;
    public String selectedVillage;
    public String selectedDaysDisabled;
    public String selectedRepossession;
    public String selectedLandmark;


    public FiltersModal(Context context) {
        // Applies the app's dialog style; the layout is set later in onCreate, not here.
        super(context, R.style.SabianMaterialDialog);
    }

    /**
     * Returns this so the setters can be chained before show().
     */
    public FiltersModal setOnFilterActionListener(OnFilterActionListener onFilterActionListener) {
        this.onFilterActionListener = onFilterActionListener;

        return this;
    }

    public String getSelectedCounty() {
        return selectedCounty;
    }

    public String getSelectedSubCounty() {
        return selectedSubCounty;
    }

    public String getSelectedRisk() {
        return selectedRisk;
    }

    public String getSelectedSite() {
        return selectedSite;
    }

    public String getSelectedVillage() {
        return selectedVillage;
    }

    public String getSelectedLandmark() {
        return selectedLandmark;
    }

    public String getSelectedRepossession() {
        return selectedRepossession;
    }

    public String getSelectedDaysDisabled() {
        return selectedDaysDisabled;
    }

    /**
     * Keys are counties and each value lists that county's sub counties; the county popup lists
     * the keys and the sub county popup looks up the chosen county's list here.
     */
    public FiltersModal setCountyData(LinkedHashMap<String, ArrayList<String>> countyData) {
        this.countyData = countyData;
        return this;
    }

    public FiltersModal setSites(ArrayList<String> allSites) {
        this.allSites = allSites;
        return this;
    }

    public FiltersModal setVillages(ArrayList<String> villages) {
        this.villages = villages;
        return this;
    }

    public FiltersModal setLandmarks(ArrayList<String> landmarks) {
        this.landmarks = landmarks;
        return this;
    }

    /**
     * Callback for the filter buttons; onFilter receives the modal itself so the receiver can read
     * the selected fields and dismiss it.
     */
    public interface OnFilterActionListener {
        void onFilter(FiltersModal filters);

        void onCancel(FiltersModal filters);
    }

    /**
     * Must run after setContentView, because it looks up the RecyclerView in the inflated layout;
     * it builds one FilterOptionItem per filter, each with a numeric id, a base title and a click
     * handler.
     */
    private void initFilterOptions() {
        rclOptionsList = (RecyclerView) findViewById(R.id.rcl_FiltersList);
        rclOptionsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItem = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItem.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bottom_border_bg_trans));
        rclOptionsList.addItemDecoration(dividerItem);

        // A fresh list each time, so the rows reflect only the options added below.
        items = new ArrayList<>();

        // Each click handler casts the clicked row view to a ViewGroup and passes it to the new
        // FilterItem as the anchor the popup drops below.
        riskOption = new FilterOptionItem(10002L, "Risk", (option, view) -> {
            showFilterPopUp(new RiskFilterItem((ViewGroup) view));
        });

        countyOption = new FilterOptionItem(10003L, "County", (option, view) -> {
            showFilterPopUp(new CountyFilterItem((ViewGroup) view));
        });
        items.add(countyOption);
        subCountyOption = new FilterOptionItem(10004L, "Sub County", (option, view) -> {
            showFilterPopUp(new SubCountyFilterItem((ViewGroup) view));
        });
        items.add(subCountyOption);

        villageOption = new FilterOptionItem(10005L, "Village", (option, view) -> {
            showFilterPopUp(new VillagesFilterItem((ViewGroup) view));
        });
        items.add(villageOption);

        siteOption = new FilterOptionItem(10006L, "Site", (option, view) -> {
            showFilterPopUp(new SitesFilterItem((ViewGroup) view));
        });
        items.add(siteOption);

        landMarkOption = new FilterOptionItem(10007L, "Nearest Landmark", (option, view) -> {
            showFilterPopUp(new LandmarkFilterItem((ViewGroup) view));
        });
        items.add(landMarkOption);

        duePossessionOption = new FilterOptionItem(10008L, "Due for Repossession", (option, view) -> {
            showFilterPopUp(new RepossessionFilterItem((ViewGroup) view));
        });
        items.add(duePossessionOption);

        daysFilterOption = new FilterOptionItem(10009L, "Days Disabled", (option, view) -> {
            showFilterPopUp(new DaysDisabledFilterItem((ViewGroup) view));
        });
        items.add(daysFilterOption);

        // The adapter keeps this items list, so later title edits plus updateOption are what
        // refresh the rows.
        optionAdapter = new FilterOptionAdapter(items);

        rclOptionsList.setAdapter(optionAdapter);
    }

    /**
     * Refreshes one row after its title field has been edited in place; returns true when the
     * option was found in items and false, with a log line, when indexOf finds nothing.
     */
    private boolean updateOption(FilterOptionItem option) {
        int position = items.indexOf(option);

        if (position > -1) {
            // Writes the same object back at its own index, then notifyItemChanged makes the
            // adapter rebind that single row so the new title shows.
            items.set(position, option);
            optionAdapter.notifyItemChanged(position);

            WriteLog("Updated " + option + " successfully");

            return true;
        } else {
            WriteLog("The option " + option + " does not exist in the list");

            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.angaza_modal_filters);

        parentContainer = findViewById(R.id.rl_filters);

        initFilterOptions();

        btnFilter = findViewById(R.id.bfl_Filter);
        // With no listener set, the button simply closes the dialog; with one, the listener
        // decides whether to dismiss.
        btnFilter.setOnClickListener((view) -> {
            if (onFilterActionListener == null) {
                dismiss();
            } else {
                onFilterActionListener.onFilter(this);
            }
        });

        BootstrapButton btnFilterThemed = findViewById(R.id.btn_FilterThemed);
        // Second filter button in the layout with the same behaviour as btnFilter.
        btnFilterThemed.setOnClickListener((view) -> {
            if (onFilterActionListener == null) {
                dismiss();
            } else {
                onFilterActionListener.onFilter(this);
            }
        });
    }

    /**
     * Base for the popup contents: a subclass keeps the row it was opened from as mainContainer
     * and inflates its own view in getView.
     */
    private abstract class FilterItem {
        protected Context context;
        protected PopupWindow window;
        protected View view;
        protected ViewGroup mainContainer;

        /**
         * Used to initialize elements common to all filters
         */
        protected void initElements(Context context, PopupWindow window) {
            this.context = context;
            this.window = window;
        }

        /**
         * Builds the content view shown in the filter popup
         */
        public abstract View getView(Context context, PopupWindow window);

        public ViewGroup getMainContainer() {
            return mainContainer;
        }

        /**
         * Searches the inflated popup view, so it only works after getView has assigned view;
         * before that view is null.
         */
        protected <T extends View> T findViewById(int id) {
            return view.findViewById(id);
        }
    }

    /**
     * Popup with a Spinner filled from the RiskProfile string array resource.
     */
    private class RiskFilterItem extends FilterItem {
        public String selectedRisk = "";

        public RiskFilterItem(ViewGroup mainContainer) {
            this.mainContainer = mainContainer;
        }

        @Override
        public View getView(Context context, PopupWindow window) {
            initElements(context, window);

            // Inflated with no parent because the view becomes the PopupWindow content, not a
            // child of the dialog layout.
            view = LayoutInflater.from(getContext()).inflate(R.layout.angaza_layout_popup_filter_risk, null);

            Spinner spnRiskProfile = (Spinner) findViewById(R.id.spn_RiskProfile);

            ArrayAdapter<CharSequence> staticAdapter = ArrayAdapter
                    .createFromResource(getContext(), R.array.RiskProfile,
                            R.layout.angaza_layout_select_text);
            // Specify the layout to use when the  list appears
            staticAdapter.setDropDownViewResource(R.layout.angaza_layout_select_text);

            spnRiskProfile.setAdapter(staticAdapter);
            spnRiskProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                    // Stores the picked risk on this item, writes it into the Risk row title and
                    // asks updateOption to refresh that row.
                    selectedRisk = adapter.getItemAtPosition(i).toString();
                    riskOption.title = String.format("Risk : %s", selectedRisk);
                    updateOption(riskOption);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            return view;
        }

        private void changeRiskCategory() {
        }

    }

    /**
     * Popup listing the counties, the keys of countyData; the other list popups extend this class
     * only for its constructor and replace getView entirely.
     */
    private class CountyFilterItem extends FilterItem {
        public CountyFilterItem(ViewGroup mainContainer) {
            this.mainContainer = mainContainer;
        }

        @Override
        public View getView(Context context, PopupWindow window) {
            initElements(context, window);

            // Every list popup reuses this counties layout, which holds a title label and a
            // ListView.
            view = LayoutInflater.from(getContext()).inflate(R.layout.angaza_layout_popup_filter_counties, null);
            ListView spnCounties = (ListView) findViewById(R.id.spn_Counties);
            //Loading County Selection Adapter

            Set<String> keys = countyData.keySet();
            List<String> countyList = new ArrayList<>();

            // Blank county names are dropped, so only named counties become entries.
            for (String key : keys) {
                if (!IsStringEmpty(key)) {
                    countyList.add(key);
                }
            }

            // For example keys "A", "" and "B" give the list "Select All", "A", "B", and position
            // 2 in a click maps to "B".
            if (!countyList.contains(FILTER_ALL_STATUS)) {
                countyList.add(0, FILTER_ALL_STATUS);
            }
            ArrayAdapter<CharSequence> staticAdapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.angaza_layout_select_text, countyList.toArray(new String[]{}));
            staticAdapter.setDropDownViewResource(R.layout.angaza_layout_select_text);

            // The position indexes countyList directly, which lines up with the adapter because
            // both hold the same entries in the same order.
            spnCounties.setOnItemClickListener((parent, view, position, id) -> {
                String previousCounty = selectedCounty;
                selectedCounty = countyList.get(position);
                // Changing county clears the sub county choice and resets its row title, because
                // the old sub county belongs to the previous county; picking the same county again
                // keeps it.
                if (!selectedCounty.equals(previousCounty)) {
                    selectedSubCounty = null;
                    subCountyOption.title = "Sub County";
                    updateOption(subCountyOption);
                }
                // Closes the popup before updating the row; the check covers the popup not having
                // been created.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                countyOption.title = String.format("County : %s", selectedCounty);
                updateOption(countyOption);
            });

            spnCounties.setAdapter(staticAdapter);

            return view;
        }
    }

    /**
     * Popup listing the sub counties of the county chosen earlier, so the County popup has to be
     * used first.
     */
    private class SubCountyFilterItem extends CountyFilterItem {

        public SubCountyFilterItem(ViewGroup mainContainer) {
            super(mainContainer);
        }

        @Override
        public View getView(Context context, PopupWindow window) {
            initElements(context, window);

            view = LayoutInflater.from(getContext()).inflate(R.layout.angaza_layout_popup_filter_counties, null);
            TextView lblSelectTitle = (TextView) findViewById(R.id.sct_SelectTitle);
            ListView spnCounties = (ListView) findViewById(R.id.spn_Counties);

            lblSelectTitle.setText("Select Sub County");
            // Only a specific county has a sub county list, so no county or the Select All county
            // falls through to the toast below.
            if (!IsStringEmpty(selectedCounty) && selectedCounty != FILTER_ALL_STATUS) {

                // The title shows the county in brackets, for example "Select Sub County (A)"
                // after county A was picked.
                lblSelectTitle.setText(lblSelectTitle.getText() + " (" + selectedCounty + ")");

                //Loading Sub County Selection Adapter
                List<String> subCounties = new ArrayList<>();

                // Reads the chosen county's list from countyData and skips blank names, as the
                // county popup does for keys.
                for (String subCountry : countyData.get(selectedCounty)) {
                    if (!IsStringEmpty(subCountry)) {
                        subCounties.add(subCountry);
                    }
                }

                // As with counties, "Select All" is put at index 0 unless the data already holds
                // it.
                if (!subCounties.contains(FILTER_ALL_STATUS)) {
                    subCounties.add(0, FILTER_ALL_STATUS);
                }
                ArrayAdapter<CharSequence> staticAdapter = new ArrayAdapter<CharSequence>(getContext(),
                        R.layout.angaza_layout_select_text, subCounties.toArray(new String[]{}));
                staticAdapter.setDropDownViewResource(R.layout.angaza_layout_select_text);

                spnCounties.setOnItemClickListener((parent, view, position, id) -> {
                    // Stores the sub county at the clicked position and writes it into the Sub
                    // County row title.
                    selectedSubCounty = subCounties.get(position);

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    subCountyOption.title = String.format("Sub County : %s", selectedSubCounty);
                    updateOption(subCountyOption);
                });

                spnCounties.setAdapter(staticAdapter);

                return view;

            } else {
                // The popup still opens, with the inflated layout and an empty list, while the
                // toast tells the user to pick a county first.
                Toast.makeText(getContext(), "No county has been selected", Toast.LENGTH_SHORT).show();
                return view;
            }
        }

    }

    /**
     * Popup listing the villages set through setVillages, with Select All on top.
     */
    private class VillagesFilterItem extends CountyFilterItem {

        public VillagesFilterItem(ViewGroup mainContainer) {
            super(mainContainer);
        }

        @Override
        public View getView(Context context, PopupWindow window) {
            initElements(context, window);

            view = LayoutInflater.from(getContext()).inflate(R.layout.angaza_layout_popup_filter_counties, null);
            TextView lblSelectTitle = (TextView) findViewById(R.id.sct_SelectTitle);
            ListView spnCounties = (ListView) findViewById(R.id.spn_Counties);

            lblSelectTitle.setText("Select Village");

            List<String> subitems = new ArrayList<>();

            // A null villages list gives a popup holding only "Select All".
            if (villages != null) {
                for (String item : villages) {
                    if (!IsStringEmpty(item)) {
                        subitems.add(item);
                    }
                }
            }

            if (!subitems.contains(FILTER_ALL_STATUS)) {
                subitems.add(0, FILTER_ALL_STATUS);
            }

            ArrayAdapter<CharSequence> staticAdapter = new ArrayAdapter<CharSequence>(getContext(),
                    R.layout.angaza_layout_select_text, subitems.toArray(new String[]{}));
            staticAdapter.setDropDownViewResource(R.layout.angaza_layout_select_text);

            spnCounties.setOnItemClickListener((parent, view, position, id) -> {
                selectedVillage = subitems.get(position);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                villageOption.title = String.format("Village : %s", selectedVillage);
                updateOption(villageOption);
            });

            spnCounties.setAdapter(staticAdapter);

            return view;
        }

    }

    /**
     * Popup listing allSites, dropping blank names and putting Select All first.
     */
    private class SitesFilterItem extends CountyFilterItem {

        public SitesFilterItem(ViewGroup mainContainer) {
            super(mainContainer);
        }

        @Override
        public View getView(Context context, PopupWindow window) {
            initElements(context, window);

            view = LayoutInflater.from(getContext()).inflate(R.layout.angaza_layout_popup_filter_counties, null);
            TextView lblSelectTitle = (TextView) findViewById(R.id.sct_SelectTitle);
            ListView spnCounties = (ListView) findViewById(R.id.spn_Counties);

            lblSelectTitle.setText("Select Site");

            List<String> subitems = new ArrayList<>();

            // allSites is the list given to setSites or the empty list it starts as.
            for (String item : allSites) {
                if (!IsStringEmpty(item)) {
                    subitems.add(item);
                }
            }

            if (!subitems.contains(FILTER_ALL_STATUS)) {
                subitems.add(0, FILTER_ALL_STATUS);
            }
            ArrayAdapter<CharSequence> staticAdapter = new ArrayAdapter<CharSequence>(getContext(),
                    R.layout.angaza_layout_select_text,
                    subitems.toArray(new String[]{}));
            staticAdapter.setDropDownViewResource(R.layout.angaza_layout_select_text);

            spnCounties.setOnItemClickListener((parent, view, position, id) -> {
                selectedSite = subitems.get(position);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                siteOption.title = String.format("Site : %s", selectedSite);
                updateOption(siteOption);
            });

            spnCounties.setAdapter(staticAdapter);

            return view;
        }

    }

    /**
     * Popup listing the landmarks given to setLandmarks, built the same way as the site popup.
     */
    private class LandmarkFilterItem extends CountyFilterItem {

        public LandmarkFilterItem(ViewGroup mainContainer) {
            super(mainContainer);
        }

        @Override
        public View getView(Context context, PopupWindow window) {
            initElements(context, window);

            view = LayoutInflater.from(getContext()).inflate(R.layout.angaza_layout_popup_filter_counties, null);
            TextView lblSelectTitle = (TextView) findViewById(R.id.sct_SelectTitle);
            ListView spnCounties = (ListView) findViewById(R.id.spn_Counties);

            lblSelectTitle.setText("Select Nearest Landmark");

            List<String> subitems = new ArrayList<>();

            for (String item : landmarks) {
                if (!IsStringEmpty(item)) {
                    subitems.add(item);
                }
            }

            if (!subitems.contains(FILTER_ALL_STATUS)) {
                subitems.add(0, FILTER_ALL_STATUS);
            }
            ArrayAdapter<CharSequence> staticAdapter = new ArrayAdapter<CharSequence>(getContext(),
                    R.layout.angaza_layout_select_text,
                    subitems.toArray(new String[]{}));
            staticAdapter.setDropDownViewResource(R.layout.angaza_layout_select_text);

            spnCounties.setOnItemClickListener((parent, view, position, id) -> {
                selectedLandmark = subitems.get(position);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                landMarkOption.title = String.format("Nearest Landmark : %s", selectedLandmark);
                updateOption(landMarkOption);
            });

            spnCounties.setAdapter(staticAdapter);

            return view;
        }

    }

    /**
     * Popup with a fixed choice list instead of data from the caller.
     */
    private class RepossessionFilterItem extends CountyFilterItem {

        public RepossessionFilterItem(ViewGroup mainContainer) {
            super(mainContainer);
        }

        @Override
        public View getView(Context context, PopupWindow window) {
            initElements(context, window);

            view = LayoutInflater.from(getContext()).inflate(R.layout.angaza_layout_popup_filter_counties, null);
            TextView lblSelectTitle = (TextView) findViewById(R.id.sct_SelectTitle);
            ListView spnCounties = (ListView) findViewById(R.id.spn_Counties);

            lblSelectTitle.setText("Select Due for Repossession");

            List<String> subitems = new ArrayList<>();

            // The list is new and empty here, so this always adds Select All; the result is
            // "Select All", "Yes", "No", and position 1 stores "Yes".
            if (!subitems.contains(FILTER_ALL_STATUS)) {
                subitems.add(0, FILTER_ALL_STATUS);
            }
            subitems.addAll(Arrays.asList("Yes", "No"));
            ArrayAdapter<CharSequence> staticAdapter = new ArrayAdapter<CharSequence>(getContext(),
                    R.layout.angaza_layout_select_text,
                    subitems.toArray(new String[]{}));
            staticAdapter.setDropDownViewResource(R.layout.angaza_layout_select_text);

            spnCounties.setOnItemClickListener((parent, view, position, id) -> {
                selectedRepossession = subitems.get(position);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                duePossessionOption.title = String.format("Due for Repossession : %s", selectedRepossession);
                updateOption(duePossessionOption);
            });

            spnCounties.setAdapter(staticAdapter);

            return view;
        }

    }

    /**
     * Popup offering a day count from 1 to 1000 as text, after Select All.
     */
    private class DaysDisabledFilterItem extends CountyFilterItem {

        public DaysDisabledFilterItem(ViewGroup mainContainer) {
            super(mainContainer);
        }

        @Override
        public View getView(Context context, PopupWindow window) {
            initElements(context, window);

            view = LayoutInflater.from(getContext()).inflate(R.layout.angaza_layout_popup_filter_counties, null);
            TextView lblSelectTitle = (TextView) findViewById(R.id.sct_SelectTitle);
            ListView spnCounties = (ListView) findViewById(R.id.spn_Counties);

            lblSelectTitle.setText("Select Days Disabled");

            List<String> subitems = new ArrayList<>();

            if (!subitems.contains(FILTER_ALL_STATUS)) {
                subitems.add(FILTER_ALL_STATUS);
            }
            // Index 0 holds "Select All", so a position p of 1 or more maps to the text of p, for
            // example position 7 stores "7".
            for (int i = 1; i <= 1000; i++) {
                subitems.add("" + i);
            }
            ArrayAdapter<CharSequence> staticAdapter = new ArrayAdapter<CharSequence>(getContext(),
                    R.layout.angaza_layout_select_text,
                    subitems.toArray(new String[]{}));
            staticAdapter.setDropDownViewResource(R.layout.angaza_layout_select_text);

            spnCounties.setOnItemClickListener((parent, view, position, id) -> {
                // The stored value is text, so a listener comparing days must parse it itself.
                selectedDaysDisabled = subitems.get(position);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                daysFilterOption.title = String.format("Days Disabled : %s", selectedDaysDisabled);
                updateOption(daysFilterOption);
            });

            spnCounties.setAdapter(staticAdapter);

            return view;
        }

    }

    /**
     * Acts as a toggle: while a popup is showing, a tap on any row only closes it and returns, so
     * a second tap is needed to open the new row's popup.
     */
    private void showFilterPopUp(FilterItem filterItem) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }

        // A new PopupWindow is built for every opening, full width and as tall as its content.
        popupWindow = new PopupWindow();
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The item inflates its view and keeps this popup before it becomes the content, so its
        // click handlers can later dismiss it through the popupWindow field.
        View popupView = filterItem.getView(getContext(), popupWindow);
        popupWindow.setContentView(popupView);
        // Drops the popup directly below the tapped row with no offset.
        popupWindow.showAsDropDown(filterItem.getMainContainer(), 0, 0);
    }

    @Override
    public void show() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so only width and height change when they
        // are applied after show.
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The first call here runs onCreate, so parentContainer is set before it is animated
        // below.
        super.show();
        // Clearing these two flags makes the dialog window focusable and lets it interact with the
        // input method.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setAttributes(layoutParams);
        // A ColorDrawable of 0 is fully transparent, so the default dialog background is hidden
        // and only the layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.modal_popup_show);
        parentContainer.startAnimation(animation);
    }

    @Override
    public String toString() {
        return "FiltersModal{" +
                "selectedCounty='" + selectedCounty + '\'' +
                ", selectedSubCounty='" + selectedSubCounty + '\'' +
                ", selectedRisk='" + selectedRisk + '\'' +
                ", selectedSite='" + selectedSite + '\'' +
                ", selectedVillage='" + selectedVillage + '\'' +
                ", selectedDaysDisabled='" + selectedDaysDisabled + '\'' +
                ", selectedRepossession='" + selectedRepossession + '\'' +
                ", selectedLandmark='" + selectedLandmark + '\'' +
                ", selectedRepossession='" + selectedRepossession + '\'' +
                ", selectedDaysDisabled='" + selectedDaysDisabled + '\'' +
                '}';
    }
}
