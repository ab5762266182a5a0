/*
 * Stand-in for the host platform's base exception (unchecked).
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(String message) {
        super(message);
    }
}
