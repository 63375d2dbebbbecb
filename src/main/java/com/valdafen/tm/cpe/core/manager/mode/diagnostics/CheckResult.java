package com.valdafen.tm.cpe.core.manager.mode.diagnostics;

import java.util.Map;

/**
 * The outcome of one diagnostics check: its parameters with the result values it wrote.
 */
public class CheckResult {

    private Map<String, String> mResults;

    public Map<String, String> getResults() {
        return mResults;
    }

    public void setResults(Map<String, String> results) {
        this.mResults = results;
    }
}
