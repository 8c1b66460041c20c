// Stand-in for the CI server's class of the same name, which is not available here.
package hudson;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;

public final class Util {

    private Util() {
    }

    /** An Ant file set of the files in dir that match the comma-separated includes. */
    public static FileSet createFileSet(File dir, String includes) {
        FileSet fs = new FileSet();
        fs.setProject(new Project());
        fs.setDir(dir);
        fs.setIncludes(includes);
        return fs;
    }

    /** Percent-encodes one URL path segment, keeping only unreserved characters as they are. */
    public static String rawEncode(String s) {
        // Also encodes '(' and ','; the server's rawEncode keeps them.
        StringBuilder out = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xFF);
            if (c < 0x80 && (Character.isLetterOrDigit(c) || "-._~".indexOf(c) >= 0)) {
                out.append(c);
            } else {
                out.append('%').append(String.format("%02X", b & 0xFF));
            }
        }
        return out.toString();
    }
}
