// Stand-in for the CI server's class of the same name, which is not available here: a path on
// this machine, whose callables run in this process.
package hudson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import jenkins.MasterToSlaveFileCallable;

public final class FilePath {

    private final File file;

    public FilePath(File file) {
        this.file = file;
    }

    public <T> T act(MasterToSlaveFileCallable<T> callable) throws IOException, InterruptedException {
        // Passes a null channel; the server passes its local channel instead.
        return callable.invoke(file, null);
    }

    public FilePath child(String name) {
        return new FilePath(new File(file, name));
    }

    public String getRemote() {
        return file.getPath();
    }

    public void deleteRecursive() throws IOException {
        if (!Files.exists(file.toPath())) {
            return;
        }
        try (Stream<Path> paths = Files.walk(file.toPath())) {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
    }

    @Override
    public String toString() {
        return getRemote();
    }
}
