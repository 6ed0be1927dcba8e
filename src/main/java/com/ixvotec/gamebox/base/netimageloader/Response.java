/*
 * Holds the outcome of one network request: a coarse ResponseCode, the HTTP status, and the body
 * as text, raw bytes or a parsed object, each set by whoever handled the request. The code starts
 * as Failed and serverCode as 0, so a Response that nobody filled in reads as a failure until a
 * setter changes it.
 */
package com.ixvotec.gamebox.base.netimageloader;

public class Response {
    public enum ResponseCode {
        Succeed, BadRequest, UnAuthorized, Forbidden, NotFound, Conflict, InternalError, Failed,
        Canced, ParamError, ParseError, GZipError, Timeout, NetworkError, NeedReRequst, IOError
    }

    private ResponseCode responseCode = ResponseCode.Failed;
    private String result;
    private byte[] rawData;
    private Object data;
    private int serverCode;
    private String message;

    /**
     * Takes the server's status: 200 is success, anything else a failure.
     */
    public void setHttpResponse(org.apache.http.HttpResponse httpResponse) {
        serverCode = httpResponse.getStatusLine().getStatusCode();
        // Only an exact 200 counts, so a 204 or 304 also becomes Failed; serverCode still keeps
        // the real status for callers that need to tell those cases apart.
        responseCode = serverCode == 200 ? ResponseCode.Succeed : ResponseCode.Failed;
    }

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(ResponseCode responseCode) {
        this.responseCode = responseCode;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getServerCode() {
        return serverCode;
    }

    public void setServerCode(int serverCode) {
        this.serverCode = serverCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
