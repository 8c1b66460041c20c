package hudson.tasks.junit;

/**
 * Which standard output and error of test cases is kept.
 */
public enum StdioRetention {
    /**
     * The only value; every parse call shown passes it.
     */
    NONE
}
