/*
 * Jackson fills this bean through its setters and skips any unknown members. The REST client then
 * reads the status to decide between returning the data map and throwing with the error and
 * message.
 */
package com.fenvelin.libs.sityapi.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * Envelope of every answer of the platform API: {"status": "SUCCESS"|"ERROR", "data": {...}} and,
 * for errors, the error key and message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JSONResponse {

    /**
     * The client compares against this value exactly and case-sensitively, so any other status
     * counts as failure.
     */
    public static final String STATUS_SUCCESS = "SUCCESS";
    public static final String STATUS_ERROR = "ERROR";

    private String status;
    /**
     * The data stays an untyped map, and callers convert the parts they need.
     */
    private Map<String, Object> data;
    private String error;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
