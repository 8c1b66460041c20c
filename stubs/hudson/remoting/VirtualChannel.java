// Stand-in for the CI server's interface of the same name, which is not available here: the
// channel to an agent, which this process never has.
package hudson.remoting;

public interface VirtualChannel {
}
