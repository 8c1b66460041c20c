/*
 * Checks attachment archiving end to end on temporary workspaces: helpers write open test reports
 * whose cases carry attachment entries, archive them into a run's artifacts, and reload the report
 * as a test result tied to that run and data. The tests cover which files get archived and where,
 * how unreadable or outdated reports are handled, how a loaded case finds its links by step and
 * start time, and that copying stays inside a root folder.
 */
package hudson.tasks.junit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hudson.FilePath;
import hudson.Launcher;
import hudson.model.Run;
import hudson.model.TaskListener;
import hudson.tasks.test.PipelineTestDetails;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestAttachmentsTest {

    @TempDir
    Path tmp;

    /**
     * Collects everything the listener logs, so tests can assert on messages such as the count of
     * archived attachments or an error.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * Autoflush makes each println reach the buffer before the log is read.
     */
    private final TaskListener listener = () -> new PrintStream(log, true);
    /**
     * Set by each archive call and reused by load, so a loaded case points to the run that holds
     * the archived data.
     */
    private Run<?, ?> run;

    /** An events report with one test of class com.example.T for each case. */
    static String report(String... cases) {
        // The container with id 1 is the parent that every case from testCase names through
        // parentId.
        return "<e:events xmlns='https://schemas.opentest4j.org/reporting/core/0.2.0'"
                + " xmlns:e='https://schemas.opentest4j.org/reporting/events/0.2.0'"
                + " xmlns:java='https://schemas.opentest4j.org/reporting/java/0.2.0'"
                + " xmlns:junit='https://schemas.junit.org/open-test-reporting'>"
                + "<e:started id='1' name='T' time='2026-12-12T07:00:00Z'><metadata><junit:type>CONTAINER</junit:type>"
                + "</metadata><sources><java:classSource className='com.example.T'/></sources></e:started>"
                + String.join("", cases) + "</e:events>";
    }

    /** A test case started at the given second, with "key=value" attachment entries. */
    static String testCase(String id, String name, int second, String status, String... entries) {
        // The start second is added to 10, so second 0 gives 07:00:10Z; values above 49 would
        // leave the minute's range.
        StringBuilder s = new StringBuilder("<e:started id='" + id + "' name='" + name + "' parentId='1' time='2026-12-12T07:00:"
                + (10 + second) + "Z'><metadata><junit:type>TEST</junit:type></metadata></e:started>");
        for (String entry : entries) {
            // Splitting at the first '=' only lets a value hold further '=' signs; an entry
            // without '=' would fail at kv[1].
            String[] kv = entry.split("=", 2);
            s.append("<e:reported id='").append(id).append("'><attachments><data><entry key='").append(kv[0]).append("'>")
                    .append(kv[1]).append("</entry></data></attachments></e:reported>");
        }
        // Each entry gets its own reported event before the finished event that carries the
        // status.
        return s.append("<e:finished id='").append(id).append("'><result status='").append(status)
                .append("'/></e:finished>").toString();
    }

    static Path write(Path dir, String relative, String content) throws IOException {
        Path file = dir.resolve(relative);
        // Creating parent folders first lets a test name nested paths such as "a/report.xml"
        // directly.
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }

    TestAttachments.Data archive(Path ws, long filesTimestamp, PipelineTestDetails details) throws InterruptedException {
        // Every call starts a new run but archives into the same artifacts folder under tmp.
        run = new Run<>(tmp.resolve("artifacts").toFile(), "job/x/1/");
        return TestAttachments.archive("**/*.xml", false, filesTimestamp, details, run, new FilePath(ws.toFile()),
                new Launcher(), listener);
    }

    static PipelineTestDetails step(String nodeId) {
        PipelineTestDetails details = new PipelineTestDetails();
        details.setNodeId(nodeId);
        return details;
    }

    /** The first case of the workspace's report as its page sees it: in a result of the run that holds the data. */
    CaseResult load(Path ws, PipelineTestDetails details, TestAttachments.Data data) throws IOException {
        // Reads the report at the workspace root, with the given step details, so its cases carry
        // that step's node id.
        List<SuiteResult> suites = OpenTestReportConverter.parse(
                ws.resolve("report.xml").toFile(), StdioRetention.NONE, true, false, details);
        new TestResultAction(run, new TestResult(suites), List.of(data));
        return suites.get(0).getCases().get(0);
    }

    @Test
    void archivesTheAttachmentsOfEachReport() throws Exception {
        Path ws = tmp.resolve("ws");
        // Attachment 1 lies beside the report, attachment 2 points outside its folder and
        // attachment 0 uses index zero; the assertions below expect only the first to be archived.
        write(ws, "a/report.xml", report(testCase("2", "shot()", 0, "SUCCESSFUL",
                "attachment.1=shot.png", "attachment.2=../outside.txt", "attachment.0=zero.txt")));
        // A second report attaching the same file name, to see how clashing names are kept apart.
        write(ws, "b/report.xml", report(testCase("2", "other()", 0, "SUCCESSFUL", "attachment.1=shot.png")));
        write(ws, "a/shot.png", "A");
        write(ws, "b/shot.png", "B");
        write(ws, "outside.txt", "out");
        write(ws, "a/zero.txt", "zero");
        // Matching but unrelated XML files are written so that archiving must get past them.
        write(ws, "junit.xml", "<testsuite name='x'><testcase name='y'/></testsuite>");
        write(ws, "broken.xml", "not xml <");

        assertNotNull(archive(ws, Long.MIN_VALUE, null));
        assertTrue(log.toString().contains("Archiving 2 test attachments"), log.toString());
        Path artifacts = tmp.resolve("artifacts/test-attachments");
        // One shot.png lands at the top and the other under the case id "2"; a set comparison
        // leaves open which report gets which place.
        assertEquals(Set.of("A", "B"), Set.of(Files.readString(artifacts.resolve("shot.png")),
                Files.readString(artifacts.resolve("2/shot.png"))));
        try (Stream<Path> files = Files.walk(artifacts)) {
            // Exactly two files prove that neither the outside path nor the zero-indexed
            // attachment was copied.
            assertEquals(2, files.filter(Files::isRegularFile).count());
        }

        // Reports older than the build are skipped, which leaves nothing to attach.
        for (String report : new String[] {"a/report.xml", "b/report.xml"}) {
            Files.setLastModifiedTime(ws.resolve(report), FileTime.fromMillis(0));
        }
        // With every report older than the given timestamp, archiving yields null instead of empty
        // data.
        assertNull(archive(ws, System.currentTimeMillis(), null));
    }

    @Test
    void reportsAReportThatCannotBeRead() throws Exception {
        Path ws = tmp.resolve("ws");
        // Dropping the closing tag makes the report unreadable, which the test expects to end in
        // null plus a logged error.
        write(ws, "report.xml", report(testCase("2", "t()", 0, "SUCCESSFUL", "attachment.1=../a.txt")).replace("</e:events>", ""));
        assertNull(archive(ws, Long.MIN_VALUE, null));
        assertTrue(log.toString().contains("ERROR: Could not collect test attachments"), log.toString());
    }

    @Test
    void showsTheAttachmentsOfEachLoadedCase() throws Exception {
        Path ws = tmp.resolve("ws");
        write(ws, "report.xml", report(testCase("2", "t()", 0, "SUCCESSFUL", "attachment.1=my shot.png")));
        write(ws, "my shot.png", "abc");
        TestAttachments.Data data = archive(ws, Long.MIN_VALUE, step("s1"));

        List<? extends TestAction> actions = data.getTestAction(load(ws, step("s1"), data));
        assertEquals(1, actions.size());
        TestAttachments.Link link = ((TestAttachments.AttachmentsAction) actions.get(0)).getLinks().get(0);
        // The space is percent-encoded in the URL, the step id s1 becomes a folder under
        // test-attachments, and three bytes show as "3 B".
        assertEquals(List.of("my shot.png", "job/x/1/artifact/test-attachments/s1/my%20shot.png", "3 B"),
                List.of(link.getName(), link.getUrl(), link.getFileSize()));

        // A case of another pipeline step gets nothing.
        assertEquals(List.of(), data.getTestAction(load(ws, step("s2"), data)));

        // A case without a known start time is found by its name, unless other data knows it too.
        CaseResult unknownStart = new CaseResult("com.example.T", "t()", -1L, Map.of(), false);
        TestResult result = new TestResult(List.of(new SuiteResult("s1", List.of(unknownStart))));
        new TestResultAction(run, result, List.of(data));
        // With a negative start time the case is matched by class and method name alone.
        assertEquals(1, data.getTestAction(unknownStart).size());
        new TestResultAction(run, result, List.of(data, archive(ws, Long.MIN_VALUE, step("s2"))));
        // Once the result also holds the s2 data, which knows the same name, the s1 data stops
        // claiming the case.
        assertEquals(List.of(), data.getTestAction(unknownStart));
    }

    @Test
    void copiesOnlyRegularFilesInsideTheRoot() throws Exception {
        Path root = tmp.resolve("root");
        write(root, "dir/a.txt", "a");
        write(tmp, "secret/s.txt", "s");
        // The link points out of the root, so reaching secret through it must be refused.
        Files.createSymbolicLink(root.resolve("link"), tmp.resolve("secret"));
        Path target = tmp.resolve("copy");

        TestAttachments.copyRegularFile(root, Path.of("dir/a.txt"), target);
        assertEquals("a", Files.readString(target));
        // A relative path that climbs above the root with ".." is refused with an IOException.
        assertThrows(IOException.class, () -> TestAttachments.copyRegularFile(root, Path.of("dir/../../secret/s.txt"), target));
        assertThrows(IOException.class, () -> TestAttachments.copyRegularFile(root, Path.of("link/s.txt"), target));
    }
}
