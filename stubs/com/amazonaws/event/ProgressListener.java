// Stand-in for the AWS SDK for Android (Amazon S3 cannot be reached here; see AmazonS3Client).
package com.amazonaws.event;

public interface ProgressListener {
    void progressChanged(ProgressEvent progressEvent);
}
