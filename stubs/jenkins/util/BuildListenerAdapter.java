// Stand-in for the CI server's class of the same name, which is not available here: hands a
// task's log on as a build's.
package jenkins.util;

import hudson.model.TaskListener;

import java.io.PrintStream;

public final class BuildListenerAdapter implements TaskListener {

    private final TaskListener delegate;

    public BuildListenerAdapter(TaskListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public PrintStream getLogger() {
        return delegate.getLogger();
    }
}
