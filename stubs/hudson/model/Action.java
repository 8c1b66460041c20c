// Stand-in for the CI server's interface of the same name, which is not available here: what a
// page of the host shows.
package hudson.model;

public interface Action {

    String getIconFileName();

    String getDisplayName();

    String getUrlName();
}
