/*
 * The result for one form: its number, status (true unless set false), a message and the result itself.
 */
package kd.bos.inte.service.webapi.model;

import java.io.Serializable;

public class MultiLangMetadataBaseResult<T> implements Serializable {
    private String number;
    private boolean status = true;
    private String message;
    private T result;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
