// Stand-in for the CI server's class of the same name, which is not available here.
package hudson.slaves;

import hudson.FilePath;

import java.io.File;

public final class WorkspaceList {

    private WorkspaceList() {
    }

    /** A temporary folder beside the workspace, named after it with "@tmp". */
    public static FilePath tempDir(FilePath ws) {
        return new FilePath(new File(ws.getRemote() + "@tmp"));
    }
}
