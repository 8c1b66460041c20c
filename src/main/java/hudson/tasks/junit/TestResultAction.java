package hudson.tasks.junit;

import hudson.model.Action;
import hudson.model.Run;

import java.util.List;

/**
 * The action of a run that holds its test result and the data that adds test actions to it.
 */
public class TestResultAction implements Action {

    final Run<?, ?> run;
    private final List<Data> data;

    public TestResultAction(Run<?, ?> run, TestResult result, List<Data> data) {
        this.run = run;
        this.data = data;
        // This back link lets cases find this run through getRun. The action built last for a
        // result wins, which the tests rely on.
        result.parentAction = this;
    }

    public List<Data> getData() {
        return data;
    }

    @Override
    public String getIconFileName() {
        return null;
    }

    @Override
    public String getDisplayName() {
        return "Test Result";
    }

    @Override
    public String getUrlName() {
        return "testReport";
    }

    /**
     * Data kept with a test result that contributes actions to its test objects.
     */
    public abstract static class Data {

        /**
         * TestAttachments data returns an empty list, not null, when it has nothing, as the tests
         * expect.
         */
        public abstract List<? extends TestAction> getTestAction(TestObject testObject);
    }
}
