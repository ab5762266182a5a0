/*
 * Stand-in for the host platform's workflow engine exception (unchecked).
 */
package kd.bos.workflow.exception;

import kd.bos.exception.KDException;

public class WFEngineException extends KDException {

    public WFEngineException(String message) {
        super(message);
    }
}
