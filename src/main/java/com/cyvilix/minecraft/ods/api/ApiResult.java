package com.cyvilix.minecraft.ods.api;

/**
 * The outcome of one server call: status 1 means a body came back, and data holds what was made
 * of it. Any other status carries a message for the user.
 */
public class ApiResult {
    private int status;
    private String body;
    private Object data;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The first value set is the body of the answer; later ones replace only the data.
     */
    public void setData(Object data) {
        if (status != 1) {
            status = 1;
            body = String.valueOf(data);
        }
        this.data = data;
    }

    public void setNoResponse() {
        status = 0;
        message = "No response from the server";
    }

    /**
     * The body could not be read: the server's own text becomes the message.
     */
    public void setError() {
        status = 2;
        message = body == null || body.trim().isEmpty() ? "Invalid answer from the server" : body;
    }
}
