// Stand-in for the AWS SDK for Android (Amazon S3 cannot be reached here; see AmazonS3Client).
package com.amazonaws.auth;

public class BasicSessionCredentials extends BasicAWSCredentials {
    private final String sessionToken;

    public BasicSessionCredentials(String accessKey, String secretKey, String sessionToken) {
        super(accessKey, secretKey);
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
