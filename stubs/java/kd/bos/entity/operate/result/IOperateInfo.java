// Stand-in for the platform interface kd.bos.entity.operate.result.IOperateInfo: one error or validation message of an operation.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();
}
