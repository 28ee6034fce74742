/*
 * Holds the parsed update payload; Gson fills the public fields from JSON keys with the same
 * names.
 */
package com.syranix.pensamentododia.io.model;

import java.util.Map;

public class AppUpdateResponse {
    public UpdateAppDetails[] applications;
    public Map<String, UpdateQuotesDetails> quotes;
    public Map<String, UpdateAnswersDetails> answers;
    public String[] photos;
    public UpdateBackgroundsDetails[] backgrounds;
    public String[] assets;

    /**
     * True only when the first application entry exists; later entries are not checked.
     */
    public boolean hasConfigData() {
        return applications != null && applications.length > 0 && applications[0] != null;
    }

    public boolean hasQuotes() {
        return quotes != null && !quotes.isEmpty();
    }

    /**
     * Counts map entries and gives 0 when quotes is absent; for example, two keyed quotes give 2.
     */
    public int getNumberOfQuotes() {
        return quotes == null || quotes.values() == null ? 0 : quotes.values().size();
    }

}
