/*
 * Finds test case properties named attachment.N in the report files accepted by OtrReader,
 * archives the files they point to as build artifacts, and shows them as links on test case pages.
 * archive runs Collect in the workspace, gives each file an artifact path through artifactPath,
 * copies the files into a temporary staging directory with Stage, then passes that directory to
 * the run's artifact manager and deletes it. Stage copies through copyRegularFile, which reads
 * each file without following symbolic links out of the workspace. The returned Data maps
 * className#name@startTime keys to Archived entries and keeps a per-test run count. getTestAction
 * later uses both to attach an AttachmentsAction to a CaseResult, falling back to a match by name
 * alone when a test ran only once.
 */
package hudson.tasks.junit;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import hudson.FilePath;
import hudson.Functions;
import hudson.Launcher;
import hudson.Util;
import hudson.model.Run;
import hudson.model.TaskListener;
import hudson.remoting.VirtualChannel;
import hudson.slaves.WorkspaceList;
import hudson.tasks.test.PipelineTestDetails;

import io.jenkins.plugins.junit.opentest.OtrReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.channels.Channels;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SecureDirectoryStream;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import jenkins.MasterToSlaveFileCallable;
import jenkins.util.BuildListenerAdapter;

import org.apache.tools.ant.DirectoryScanner;
import org.kohsuke.accmod.Restricted;
import org.kohsuke.accmod.restrictions.NoExternalUse;

/**
 * Archives the files referenced by test case {@code attachment.N} properties
 * together with the other test artifacts, and shows them on the respective
 * test case pages.
 *
 * Files of different reports could otherwise clash at the same artifact path.
 * They are then archived below a directory named after the report index, with
 * a {@code -N} suffix where that still clashes.
 */
@Restricted(NoExternalUse.class)
public final class TestAttachments {

    /**
     * Failures are logged here with their stack trace; the build log gets only a short error line.
     */
    private static final Logger LOGGER = Logger.getLogger(TestAttachments.class.getName());

    /**
     * Top directory of every artifact path this class creates.
     */
    static final String ARTIFACTS_DIR = "test-attachments";
    /**
     * Prefix that isAttachmentProperty requires before the numeric index.
     */
    static final String PROPERTY_PREFIX = "attachment.";

    private TestAttachments() {
    }

