package lib.app.base.net;

/**
 * Request settings for HttpManager, made with its Builder.
 */
public class HttpConfig {
    private final String contentType;

    private HttpConfig(Builder builder) {
        contentType = builder.contentType;
    }

    /**
     * The Content-Type sent with a POST body, or null to send none.
     */
    public String getContentType() {
        return contentType;
    }

    public static class Builder {
        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public HttpConfig build() {
            return new HttpConfig(this);
        }
    }
}
