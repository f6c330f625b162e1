// Stand-in for the WizardPager library (com.tech.freak.wizardpager, androidx flavour), which can't
// be had from a registry. The pages of a wizard, in order.
package com.tech.freak.wizardpager.model;

import java.util.ArrayList;
import java.util.Arrays;

public class PageList extends ArrayList<Page> {

    public PageList(Page... pages) {
        super(Arrays.asList(pages));
    }

    Page findByKey(String key) {
        for (Page page : this) {
            Page found = page.findByKey(key);
            if (found != null) return found;
        }
        return null;
    }

    void flattenCurrentPageSequence(ArrayList<Page> dest) {
        for (Page page : this) page.flattenCurrentPageSequence(dest);
    }
}
