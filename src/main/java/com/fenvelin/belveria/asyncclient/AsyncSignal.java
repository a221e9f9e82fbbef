/*
 * Holds one signal from the platform as a Jackson-bound bean: an id, a type and a target, a
 * free-form data map and a date. Unknown JSON fields are ignored, so extra fields from the server
 * do not break reading.
 */
package com.fenvelin.belveria.asyncclient;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Message pushed by the platform through the signals long poll (data.asyncMessage).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AsyncSignal implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String type;
    private String target;
    /**
     * Free-form payload. Jackson fills Object values with its generic forms, such as nested maps,
     * lists, strings and numbers, so callers must cast each value by the key they read.
     */
    private Map<String, Object> data;
    private Date date;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // Prints only the id, so logging a signal leaves out its payload.
        return "AsyncSignal[id=" + id + "]";
    }
}
