package com.drarifen.universal.dev2018.adapters.profile;

import java.util.ArrayList;

/**
 * A row of profile figures shown side by side.
 */
public class ProfileStatsCollection {
    private final ArrayList<ProfileStat> profileStats = new ArrayList<>();

    public ProfileStatsCollection addProfileStat(ProfileStat stat) {
        profileStats.add(stat);
        return this;
    }

    /**
     * Returns the live list in the order the stats were added, and changes made through it change
     * the collection.
     */
    public ArrayList<ProfileStat> getProfileStats() {
        return profileStats;
    }
}
