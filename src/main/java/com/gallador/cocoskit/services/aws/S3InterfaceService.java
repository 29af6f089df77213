/*
 * Bridges native code to Amazon S3. Public entry points build SDK requests, run them on AsyncTask
 * worker threads, and send each outcome back through a native report method via
 * ThreadHelper.callOnGLThread. Each bucket has its own AmazonS3Client in mapBucketToClients, so
 * credentials must be set for a bucket before any request to it, or the task reports an error.
 * Every report carries the caller's requestId, so the native side can match it to its request,
 * along with an integer code from the ERROR_ constants. A shared clock drift value is copied into
 * every client, both existing ones and those created later.
 */
package com.gallador.cocoskit.services.aws;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Request;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.internal.S3MetadataResponseHandler;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.util.DateUtils;
import com.amazonaws.util.ValidationUtils;
import com.gallador.ogk.Service;
import com.gallador.ogk.ThreadHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Lint's NewApi check is silenced for the whole class; calls such as executeOnExecutor need API
 * level 11 or later.
 */
@SuppressLint("NewApi")
public class S3InterfaceService extends Service {
    
    final String LOG_TAG = "S3InterfaceService";
    
    /**
     * Result codes passed to the native report methods. ERROR_NONE means success, and
     * ERROR_FILENOTMODIFIED marks an etag match on a conditional get.
     */
    static final int ERROR_NONE               = 0;
    static final int ERROR_UNKNOWN            = 1;
    static final int ERROR_NOCREDENTIALS      = 2;
    static final int ERROR_INVALIDCREDENTIALS = 3;

    static final int ERROR_FILENOTFOUND       = 4;
    static final int ERROR_FILENOTMODIFIED    = 5;
    
    /**
     * Set by the constructor to the most recently constructed service; getInstance answers null
     * until one exists.
     */
    static S3InterfaceService instance;
    public static S3InterfaceService getInstance() {
        return instance;
    }

    /**
     * Maps the HTTP status of an S3 error to a result code: 403 and 404 both become
     * ERROR_FILENOTFOUND (4), and any other status, such as 500, becomes ERROR_UNKNOWN (1).
     */
    public static int convertAmazonErrorCodeToResultCode(int amazonErrorCode) {
        int result = ERROR_UNKNOWN;
        
        switch(amazonErrorCode) {
            case 403: result = ERROR_FILENOTFOUND; break;
            case 404: result = ERROR_FILENOTFOUND; break;
        }
        
        return result;
    }

    /**
     * Holds a plain get's outcome. The defaults give an empty byte array rather than null, so the
     * native report always receives an array; modified is in seconds.
     */
    public class S3GetResult {
        public int errorCode    = ERROR_NONE;
        public byte data[]      = new byte[0];
        public String contentType = null;
        public long modified    = 0;
        public String etag      = null;
    }

    /**
     * Implemented in native code through JNI; each takes the requestId given to the matching
     * public method, and all times are whole seconds.
     */
    public native void reportGetObjectResult(final int requestId, final int errorCode, byte[] data, String contentType, long modified, String etag);
    public native void reportGetObjectToFileProgress(final int request, long additionalBytes);
    public native void reportGetObjectMetadataResult(final int requestId, final int errorCode, long modified, String etag, long contentSize);
    public native void reportGetObjectToFileResult(final int requestId, final int errorCode, long modified, String etag, long contentSize);
    public native void reportPutObjectResult(final int requestId, final int errorCode, long modified, String etag, long contentSize);
    
    /**
     * Downloads an object into memory; like any AsyncTask it runs once, with doInBackground on a
     * worker thread and onPostExecute on the main thread.
     */
    public class GetObjectTask extends AsyncTask<GetObjectRequest, Void, S3GetResult> {
        int requestId;
        public GetObjectTask(int newRequestId) {
            requestId = newRequestId;
        }

