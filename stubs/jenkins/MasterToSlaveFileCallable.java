// Stand-in for the CI server's class of the same name, which is not available here: work on a
// file, run by FilePath.act in this process.
package jenkins;

import hudson.remoting.VirtualChannel;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public abstract class MasterToSlaveFileCallable<T> implements Serializable {

    public abstract T invoke(File f, VirtualChannel channel) throws IOException, InterruptedException;
}
