package hudson.tasks.junit;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.util.List;

/**
 * The test cases of one test container.
 */
public class SuiteResult {

    @CheckForNull
    private final String nodeId;
    private final List<CaseResult> cases;
    /**
     * Set by the TestResult constructor; null until the suite is put in a result.
     */
    TestResult parent;

    /**
     * Makes a suite of the given cases, which then belong to it.
     *
     * @param nodeId the id of the pipeline step that recorded it, if any
     */
    public SuiteResult(@CheckForNull String nodeId, List<CaseResult> cases) {
        this.nodeId = nodeId;
        this.cases = cases;
        for (CaseResult c : cases) {
            // A case placed in a later suite points to that one instead.
            c.suite = this;
        }
    }

    @CheckForNull
    public String getNodeId() {
        return nodeId;
    }

    public List<CaseResult> getCases() {
        return cases;
    }

    @CheckForNull
    public TestResult getParent() {
        return parent;
    }
}