        /**
         * Copies the stream in 8 KB chunks until read returns -1. Any read failure is logged and
         * rethrown as an AmazonClientException, which doInBackground turns into ERROR_UNKNOWN.
         */
        public byte[] readAllBytes(InputStream inputStream) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int bytesRead = 0;
                while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
                output.flush();
            }
            catch (Exception e) {
                Log.e("S3InterfaceService", "readAllBytes", e);
                throw new AmazonClientException("Unable to read the object's content: " + e.getMessage());
            }
            return output.toByteArray();
        }
        
        /**
         * Never throws the SDK's exceptions to its caller; a missing client gives
         * ERROR_NOCREDENTIALS, S3 errors are mapped by status, and other client errors give
         * ERROR_UNKNOWN.
         */
        public S3GetResult doInBackground(GetObjectRequest... requests) {
            S3GetResult result = new S3GetResult();
            try {
                GetObjectRequest request = requests[0];
                // The lookup key must equal the bucket name passed earlier to a setCredentials
                // method.
                AmazonS3Client client = getClientForBucket(request.s3ObjectIdBuilder.bucket);
                if(client==null) {
                    result.errorCode = ERROR_NOCREDENTIALS;
                    return result;
                }

                S3Object object = client.getObject(request);
                // The client answers null when the object's etag meets the ifNoneMatch constraint
                if(object == null) {
                    result.errorCode = ERROR_FILENOTMODIFIED;
                    return result;
                }
                ObjectMetadata meta = object.metadata;

                //Do not trust flaky internet connections to not throw an exception here.
                //Any caller will expect a non-null value.
                try {
                    result.data = readAllBytes(object.objectContent);
                    result.contentType = (String) meta.metadata.get("Content-Type");
                    // Last-Modified is held as a Date; its milliseconds are divided down to whole
                    // seconds, so 90,500 ms gives 90.
                    result.modified = DateUtils.cloneDate((Date) meta.metadata.get("Last-Modified")).getTime()/1000;
                    result.etag = meta.getETag();
                    // This check runs after the full download, so data, type and etag are filled
                    // in even when the code reports ERROR_FILENOTMODIFIED.
                    if(request.nonmatchingEtagConstraints.contains(result.etag)) {
                        result.errorCode = ERROR_FILENOTMODIFIED;
                        Log.e(LOG_TAG, "GetObject " + request.s3ObjectIdBuilder.key + " file matches etag");
                    }
                }
                catch (AmazonS3Exception e) {
                    // S3 errors are mapped to result codes by the outer handler
                    throw e;
                }
                catch (AmazonClientException e) {
                    // Body read failures land here; if readAllBytes threw, data stays the empty
                    // default array.
                    result.errorCode = ERROR_UNKNOWN;
                    Log.e(LOG_TAG, "GetObjectTask", e);
                }
            }
            catch (AmazonS3Exception e) {
                // Only unmapped statuses are logged; 403 and 404 count as an expected missing
                // object.
                result.errorCode = convertAmazonErrorCodeToResultCode(e.statusCode);
                if (result.errorCode == ERROR_UNKNOWN)
                    Log.e(LOG_TAG, "GetObjectTask", e);
            }
            catch (AmazonClientException e) {
                result.errorCode = ERROR_UNKNOWN;
                Log.e(LOG_TAG, "GetObjectTask", e);
            }
            return result;
        }
        
        /**
         * The result is final so the Runnable can capture it after onPostExecute returns.
         */
        public void onPostExecute(final S3GetResult result) {
            ThreadHelper.callOnGLThread(new Runnable() {
                public void run() {
                    reportGetObjectResult(requestId, result.errorCode, result.data, result.contentType, result.modified, result.etag);
                }
            });
        }
    }
    
    /**
     * Streams an object straight into a file at path and reports its metadata, with byte progress
     * sent separately by the listener set in getObjectToFile.
     */
    public class GetObjectToFileTask extends AsyncTask<GetObjectRequest, Void, ObjectMetadata> {
        int requestId;
        String path;
        
        public GetObjectToFileTask(int newRequestId, String newPath) {
            requestId = newRequestId;
            path = newPath;
        }
        
        public void onPostExecute(final ObjectMetadata result) {
            // doInBackground returns only metadata or null, so every failure, including a missing
            // client, is reported as ERROR_FILENOTFOUND with zeroed fields.
            final int error = (result != null ? ERROR_NONE : ERROR_FILENOTFOUND);
            final long modified = (result != null ? DateUtils.cloneDate((Date) result.metadata.get("Last-Modified")).getTime()/1000 : 0);
            final String etag = (result != null ? result.getETag() : "");
            final long contentLength = (result != null ? result.getContentLength() : 0);
            ThreadHelper.callOnGLThread(new Runnable() {
                public void run() {
                    reportGetObjectToFileResult(requestId, error, modified, etag, contentLength);
                }
            });
        }
        
        /**
         * Any exception is logged and yields null; a missing client also yields null without
         * logging.
         */
        public ObjectMetadata doInBackground(GetObjectRequest... requests) {
            ObjectMetadata result = null;
            try {
                GetObjectRequest request = requests[0];
                AmazonS3Client client = getClientForBucket(request.s3ObjectIdBuilder.bucket);
                if(client!=null) {
                    File f = new File(path);
                    // Parent directories are created first. A path with no parent makes
                    // getParentFile return null, and the NullPointerException is caught below, so
                    // the task reports failure.
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                    // The SDK writes the body into f and returns the object's metadata.
                    result = client.getObject(request, f);
                }
            }
            catch(Exception e) {
                Log.e(LOG_TAG, "GetObjectToFileTask", e);
            }
            return result;
        }
    }
    
    public class GetObjectMetadataTask extends AsyncTask<GetObjectMetadataRequest, Void, ObjectMetadata> {
        int requestId;
        
        public GetObjectMetadataTask(int newRequestId) {
            requestId = newRequestId;
        }
        
        /**
         * Issues the HEAD request by hand: createRequest builds it, and invoke parses the response
         * headers into ObjectMetadata with S3MetadataResponseHandler.
         */
        public ObjectMetadata doInBackground(GetObjectMetadataRequest... requests) {
            ObjectMetadata metadata = null;
            try {
                GetObjectMetadataRequest request = requests[0];
                AmazonS3Client client = getClientForBucket(request.bucketName);
                if(client==null)
                    return null;
                String bucketName   = request.bucketName;
                String key          = request.key;

                // A null bucket or key throws here, is caught below, and leaves metadata null.
                ValidationUtils.assertParameterNotNull(bucketName, "The bucket name parameter must be specified when requesting an object's metadata");
                ValidationUtils.assertParameterNotNull(key, "The key parameter must be specified when requesting an object's metadata");

                Request<GetObjectMetadataRequest> request_ = client.createRequest(bucketName, key, request, HttpMethodName.HEAD, null);
                S3MetadataResponseHandler handler_ = new S3MetadataResponseHandler();
                metadata = (ObjectMetadata) client.invoke(request_, handler_, bucketName, key);
            }
            catch(Exception e) {
                Log.e(LOG_TAG, "GetObjectMetadataTask", e);
            }
            return metadata;
        }
        
        public void onPostExecute(final ObjectMetadata result) {
            // Null metadata, from any failure or a missing client, is reported as
            // ERROR_FILENOTFOUND with zero times, zero size and an empty etag.
            final int error = (result != null ? ERROR_NONE : ERROR_FILENOTFOUND);
            final long modified = (result != null ? DateUtils.cloneDate((Date) result.metadata.get("Last-Modified")).getTime()/1000 : 0);
            final String etag = (result != null ? result.getETag() : "");
            final long contentLength = (result != null ? result.getContentLength() : 0);
            ThreadHelper.callOnGLThread(new Runnable() {
                public void run() {
                    reportGetObjectMetadataResult(requestId, error, modified, etag, contentLength);
                }
            });
        }
    }
    
    /**
     * started and sizeBytes are written by doInBackground on the worker thread and read afterward
     * by onPostExecute.
     */
    public class PutObjectTask extends AsyncTask<PutObjectRequest, Void, PutObjectResult> {
        int requestId;
        long started = 0;
        long sizeBytes = 0;
        
        public PutObjectTask(int newRequestId) {
            requestId = newRequestId;
        }
        
        public PutObjectResult doInBackground(PutObjectRequest... requests) {
            PutObjectResult result = null;
            try {
                // Recorded before the upload; onPostExecute reports this client-side time, not a
                // server time, as the object's modification time.
                started = new Date().getTime();
                PutObjectRequest request = requests[0];
                ObjectMetadata metadata = request.metadata;
                // Read from the Content-Length that putObject stores, so it equals the uploaded
                // data.length.
                sizeBytes = metadata.getContentLength();
                AmazonS3Client client = getClientForBucket(request.bucketName);
                if (client == null)
                    return null;

                result = client.putObject(request);
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "PutObjectTask", e);
            }
            return result;
        }

        public void onPostExecute(final PutObjectResult result) {
            // Unlike the get tasks, any failure here, including a missing client, reports
            // ERROR_UNKNOWN.
            final int error = (result != null ? ERROR_NONE : ERROR_UNKNOWN);
            final String etag = (result != null ? result.eTag : "");
            // Start time in milliseconds becomes seconds, so a start of 90,500 ms reports 90.
            final long lastModified = (result != null ? started/1000 : 0);
            // The size is reported even on failure, because sizeBytes is set before the client
            // lookup.
            final long contentSize = sizeBytes;
            ThreadHelper.callOnGLThread(new Runnable() {
                public void run() {
                    reportPutObjectResult(requestId, error, lastModified, etag, contentSize);
                }
            });
        }
    }
    
    /**
     * Hashtable methods are synchronized; lookups from worker threads and writes from
     * setCredentialsForBucket both go through them.
     */
    Hashtable<String, AmazonS3Client> mapBucketToClients;

    /**
     * Drift in seconds, copied into each client's timeOffset.
     */
    int clientDriftFromRealTime;
    
    public S3InterfaceService() {
        instance = this;
        mapBucketToClients = new Hashtable<String, AmazonS3Client>();
    }
    
    public AmazonS3Client getClientForBucket(String bucketName) {
        return mapBucketToClients.get(bucketName);
    }
    
    /**
     * publicKey must give at least 16 bytes in the platform's default charset, or the copy loop
     * throws ArrayIndexOutOfBoundsException. streamerKey's bytes must be 16, 24 or 32 long to form
     * an AES key.
     */
    public void setCredentialsForOPUser(String bucket, final String publicKey, final String privateKey, final String canonicalUserId, final String streamerKey) {
        // The secret key arrives encrypted; decrypt it with streamerKey, using the first 16 bytes of publicKey as IV
        byte encryptedBytes[] = Base64.decode(privateKey,0);
        byte keyBytes[] = publicKey.getBytes();
        byte ivBytes[] = new byte[16];
        for(int i=0;i<16;i++)
            ivBytes[i] = keyBytes[i];
        // If decryption fails, AES_CBC_256B returns null and new String(null) throws a
        // NullPointerException, so no credentials are stored for the bucket.
        byte decryptedBytes[] = AES_CBC_256B(encryptedBytes, streamerKey.getBytes(), ivBytes);
        setUserCredentialsForBucket(bucket, publicKey, new String(decryptedBytes), canonicalUserId);
    }
    
    /**
     * Decrypts rawdata with AES in CBC mode and PKCS7 padding; the key length, 16, 24 or 32 bytes,
     * selects the AES key size. Each caught failure is logged or printed, and the method returns
     * null instead of throwing.
     */
    public byte[] AES_CBC_256B(byte[] rawdata, byte[] rawkey, byte[] rawivz) {
        IvParameterSpec iv_spec;
        SecretKeySpec skeySpec;
        byte[] originalBytes = null;

        iv_spec = new IvParameterSpec(rawivz);
        skeySpec = new SecretKeySpec(rawkey, "AES");
        
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv_spec);
            originalBytes = cipher.doFinal(rawdata);
        }
        catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, "decrypt, NoSuchAlgorithmException" + e.toString());
        }
        catch (NoSuchPaddingException e) {
            Log.e(LOG_TAG, "decrypt, NoSuchPaddingException" + e.toString());
        }
        catch (InvalidKeyException e) {
            Log.e(LOG_TAG, "decrypt, InvalidKeyException" + e.toString());
        }
        catch (InvalidAlgorithmParameterException e) {
          e.printStackTrace();
        }
        catch (IllegalBlockSizeException e) {
          e.printStackTrace();
        }
        catch (BadPaddingException e) {
          e.printStackTrace();
        }
        
        return originalBytes;
    }
    
    /**
     * Builds session credentials with canonicalID as the third, token part, then stores a client
     * for the bucket.
     */
    public void setUserCredentialsForBucket(String bucket, String appID, String secretKey, String canonicalID) {
        setCredentialsForBucket(bucket, new BasicSessionCredentials(appID, secretKey, canonicalID));
    }
    
    /**
     * Plain credentials with no session token, for buckets accessed with fixed keys.
     */
    public void setPublicCredentialsForBucket(String bucket, String appID, String secretKey) {
        setCredentialsForBucket(bucket,new BasicAWSCredentials(appID, secretKey));
    }
    
    /**
     * Replaces any earlier client for the same bucket. The new client starts with the current
     * drift, so an earlier setClientDriftFromRealTime call still applies to it.
     */
    public void setCredentialsForBucket(String bucket, AWSCredentials credentials) {
        ClientConfiguration configuration = new ClientConfiguration();
        StaticCredentialsProvider provider = new StaticCredentialsProvider(credentials);
        AmazonS3Client client = new AmazonS3Client(provider, configuration);
        client.timeOffset = clientDriftFromRealTime;
        
        mapBucketToClients.put(bucket,client);
    }
    
    /**
     * Stores the value for clients created later and pushes it into every existing client.
     */
    public void setClientDriftFromRealTime(int driftSeconds) {
        clientDriftFromRealTime = driftSeconds;
        for(AmazonS3Client s3client : mapBucketToClients.values()) {
            s3client.timeOffset = clientDriftFromRealTime;
        }
        Log.d("S3InterfaceService", String.format("Adjusting time drift to %d", driftSeconds));
    }
    
    /**
     * ifNoneMatch must be non-null. An empty string means an unconditional get; otherwise that
     * etag becomes the request's only non-matching constraint.
     */
    public void getObject(int requestId, String bucketName, String key, String ifNoneMatch) {
        final GetObjectRequest request = new GetObjectRequest(bucketName,key);
        if(!ifNoneMatch.isEmpty()) {
            request.nonmatchingEtagConstraints = new LinkedList<String>();
            request.nonmatchingEtagConstraints.add(ifNoneMatch);
        }
        final GetObjectTask task = new GetObjectTask(requestId);
        // The task is started inside ThreadHelper.callOnUIThread. THREAD_POOL_EXECUTOR lets
        // several requests run in parallel instead of queueing on AsyncTask's serial executor.
        ThreadHelper.callOnUIThread(new Runnable() {
            public void run() {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            }
        });
    }
    
    public void getObjectToFile(int requestId, String bucketName, String key, String localPath) {
        final GetObjectRequest request = new GetObjectRequest(bucketName,key);
        // Each progress event's bytesTransferred goes to native code as a separate increment, so
        // any running total is kept by the receiver.
        ProgressListener listener = new ProgressListener() {
            public void progressChanged(ProgressEvent progressEvent) {
                final long additionalBytes = progressEvent.bytesTransferred;
                ThreadHelper.callOnGLThread(new Runnable() {
                    public void run() {
                        reportGetObjectToFileProgress(requestId, additionalBytes);
                    }
                });
            }
        };
        request.generalProgressListener = listener;

        final GetObjectToFileTask task = new GetObjectToFileTask(requestId, localPath);
        ThreadHelper.callOnUIThread(new Runnable() {
            public void run() {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            }
        });
    }
    
    /**
     * Content-Length is set as a long from data.length; PutObjectTask reads it back with
     * getContentLength as the reported size.
     */
    public void putObject(int requestId, String bucketName, String key, byte[] data, String mimeType) {
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.metadata.put("Content-Type", mimeType);
        metadata.metadata.put("Content-Length", (long) data.length);
        
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        final PutObjectRequest request = new PutObjectRequest();
        request.bucketName = bucketName;
        request.key = key;
        request.inputStream = inputStream;
        request.metadata = metadata;
        
        final PutObjectTask task = new PutObjectTask(requestId);
        ThreadHelper.callOnUIThread(new Runnable() {
            public void run() {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            }
        });
    }
    
    /**
     * Fills bucketName and key directly; GetObjectMetadataTask checks them for null before sending
     * the HEAD request.
     */
    public void getObjectMetadata(int requestId, String bucketName, String key) {
        final GetObjectMetadataRequest request = new GetObjectMetadataRequest();
        request.bucketName = bucketName;
        request.key = key;
        final GetObjectMetadataTask task = new GetObjectMetadataTask(requestId);
        ThreadHelper.callOnUIThread(new Runnable() {
            public void run() {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            }
        });
    }
}
