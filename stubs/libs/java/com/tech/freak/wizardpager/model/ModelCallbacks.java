// Stand-in for the WizardPager library (com.tech.freak.wizardpager, androidx flavour), which can't
// be had from a registry. Told when a page's data or the page tree changes.
package com.tech.freak.wizardpager.model;

public interface ModelCallbacks {
    void onPageDataChanged(Page page);

    void onPageTreeChanged();
}
