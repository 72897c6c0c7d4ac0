/*
 * Unchecked exception raised when a manifest cannot be opened, parsed or closed; as a
 * RuntimeException, callers need not declare it.
 */
package com.ralnoro.tools.installs.hotfix.sdm;

public class SDMHotFixManifestException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SDMHotFixManifestException() {
        super();
    }

    public SDMHotFixManifestException(String message, Throwable cause) {
        super(message, cause);
    }

    public SDMHotFixManifestException(String message) {
        super(message);
    }

    public SDMHotFixManifestException(Throwable cause) {
        super(cause);
    }
}
