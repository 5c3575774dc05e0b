package fendato.uql.builder;

import fendato.uql.XRepository;

/**
 * XBuildRuntime contains runtime information for the builder.
 */
public abstract class XBuildRuntime {
    /**
     * Get the runtime.
     */
    public static XBuildRuntime getRuntime() {
        return runtime;
    }

    /**
     * Set the runtime.
     */
    public static void setRuntime(XBuildRuntime runtime) {
        // A single static runtime is shared by all callers, and the last call wins.
        XBuildRuntime.runtime = runtime;
    }

    /**
     * Set the status message.
     */
    public abstract void setStatus(String msg);

    /**
     * Get the repository.
     */
    public abstract XRepository getRepository();

    /**
     * Stays null until setRuntime is called, so getRuntime returns null before then.
     */
    static XBuildRuntime runtime;
}
