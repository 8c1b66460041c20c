package hudson.tasks.junit;

/**
 * Base of the objects of a test result that have their own page.
 */
public abstract class TestObject {
}
