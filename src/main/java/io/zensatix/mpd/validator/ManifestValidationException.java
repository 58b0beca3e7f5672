/*
 * A checked exception that pairs its message with a list of violations, and getViolations returns
 * the very list given to the constructor.
 */
package io.zensatix.mpd.validator;

import java.util.List;

public class ManifestValidationException extends Exception {
    private final List<Object> violations;

    public ManifestValidationException(String message, List<Object> violations) {
        super(message);
        this.violations = violations;
    }

    public List<Object> getViolations() {
        return violations;
    }
}
