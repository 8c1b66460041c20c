// Stand-in for the CI server's class of the same name, which is not available here: a build,
// with its artifacts in a local folder.
package hudson.model;

import java.io.File;

import jenkins.model.ArtifactManager;

public class Run<JobT, RunT> {

    private final File artifactsDir;
    private final String url;

    public Run(File artifactsDir, String url) {
        this.artifactsDir = artifactsDir;
        this.url = url;
    }

    /** The run's URL relative to the server's root, such as "job/example/1/". */
    public String getUrl() {
        return url;
    }

    public ArtifactManager pickArtifactManager() {
        return new ArtifactManager(artifactsDir);
    }

    @Override
    public String toString() {
        return url;
    }
}
