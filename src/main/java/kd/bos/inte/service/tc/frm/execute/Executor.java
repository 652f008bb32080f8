/*
 * Does one step of the words framework for a request and returns its result.
 */
package kd.bos.inte.service.tc.frm.execute;

public interface Executor {
    Object work(Object request);
}
