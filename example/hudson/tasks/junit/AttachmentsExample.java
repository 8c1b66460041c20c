/*
 * Runs attachment archiving on a local workspace from the command line, then rebuilds the test
 * result the way a case page loads it and prints each case's attachment links. The same glob and
 * step details feed both the archiving and the reparsing, so the parsed cases line up with the
 * archived data.
 */
package hudson.tasks.junit;

import hudson.FilePath;
import hudson.Launcher;
import hudson.Util;
import hudson.model.Run;
import hudson.model.TaskListener;
import hudson.tasks.test.PipelineTestDetails;

import io.jenkins.plugins.junit.opentest.OtrReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the part of the CI server that loads the plug-in: archives the attachments of a
 * workspace's reports, then prints the links that each test case's page shows.
 */
public final class AttachmentsExample {

    private AttachmentsExample() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: <workspace> <report glob> <artifacts folder> [<step id>]");
            // Status 2 marks a usage error; without three arguments there is no workspace, glob or
            // artifacts folder.
            System.exit(2);
        }
        File workspace = new File(args[0]);
        Run<?, ?> run = new Run<>(new File(args[2]), "job/example/1/");
        TaskListener listener = () -> System.out;
        // Without a step id the details stay null, and both archiving and parsing treat the
        // reports as recorded outside a pipeline.
        PipelineTestDetails details = null;
        if (args.length > 3) {
            details = new PipelineTestDetails();
            details.setNodeId(args[3]);
        }

        // Long.MIN_VALUE as the file timestamp keeps any report from being skipped as older than
        // the build.
        TestAttachments.Data data = TestAttachments.archive(args[1], false, Long.MIN_VALUE, details, run,
                new FilePath(workspace), new Launcher(), listener);
        if (data == null) {
            System.out.println("No test attachments");
            return;
        }

        // The test result as the test case pages see it.
        List<OpenTestReportConverter.TestRun> reports = new ArrayList<>();
        for (String name : Util.createFileSet(workspace, args[1]).getDirectoryScanner().getIncludedFiles()) {
            File report = new File(workspace, name);
            // Only files the reader recognises as open test reports are parsed; other glob
            // matches, such as plain JUnit XML, are left out.
            if (OtrReader.detect(report) != null) {
                reports.add(new OpenTestReportConverter.TestRun(
                        OpenTestReportConverter.parse(report, StdioRetention.NONE, true, false, details)));
            }
        }
        List<SuiteResult> suites = OpenTestReportConverter.mergeReruns(reports).suites();
        // The action is kept for its side effects alone: with the TestResult constructor, it links
        // each case through its suite and result to the run and the data, which the lookup below
        // needs.
        new TestResultAction(run, new TestResult(suites), List.of(data));

        for (SuiteResult suite : suites) {
            for (CaseResult c : suite.getCases()) {
                for (TestAction action : data.getTestAction(c)) {
                    // The cast expects every action this data returns to be an AttachmentsAction.
                    for (TestAttachments.Link link : ((TestAttachments.AttachmentsAction) action).getLinks()) {
                        System.out.println(TestAttachments.testKey(c.getClassName(), c.getName()) + ": " + link.getName() + " "
                                + link.getUrl() + " (" + link.getFileSize() + ")");
                    }
                }
            }
        }
    }
}
