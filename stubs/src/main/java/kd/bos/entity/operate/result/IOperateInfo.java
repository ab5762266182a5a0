/*
 * Stand-in for the host platform's operation message about one record.
 */
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    Object getPkValue();

    String getMessage();
}
