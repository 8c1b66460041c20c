// Stand-in for the CI server's class of the same name, which is not available here: keeps a
// run's artifacts in a local folder.
package jenkins.model;

import hudson.FilePath;
import hudson.Launcher;
import hudson.model.TaskListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

public final class ArtifactManager {

    private final File root;

    public ArtifactManager(File root) {
        this.root = root;
    }

    /** Copies each file base/value to the artifact path key. */
    public void archive(FilePath base, Launcher launcher, TaskListener listener, Map<String, String> artifacts)
            throws IOException, InterruptedException {
        for (Map.Entry<String, String> e : artifacts.entrySet()) {
            Path target = root.toPath().resolve(e.getKey());
            Files.createDirectories(target.getParent());
            Files.copy(Path.of(base.getRemote(), e.getValue()), target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
