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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestAttachmentsTest {

    @TempDir
    Path tmp;

    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final TaskListener listener = () -> new PrintStream(log, true);

    /** An events report with one test of class com.example.T for each case. */
    static String report(String... cases) {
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
        StringBuilder s = new StringBuilder("<e:started id='" + id + "' name='" + name + "' parentId='1' time='2026-12-12T07:00:"
                + (10 + second) + "Z'><metadata><junit:type>TEST</junit:type></metadata></e:started>");
        for (String entry : entries) {
            String[] kv = entry.split("=", 2);
            s.append("<e:reported id='").append(id).append("'><attachments><data><entry key='").append(kv[0]).append("'>")
                    .append(kv[1]).append("</entry></data></attachments></e:reported>");
        }
        return s.append("<e:finished id='").append(id).append("'><result status='").append(status)
                .append("'/></e:finished>").toString();
    }

    static Path write(Path dir, String relative, String content) throws IOException {
        Path file = dir.resolve(relative);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }

    TestAttachments.Data archive(Path ws, long filesTimestamp) throws InterruptedException {
        return TestAttachments.archive("**/*.xml", false, filesTimestamp, null,
                new Run<>(tmp.resolve("artifacts").toFile(), "job/x/1/"), new FilePath(ws.toFile()), new Launcher(), listener);
    }

    @Test
    void archivesTheAttachmentsOfEachReport() throws Exception {
        Path ws = tmp.resolve("ws");
        write(ws, "a/report.xml", report(testCase("2", "shot()", 0, "SUCCESSFUL",
                "attachment.1=shot.png", "attachment.2=../outside.txt", "attachment.0=zero.txt")));
        write(ws, "b/report.xml", report(testCase("2", "other()", 0, "SUCCESSFUL", "attachment.1=shot.png")));
        write(ws, "a/shot.png", "A");
        write(ws, "b/shot.png", "B");
        write(ws, "outside.txt", "out");
        write(ws, "a/zero.txt", "zero");
        write(ws, "junit.xml", "<testsuite name='x'><testcase name='y'/></testsuite>");
        write(ws, "broken.xml", "not xml <");

        assertNotNull(archive(ws, Long.MIN_VALUE));
        assertTrue(log.toString().contains("Archiving 2 test attachments"), log.toString());
        Path artifacts = tmp.resolve("artifacts/test-attachments");
        assertEquals(Set.of("A", "B"), Set.of(Files.readString(artifacts.resolve("shot.png")),
                Files.readString(artifacts.resolve("2/shot.png"))));
        try (Stream<Path> files = Files.walk(artifacts)) {
            assertEquals(2, files.filter(Files::isRegularFile).count());
        }

        // Reports older than the build are skipped, which leaves nothing to attach.
        for (String report : new String[] {"a/report.xml", "b/report.xml"}) {
            Files.setLastModifiedTime(ws.resolve(report), FileTime.fromMillis(0));
        }
        assertNull(archive(ws, System.currentTimeMillis()));
    }

    @Test
    void reportsAReportThatCannotBeRead() throws Exception {
        Path ws = tmp.resolve("ws");
        write(ws, "report.xml", report(testCase("2", "t()", 0, "SUCCESSFUL", "attachment.1=../a.txt")).replace("</e:events>", ""));
        assertNull(archive(ws, Long.MIN_VALUE));
        assertTrue(log.toString().contains("ERROR: Could not collect test attachments"), log.toString());
    }

    @Test
    void copiesOnlyRegularFilesInsideTheRoot() throws Exception {
        Path root = tmp.resolve("root");
        write(root, "dir/a.txt", "a");
        write(tmp, "secret/s.txt", "s");
        Files.createSymbolicLink(root.resolve("link"), tmp.resolve("secret"));
        Path target = tmp.resolve("copy");

        TestAttachments.copyRegularFile(root, Path.of("dir/a.txt"), target);
        assertEquals("a", Files.readString(target));
        assertThrows(IOException.class, () -> TestAttachments.copyRegularFile(root, Path.of("dir/../../secret/s.txt"), target));
        assertThrows(IOException.class, () -> TestAttachments.copyRegularFile(root, Path.of("link/s.txt"), target));
    }
}
