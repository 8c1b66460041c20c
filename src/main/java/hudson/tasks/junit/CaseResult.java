package hudson.tasks.junit;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import hudson.model.Run;

import java.util.Map;

/**
 * One test case of a test result.
 */
public class CaseResult extends TestObject {

    private final String className;
    private final String name;
    private final long startTime;
    private final Map<String, String> properties;
    private final boolean failed;
    /**
     * Set only by the SuiteResult constructor; while it is null, getFlowNodeId and getRun give
     * null.
     */
    SuiteResult suite;

    /**
     * @param startTime epoch milliseconds, negative when unknown
     * @param failed    whether the test failed or errored
     */
    public CaseResult(String className, String name, long startTime, Map<String, String> properties, boolean failed) {
        this.className = className;
        this.name = name;
        this.startTime = startTime;
        // Kept as given, not copied.
        this.properties = properties;
        this.failed = failed;
    }

    public String getClassName() {
        return className;
    }

    public String getName() {
        return name;
    }

    /**
     * The start time in epoch milliseconds; negative means unknown.
     */
    public long getStartTime() {
        return startTime;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * The id of the pipeline step that recorded this case's suite.
     */
    @CheckForNull
    public String getFlowNodeId() {
        return suite != null ? suite.getNodeId() : null;
    }

    @CheckForNull
    public SuiteResult getSuiteResult() {
        return suite;
    }

    /**
     * The run whose action holds this case's result.
     */
    @CheckForNull
    public Run<?, ?> getRun() {
        TestResult result = suite != null ? suite.getParent() : null;
        // Walks from case to suite to result to action. It gives null wherever a link is missing
        // or the action is not a TestResultAction.
        return result != null && result.getParentAction() instanceof TestResultAction action ? action.run : null;
    }
}