    /**
     * Collects the attachments of the given test results and copies them to the
     * artifact store.
     *
     * @return attachment information suitable for recreating the action on
     *         loaded results, or {@code null} if there were no attachments
     */
    @CheckForNull
    static Data archive(@NonNull String testResults, boolean keepTestNames, long filesTimestamp,
                        @CheckForNull PipelineTestDetails pipelineTestDetails, @NonNull Run<?, ?> run, @NonNull FilePath workspace,
                        @NonNull Launcher launcher, @NonNull TaskListener listener) throws InterruptedException {
        Collected collected;
        try {
            // Collect runs where the workspace lives, so report parsing and path resolution happen
            // next to the files themselves.
            collected = workspace.act(
                    new Collect(testResults, keepTestNames, filesTimestamp, pipelineTestDetails));
        } catch (IOException | RuntimeException e) {
            LOGGER.log(Level.WARNING, "Could not collect test attachments of " + run, e);
            listener.error("Could not collect test attachments: " + e);
            // A collection failure ends up like having no attachments: nothing is archived and no
            // Data is returned.
            return null;
        }
        List<Attachment> found = collected.attachments();
        if (found.isEmpty()) {
            return null;
        }

        // In a pipeline with node id 7 this gives "test-attachments/7/", so different steps do not
        // share paths; otherwise it is "test-attachments/".
        String prefix = ARTIFACTS_DIR + "/"
                + (pipelineTestDetails != null && pipelineTestDetails.getNodeId() != null
                        ? pipelineTestDetails.getNodeId() + "/" : "");
        // Maps artifact path to workspace-relative source; insertion order fixes the order in
        // which reports claim paths, which artifactPath's numbering depends on.
        Map<String, String> artifacts = new LinkedHashMap<>();
        // Holds one list per test attempt, because the key includes the start time, so reruns of a
        // test keep separate attachments.
        Map<String, List<Archived>> byCase = new LinkedHashMap<>();
        for (Attachment a : found) {
            // The same workspace file keeps the path it was first given, so putting it into
            // artifacts again only rewrites an identical entry.
            String path = artifactPath(artifacts, prefix, a);
            artifacts.put(path, a.workspacePath());
            List<Archived> archived = byCase.computeIfAbsent(key(a.className(), a.name(), a.startTime()), k -> new ArrayList<>());
            // Attempts resolving to the same file are archived only once.
            if (archived.stream().noneMatch(x -> x.path.equals(path))) {
                archived.add(new Archived(path, a.property(), a.size()));
            }
        }

        // The count is of distinct artifact paths, not of properties, since several properties can
        // share one file.
        listener.getLogger().println("Archiving " + artifacts.size()
                + (artifacts.size() == 1 ? " test attachment" : " test attachments"));

        FilePath tmp = WorkspaceList.tempDir(workspace);
        // The random suffix keeps concurrent archiving in the same workspace from sharing a
        // staging directory.
        FilePath staging = (tmp != null ? tmp : workspace).child("junit-attachments-" + UUID.randomUUID());
        try {
            // Stage copies each source to its artifact path inside staging, so staging already
            // mirrors the final layout.
            staging.act(new Stage(workspace.getRemote(), artifacts));
            // Each artifact is stored under the same relative path it has inside staging, hence an
            // identity mapping.
            Map<String, String> staged = new LinkedHashMap<>();
            for (String path : artifacts.keySet()) {
                staged.put(path, path);
            }
            run.pickArtifactManager().archive(staging, launcher, new BuildListenerAdapter(listener), staged);
        } catch (IOException | RuntimeException e) {
            LOGGER.log(Level.WARNING, "Could not archive test attachments of " + run, e);
            listener.error("Could not archive test attachments: " + e);
            return null;
        } finally {
            try {
                // Runs after success and failure alike; a failed delete is only logged at FINE and
                // does not change the result.
                staging.deleteRecursive();
            } catch (IOException e) {
                LOGGER.log(Level.FINE, "Could not delete " + staging, e);
            }
        }

        // The node id is kept so getTestAction can skip cases that belong to another pipeline
        // node.
        return new Data(
                pipelineTestDetails != null ? pipelineTestDetails.getNodeId() : null, byCase, collected.runs());
    }

    /**
     * Picks the artifact path of an attachment, moving it below a report
     * directory while it clashes with a different file already chosen.
     */
    static String artifactPath(Map<String, String> artifacts, String prefix, Attachment a) {
        // Example with prefix "test-attachments/", path "out/a.txt" and report 2: first
        // "test-attachments/out/a.txt"; on a clash "test-attachments/2/out/a.txt", then
        // "test-attachments/2-2/out/a.txt", and so on.
        String path = prefix + a.path();
        int n = 1;
        while (collides(artifacts, path, a.workspacePath())) {
            // With n equal to 1 there is no suffix; n grows after each attempt, so the second
            // retry gets "-2".
            path = prefix + a.report() + (n == 1 ? "" : "-" + n) + "/" + a.path();
            n++;
        }
        return path;
    }

