// Stand-in for the platform class kd.bos.openapi.common.constant.ApiErrorCode: open-API error statuses and their codes.
package kd.bos.openapi.common.constant;

public enum ApiErrorCode {
    ERROR("500");

    private final String statusCode;

    ApiErrorCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
