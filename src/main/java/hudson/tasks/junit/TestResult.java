package hudson.tasks.junit;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import hudson.model.Action;

import java.util.List;

/**
 * The test result of a run, made of suites.
 */
public class TestResult {

    /**
     * Milliseconds of slack for file systems that keep modification times coarsely.
     */
    public static final long FILE_TIME_PRECISION_MARGIN = 3000;

    /**
     * Set by the TestResultAction constructor; a later action over the same result replaces it.
     */
    Action parentAction;

    public TestResult(List<SuiteResult> suites) {
        for (SuiteResult suite : suites) {
            // Each suite, and through it each case, now reaches this result.
            suite.parent = this;
        }
    }

    /**
     * The action that holds this result.
     */
    @CheckForNull
    public Action getParentAction() {
        return parentAction;
    }
}
