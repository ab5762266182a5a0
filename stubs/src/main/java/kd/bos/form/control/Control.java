/*
 * Stand-in for the host platform's form control.
 */
package kd.bos.form.control;

public class Control {
    private final String key;

    public Control(String key) {
        this.key = key;
    }
}
