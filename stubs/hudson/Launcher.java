// Stand-in for the CI server's class of the same name, which is not available here: it starts
// processes on the host, and nothing here starts one.
package hudson;

public class Launcher {
}
