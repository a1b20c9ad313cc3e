// Stand-in for the player SDK: loads the native engine library, from a file path or by product name.
package com.telvinex.OSMPUtils;

import java.io.File;

public class voLoadJNI {
    /** Loads the library file at libPath. */
    public static boolean loadOneLibInPath(String libPath) {
        if (libPath == null || !new File(libPath).isFile()) {
            return false;
        }
        try {
            System.load(new File(libPath).getAbsolutePath());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Loads lib&lt;name&gt;.so from the folder libPath, else from java.library.path. */
    public static boolean loadProductLib(String libPath, String name) {
        if (libPath != null && loadOneLibInPath(new File(libPath, "lib" + name + ".so").getPath())) {
            return true;
        }
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