    // A path collides if it is taken by another file, or if it is a parent or child of a taken path.
    private static boolean collides(Map<String, String> artifacts, String path, String workspacePath) {
        String existing = artifacts.get(path);
        // A path already taken by the same workspace file is no clash, which lets duplicate
        // references share one artifact.
        if (existing != null) {
            return !existing.equals(workspacePath);
        }
        // A path that is a parent or child of another, such as "a/b" against "a/b/c", would need a
        // file and a directory with the same name in staging.
        for (String other : artifacts.keySet()) {
            if (other.startsWith(path + "/") || path.startsWith(other + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * An attachment referenced by a test case property.
     *
     * @param report 1-based index of the report file the attachment was found in
     */
    record Attachment(String className, String name, long startTime, String property, String path,
                      String workspacePath, long size, int report) implements Serializable {}

    /**
     * runs counts how often each className#name occurs in the merged results, restricted to tests
     * that have at least one attachment.
     */
    record Collected(List<Attachment> attachments, Map<String, Integer> runs) implements Serializable {}

    /**
     * Finds all attachment properties in the test result files and resolves the
     * paths to workspace-relative paths.
     */
    private static final class Collect extends MasterToSlaveFileCallable<Collected> {

        private static final long serialVersionUID = 1L;

        private final String testResults;
        private final boolean keepTestNames;
        /**
         * Long.MIN_VALUE turns off the modification-time filter.
         */
        private final long filesTimestamp;
        /**
         * Passed to the parser so the cases get the same pipeline details as the recorded results.
         */
        @CheckForNull
        private final PipelineTestDetails pipelineTestDetails;

        Collect(String testResults, boolean keepTestNames, long filesTimestamp, @CheckForNull PipelineTestDetails pipelineTestDetails) {
            this.testResults = testResults;
            this.keepTestNames = keepTestNames;
            this.filesTimestamp = filesTimestamp;
            this.pipelineTestDetails = pipelineTestDetails;
        }

        @Override
        public Collected invoke(File ws, VirtualChannel channel) throws IOException {
            // testResults is an Ant-style pattern evaluated relative to the workspace.
            DirectoryScanner ds = Util.createFileSet(ws, testResults).getDirectoryScanner();
            // Real path, so it can be compared with and relativized against the real paths that
            // resolve returns.
            Path root = ws.toPath().toRealPath();
            List<Attachment> found = new ArrayList<>();
            Map<String, Integer> runs = new HashMap<>();

            // dirs and reports are parallel lists: index i in both refers to the same report file,
            // and i + 1 becomes its report number.
            List<Path> dirs = new ArrayList<>();
            List<OpenTestReportConverter.TestRun> reports = new ArrayList<>();
            for (String name : ds.getIncludedFiles()) {
                File report = new File(ws, name);
                // Skips report files older than filesTimestamp minus the precision margin, as left
                // over from earlier builds.
                if (filesTimestamp != Long.MIN_VALUE
                        && Files.getLastModifiedTime(report.toPath()).toMillis()
                        < filesTimestamp - TestResult.FILE_TIME_PRECISION_MARGIN) {
                    continue;
                }
                if (OtrReader.detect(report) == null) {
                    continue;
                }

                // The report's own directory, as a real path, is the base and the boundary for
                // resolving its attachment paths.
                dirs.add(report.getParentFile().toPath().toRealPath());
                reports.add(new OpenTestReportConverter.TestRun(OpenTestReportConverter.parse(
                        report, StdioRetention.NONE, true, keepTestNames, pipelineTestDetails)));
            }

            // Reports are merged first so that reruns of one test in several files are related to
            // each other.
            OpenTestReportConverter.Reruns reruns = OpenTestReportConverter.mergeReruns(reports);
            // Counts how often each test appears in the merged results.
            for (SuiteResult suite : reruns.suites()) {
                for (CaseResult c : suite.getCases()) {
                    // A test found in two merged suites ends with a count of 2, which later stops
                    // the name-only fallback in byName.
                    runs.merge(testKey(c.getClassName(), c.getName()), 1, Integer::sum);
                }
            }
            for (int index = 0; index < reports.size(); index++) {
                Path dir = dirs.get(index);
                for (SuiteResult suite : reports.get(index).suites()) {
                    for (CaseResult c : suite.getCases()) {
                        // The start time comes from the case that attempts maps c to, or from c
                        // itself when there is none; it becomes part of the lookup key.
                        long startTime = reruns.attempts().getOrDefault(c, c).getStartTime();
                        for (Map.Entry<String, String> property : c.getProperties().entrySet()) {
                            if (!isAttachmentProperty(property.getKey())) {
                                continue;
                            }
                            // Paths that resolve rejects are skipped without any message in the
                            // build log.
                            Path file = resolve(root, dir, property.getValue());
                            if (file != null) {
                                // The report-relative path becomes the artifact subpath and the
                                // workspace-relative path the copy source; both use '/' as
                                // separator on every platform.
                                found.add(new Attachment(c.getClassName(), c.getName(), startTime,
                                        property.getValue(),
                                        dir.relativize(file).toString().replace(File.separatorChar, '/'),
                                        root.relativize(file).toString().replace(File.separatorChar, '/'),
                                        Files.size(file), index + 1));
                            }
                        }
                    }
                }
            }
            Set<String> attached = new HashSet<>();
            for (Attachment a : found) {
                attached.add(testKey(a.className(), a.name()));
            }
            // After this, runs holds only tests that have at least one attachment.
            runs.keySet().retainAll(attached);
            return new Collected(found, runs);
        }
    }

    /**
     * Resolves a report-relative attachment path against the report directory.
     *
     * @return the resolved real path, or {@code null} if the path is absolute,
     *         invalid, not a regular file or outside the report directory or root
     */
    @CheckForNull
    static Path resolve(Path root, Path dir, String path) {
        try {
            // Backslashes are turned into '/' so Windows-style report paths resolve on any
            // platform.
            Path relative = Path.of(path.replace('\\', '/'));
            // Absolute paths are refused outright; only paths relative to the report directory are
            // accepted.
            if (relative.isAbsolute()) {
                return null;
            }
            // normalize removes "..", so "../x" ends up outside dir and fails the check below.
            Path file = dir.resolve(relative).normalize();
            // The lexical check runs first; toRealPath then follows links, so a link inside dir
            // that points elsewhere is caught on the next check.
            if (file.startsWith(dir) && Files.isRegularFile(file)) {
                Path real = file.toRealPath();
                // The real path must stay inside both the report directory and the workspace.
                if (real.startsWith(dir) && real.startsWith(root)) {
                    return real;
                }
            }
            return null;
        } catch (InvalidPathException | IOException e) {
            // Bad paths and IO errors are only logged at FINE and treated like a missing file.
            LOGGER.log(Level.FINE, "Ignoring attachment " + path, e);
            return null;
        }
    }

    /**
     * Whether the key is the prefix followed by a positive decimal index
     * without leading zeros.
     */
    static boolean isAttachmentProperty(String key) {
        if (!key.startsWith(PROPERTY_PREFIX)) {
            return false;
        }
        String n = key.substring(PROPERTY_PREFIX.length());
        // "attachment.1" and "attachment.10" pass; "attachment.", "attachment.01" and
        // "attachment.x" fail.
        return !n.isEmpty() && n.charAt(0) != '0' && n.chars().allMatch(c -> c >= '0' && c <= '9');
    }

    /**
     * Copies the attachments to the staging directory, rejecting paths that lead
     * outside the workspace.
     */
    private static final class Stage extends MasterToSlaveFileCallable<Void> {

        private static final long serialVersionUID = 1L;

        /**
         * Remote path of the workspace; it is turned into a real path on the side where Stage
         * runs.
         */
        private final String workspace;
        private final Map<String, String> artifacts;

        Stage(String workspace, Map<String, String> artifacts) {
            this.workspace = workspace;
            // Copied into a LinkedHashMap, so the serialized callable holds its own ordered map.
            this.artifacts = new LinkedHashMap<>(artifacts);
        }

        @Override
        public Void invoke(File staging, VirtualChannel channel) throws IOException {
            // Workspace-relative sources are resolved against this real root.
            Path root = Path.of(workspace).toRealPath();
            for (Map.Entry<String, String> e : artifacts.entrySet()) {
                // Parent directories are created first because the target's nested artifact
                // directories do not yet exist in staging.
                Path target = staging.toPath().resolve(e.getKey());
                Path parent = target.getParent();
                if (parent != null) {
                    Files.createDirectories(parent);
                }
                copyRegularFile(root, Path.of(e.getValue()), target);
            }
            return null;
        }
    }

    /**
     * Copies a regular file inside the scanned root to the given target,
     * rejecting paths that lead outside the root through escaping symbolic links.
     */
    @Restricted(NoExternalUse.class)
    public static void copyRegularFile(Path root, Path relative, Path target) throws IOException {
        // "a/../../x" normalizes to "../x" and is rejected; an empty path has no names and is
        // rejected too.
        Path path = relative.normalize();
        if (path.isAbsolute() || path.getNameCount() == 0 || path.startsWith("..")) {
            throw new IOException(relative + " is not inside " + root);
        }
        // The stream is opened only to learn whether the file system offers secure directory
        // streams; when it does, it also serves as the root handle and closes when this block
        // ends.
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(root)) {
            if (dir instanceof SecureDirectoryStream) {
                @SuppressWarnings("unchecked")
                SecureDirectoryStream<Path> secure = (SecureDirectoryStream<Path>) dir;
                copySecurely(secure, path, target);
                return;
            }
        }

        // Fallback for file systems without secure directory streams.
        copyByPath(root, path, target);
    }

    // Opens each path component relative to its parent without following links,
    // so that symbolic links cannot lead outside the root.
    static void copySecurely(SecureDirectoryStream<Path> root, Path relative, Path target) throws IOException {
        // dir walks down the path; root belongs to the caller and is never closed here.
        SecureDirectoryStream<Path> dir = root;
        try {
            // For "a/b/f.txt" this opens a, then b inside a, closing a once b is open; a link as
            // any directory component makes the open fail.
            for (int i = 0; i < relative.getNameCount() - 1; i++) {
                SecureDirectoryStream<Path> child = dir.newDirectoryStream(
                        relative.getName(i), LinkOption.NOFOLLOW_LINKS);
                if (dir != root) {
                    dir.close();
                }
                dir = child;
            }
            // The file itself is also opened without following links, so a link as the final name
            // is refused as well.
            try (SeekableByteChannel channel = dir.newByteChannel(
                        relative.getFileName(), Set.of(StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS));
                    InputStream in = Channels.newInputStream(channel)) {
                // REPLACE_EXISTING lets a target that already exists be overwritten.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // Closes the last directory opened by the walk, also when the copy throws.
            if (dir != root) {
                dir.close();
            }
        }
    }

    static void copyByPath(Path root, Path relative, Path target) throws IOException {
        Path source = root.resolve(relative);
        Path parent = source.getParent();
        // The parent directory's real path has to lie inside root, which expects root to already
        // be a real path, as Stage supplies.
        if (parent == null || !parent.toRealPath().startsWith(root)) {
            throw new IOException(source + " is not inside " + root);
        }
        // NOFOLLOW_LINKS keeps a link as the final name from being read.
        try (InputStream in = Files.newInputStream(source, LinkOption.NOFOLLOW_LINKS)) {
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Example: class "pkg.FooTest", name "works", start time 120 gives "pkg.FooTest#works@120".
     */
    static String key(String className, String name, long startTime) {
        return testKey(className, name) + "@" + startTime;
    }

    static String testKey(String className, String name) {
        return className + "#" + name;
    }

    /**
     * An archived attachment: its artifact path, the property value referencing
     * it and its file size.
     */
    static final class Archived {

        /**
         * Artifact path relative to the run's artifact root.
         */
        final String path;
        /**
         * Exact property value, compared by AttachmentsAction.shows.
         */
        final String source;
        final long size;

        Archived(String path, String source, long size) {
            this.path = path;
            this.source = source;
            this.size = size;
        }
    }

    /**
     * Archived attachments of a test result, keyed by test case and start time.
     */
    public static final class Data extends TestResultAction.Data {

        /**
         * Pipeline node id the attachments were archived for, or null outside a pipeline.
         */
        @CheckForNull
        private final String nodeId;
        private final Map<String, List<Archived>> attachments;
        /**
         * Counts from Collected; byName treats a null map as no match.
         */
        private final Map<String, Integer> runs;

        Data(@CheckForNull String nodeId, Map<String, List<Archived>> attachments, Map<String, Integer> runs) {
            this.nodeId = nodeId;
            this.attachments = attachments;
            this.runs = runs;
        }

        @Override
        public List<? extends TestAction> getTestAction(TestObject testObject) {
            if (testObject instanceof CaseResult c) {
                String flowNodeId = c.getFlowNodeId();
                // A case from a different flow node gets nothing, so each Data only serves its own
                // step's cases.
                if (flowNodeId != null && !flowNodeId.equals(nodeId)) {
                    return Collections.emptyList();
                }
                // A negative start time skips the exact lookup, since the key would not have that
                // start time.
                List<Archived> archived = c.getStartTime() < 0L ? null
                        : attachments.get(key(c.getClassName(), c.getName(), c.getStartTime()));
                // The name-only fallback is tried only when the case has no flow node id or no
                // start time.
                if (archived == null && (flowNodeId == null || c.getStartTime() < 0L)) {
                    archived = byName(c);
                }
                return archived == null ? Collections.emptyList() : List.of(new AttachmentsAction(c, archived));
            }
            return Collections.emptyList();
        }

        // Matches by test name alone, but only if the test ran once and no other data knows it.
        @CheckForNull
        private List<Archived> byName(CaseResult c) {
            String test = testKey(c.getClassName(), c.getName());
            // Only a test counted exactly once can be matched without its start time.
            if (runs == null || runs.getOrDefault(test, 0) != 1) {
                return null;
            }
            SuiteResult suite = c.getSuiteResult();
            TestResult result = suite != null ? suite.getParent() : null;
            // If another Data of the same action also knows this test, the match would be
            // ambiguous, so none is made.
            if (result != null && result.getParentAction() instanceof TestResultAction action
                    && action.getData() != null) {
                for (TestResultAction.Data data : action.getData()) {
                    if (data != this && data instanceof Data other
                            && other.runs != null && other.runs.containsKey(test)) {
                        return null;
                    }
                }
            }
            // Two cases with the same class and name in one suite also make the name ambiguous.
            if (suite != null && suite.getCases().stream()
                    .filter(o -> o.getClassName().equals(c.getClassName()) && o.getName().equals(c.getName()))
                    .count() > 1L) {
                return null;
            }
            String prefix = test + "@";
            for (Map.Entry<String, List<Archived>> e : attachments.entrySet()) {
                String key = e.getKey();
                // For test "Foo#t" the key "Foo#t@12" matches, while "Foo#t@x@12" from a test
                // named "t@x" does not, because the '@' after the prefix must be the last one.
                if (key.startsWith(prefix) && key.lastIndexOf('@') == prefix.length() - 1) {
                    return e.getValue();
                }
            }
            return null;
        }
    }

    /**
     * Attachments shown for a test case.
     */
    @SuppressWarnings("unused") // accessed by view
    public static final class AttachmentsAction extends TestAction {

        private final CaseResult caseResult;
        private final List<Archived> archived;

        AttachmentsAction(CaseResult caseResult, List<Archived> archived) {
            this.caseResult = caseResult;
            this.archived = archived;
        }

        @Override
        public String getIconFileName() {
            return null;
        }

        @Override
        public String getDisplayName() {
            return "Attachments";
        }

        @Override
        public String getUrlName() {
            return null;
        }

        /**
         * True only for attachment properties whose value matches an archived source.
         */
        boolean shows(String key, String value) {
            return isAttachmentProperty(key) && archived.stream().anyMatch(a -> a.source.equals(value));
        }

        @SuppressWarnings("unused") // accessed by view
        public List<Link> getLinks() {
            Run<?, ?> run = caseResult.getRun();
            List<Link> links = new ArrayList<>();
            for (Archived a : archived) {
                // Example: path "test-attachments/out/my log.txt" gives "<run
                // url>artifact/test-attachments/out/my%20log.txt"; without a run the URL starts at
                // "artifact".
                StringBuilder url = new StringBuilder(run == null ? "" : run.getUrl()).append("artifact");
                // Segments are encoded one by one so that the '/' separators stay as they are.
                for (String segment : a.path.split("/")) {
                    url.append('/').append(Util.rawEncode(segment));
                }
                // The link name is the last path segment, here "my log.txt".
                links.add(new Link(a.path.substring(a.path.lastIndexOf('/') + 1), url.toString(), a.size));
            }
            return links;
        }
    }

    /**
     * Archived test case attachment.
     */
    @SuppressWarnings("unused") // accessed by view
    public static final class Link {

        private final String name;
        private final String url;
        private final long size;

        Link(String name, String url, long size) {
            this.name = name;
            this.url = url;
            this.size = size;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Formats the stored byte count for display.
         */
        public String getFileSize() {
            return Functions.humanReadableByteSize(size);
        }
    }
}
