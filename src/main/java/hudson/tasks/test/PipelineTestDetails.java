package hudson.tasks.test;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.io.Serializable;

/**
 * Details of the pipeline step that recorded test results.
 */
public class PipelineTestDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    @CheckForNull
    private String nodeId;

    /**
     * The id of the pipeline step, or {@code null} outside a pipeline.
     */
    @CheckForNull
    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(@CheckForNull String nodeId) {
        // Null means outside a pipeline. Archiving and loading must use the same id, since cases
        // of another step get no attachments.
        this.nodeId = nodeId;
    }
}
