// Stand-in for the AWS SDK for Android's S3 client (Amazon S3 cannot be reached here): a small working
// S3 kept in memory for the life of the process and shared by all clients. A put keeps the bytes with
// Content-Type, Content-Length, ETag (hex MD5 of the bytes) and Last-Modified; a missing key throws
// AmazonS3Exception with status 404; a get whose non-matching ETag constraints hold the object's ETag
// answers null, as the SDK does when S3 answers 304 Not Modified.
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Request;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.services.s3.internal.S3MetadataResponseHandler;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AmazonS3Client {
    private static final int CHUNK_SIZE = 8192;

    private static final class StoredObject {
        final ObjectMetadata metadata;
        final byte[] data;

        StoredObject(ObjectMetadata metadata, byte[] data) {
            this.metadata = metadata;
            this.data = data;
        }
    }

    // Every object, by bucket and key.
    private static final Map<String, StoredObject> objects = new ConcurrentHashMap<>();

    private final StaticCredentialsProvider credentialsProvider;

    // Seconds between this device's clock and real time.
    public int timeOffset;

    /**
     * The configuration is ignored; the SDK's client takes its timeouts, retries and proxy
     * settings from it.
     */
    public AmazonS3Client(StaticCredentialsProvider credentialsProvider, ClientConfiguration configuration) {
        this.credentialsProvider = credentialsProvider;
    }

    public StaticCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public PutObjectResult putObject(PutObjectRequest request) {
        byte[] data = readAll(request.inputStream);
        ObjectMetadata metadata = new ObjectMetadata();
        // Only Content-Type is copied from the request's metadata, whereas S3 also keeps user
        // metadata and headers such as Content-Encoding.
        metadata.metadata.put("Content-Type", request.metadata.metadata.get("Content-Type"));
        metadata.metadata.put("Content-Length", (long) data.length);
        metadata.metadata.put("ETag", md5Hex(data));
        metadata.metadata.put("Last-Modified", new Date());
        objects.put(request.bucketName + "/" + request.key, new StoredObject(metadata, data));

        PutObjectResult result = new PutObjectResult();
        result.eTag = metadata.getETag();
        return result;
    }

    public S3Object getObject(GetObjectRequest request) {
        StoredObject stored = find(request.s3ObjectIdBuilder.bucket, request.s3ObjectIdBuilder.key);
        if (request.nonmatchingEtagConstraints.contains(stored.metadata.getETag()))
            return null;
        return new S3Object(new S3MetadataResponseHandler().handle(stored.metadata), new ByteArrayInputStream(stored.data));
    }

    public ObjectMetadata getObject(GetObjectRequest request, File destinationFile) {
        // The SDK returns null from this overload when the request's ETag constraints are not met;
        // this stub ignores nonmatchingEtagConstraints and always writes the file.
        StoredObject stored = find(request.s3ObjectIdBuilder.bucket, request.s3ObjectIdBuilder.key);
        try (FileOutputStream out = new FileOutputStream(destinationFile)) {
            for (int offset = 0; offset < stored.data.length; offset += CHUNK_SIZE) {
                int length = Math.min(CHUNK_SIZE, stored.data.length - offset);
                out.write(stored.data, offset, length);
                if (request.generalProgressListener != null)
                    request.generalProgressListener.progressChanged(new ProgressEvent(length));
            }
        } catch (IOException e) {
            throw new AmazonClientException("Unable to store object contents to disk: " + e.getMessage());
        }
        return new S3MetadataResponseHandler().handle(stored.metadata);
    }

    /**
     * Only the HTTP method is kept; the SDK's createRequest also carries the endpoint, resource
     * path and original request, which this stub drops.
     */
    public <X> Request<X> createRequest(String bucketName, String key, X originalRequest, HttpMethodName httpMethod, URI endpoint) {
        return new Request<X>(httpMethod);
    }

    // The game sends only HEAD requests this way: the answer is the object's headers.
    public Object invoke(Request<?> request, S3MetadataResponseHandler responseHandler, String bucketName, String key) {
        if (request.httpMethod != HttpMethodName.HEAD)
            throw new AmazonClientException("The S3 stand-in answers only HEAD requests through invoke");
        return responseHandler.handle(find(bucketName, key).metadata);
    }

    private static StoredObject find(String bucketName, String key) {
        StoredObject stored = objects.get(bucketName + "/" + key);
        if (stored == null)
            throw new AmazonS3Exception("The specified key does not exist: " + key, 404);
        return stored;
    }

    private static byte[] readAll(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[CHUNK_SIZE];
        try {
            for (int read; (read = in.read(buffer)) != -1; )
                out.write(buffer, 0, read);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to read the object's contents: " + e.getMessage());
        }
        return out.toByteArray();
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new AmazonClientException(e.getMessage());
        }
    }
}
