package hudson.tasks.junit;

import hudson.model.Action;

/**
 * An action shown on the page of a test object.
 */
public abstract class TestAction implements Action {
}
