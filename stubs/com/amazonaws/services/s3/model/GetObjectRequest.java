// Stand-in for the AWS SDK for Android (Amazon S3 cannot be reached here; see AmazonS3Client).
package com.amazonaws.services.s3.model;

import com.amazonaws.event.ProgressListener;

import java.util.ArrayList;
import java.util.List;

public class GetObjectRequest {
    public final S3ObjectIdBuilder s3ObjectIdBuilder = new S3ObjectIdBuilder();
    public List<String> nonmatchingEtagConstraints = new ArrayList<String>();
    public ProgressListener generalProgressListener;

    public GetObjectRequest(String bucketName, String key) {
        s3ObjectIdBuilder.bucket = bucketName;
        s3ObjectIdBuilder.key = key;
    }
}
