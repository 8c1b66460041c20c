// Stand-in for the CI server's interface of the same name, which is not available here: where a
// build's log goes.
package hudson.model;

import java.io.PrintStream;

public interface TaskListener {

    PrintStream getLogger();

    default void error(String msg) {
        getLogger().println("ERROR: " + msg);
    }
}
