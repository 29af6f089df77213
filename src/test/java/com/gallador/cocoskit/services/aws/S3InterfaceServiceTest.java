/*
 * Exercises S3InterfaceService against the launched game. Each call carries a numeric request id,
 * and its answer arrives as a recorded native call such as "reportPutObjectResult <id> <code>
 * ...". awaitCall waits for that call and the tests split it on spaces. The @Before step gives the
 * "saves" bucket public credentials and stores one JSON save under "slot1". It then clears
 * Native.calls, so each test sees only its own callbacks while relying on that stored object.
 */
package com.gallador.cocoskit.services.aws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.gallador.LaunchedGame;
import com.gallador.Native;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class S3InterfaceServiceTest extends LaunchedGame {
    /**
     * The stored save, whose MD5 in hex is the ETag the service is expected to report for it.
     */
    private static final byte[] SAVE = "{\"wave\":12,\"gold\":340}".getBytes(StandardCharsets.UTF_8);
    private static final String ETAG = md5(SAVE);
    private S3InterfaceService s3;

    private static String md5(byte[] data) {
        try {
            // Signum 1 makes BigInteger read the digest as unsigned, and %032x pads with leading
            // zeros. A digest starting with a zero byte therefore still gives 32 hex digits
            // instead of 30.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            // A missing algorithm fails the test directly, so callers need not declare a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    @Before
    public void saveOneGame() {
        s3 = S3InterfaceService.getInstance();
        // Without these credentials the put below would answer code 1, as the "no_credentials"
        // case shows.
        s3.setPublicCredentialsForBucket("saves", "AKIDPUBLIC", "public-secret");
        s3.putObject(1, "saves", "slot1", SAVE, "application/json");
        // Waiting for the put's report guarantees slot1 exists before any test runs, and clearing
        // afterwards removes that report from what the tests inspect.
        awaitCall("reportPutObjectResult 1");
        Native.calls.clear();
    }

    @Test
    public void theOpUsersSecretIsDecryptedAndDriftReachesEveryClient() throws Exception {
        String publicKey = "AKIDUSER12345678-rest", streamerKey = "0123456789abcdef0123456789abcdef";
        // The secret is encrypted as setCredentialsForOPUser is expected to reverse it. It uses
        // AES-CBC keyed by the 32-character streamer key, which gives AES-256. The IV is the first
        // 16 characters of the public key, "AKIDUSER12345678". The result is encoded in Base64
        // with default flags.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(streamerKey.getBytes(), "AES"), new IvParameterSpec(publicKey.substring(0, 16).getBytes()));
        String encrypted = Base64.encodeToString(cipher.doFinal("user-secret".getBytes()), 0);

        // The fourth argument is expected to become the session token, and the decrypted secret
        // the secret key.
        s3.setCredentialsForOPUser("user", publicKey, encrypted, "canonical-7", streamerKey);
        BasicSessionCredentials credentials = (BasicSessionCredentials) s3.getClientForBucket("user").getCredentialsProvider().getCredentials();
        assertEquals(publicKey, credentials.getAWSAccessKeyId());
        assertEquals("user-secret", credentials.getAWSSecretKey());
        assertEquals("canonical-7", credentials.getSessionToken());

        // The drift must reach clients that already exist ("user", "saves") and also one created
        // afterwards ("later"). The service therefore has to keep the offset and apply it when it
        // makes a new client.
        s3.setClientDriftFromRealTime(-42);
        assertEquals(-42, s3.getClientForBucket("user").timeOffset);
        assertEquals(-42, s3.getClientForBucket("saves").timeOffset);
        s3.setPublicCredentialsForBucket("later", "AKID", "secret");
        assertEquals(-42, s3.getClientForBucket("later").timeOffset);
    }

    @Test
    public void aPutReportsTheEtagAndSizeAndNeedsCredentials() {
        long before = System.currentTimeMillis();
        s3.putObject(2, "saves", "slot2", SAVE, "application/json");
        String[] put = awaitCall("reportPutObjectResult 2").split(" ");
        // Fields: [0] callback name, [1] request id, [2] result code with 0 for success, [3]
        // last-modified time in seconds, [4] ETag, [5] size in bytes.
        assertEquals("0", put[2]);
        long modified = Long.parseLong(put[3]);
        // Both bounds are converted from milliseconds by integer division, so a modified time
        // truncated to the same second still falls inside them.
        assertTrue(modified >= before / 1000 && modified <= System.currentTimeMillis() / 1000);
        assertEquals(ETAG, put[4]);
        assertEquals(String.valueOf(SAVE.length), put[5]);

        s3.putObject(3, "no_credentials", "slot", SAVE, "application/json");
        // A bucket without credentials answers code 1, modified 0 and an empty ETag, which gives
        // the two adjacent spaces. It still reports the size of the data given.
        assertEquals("reportPutObjectResult 3 1 0  " + SAVE.length, awaitCall("reportPutObjectResult 3"));
    }

    @Test
    public void aGetAnswersTheObjectOrAnErrorCode() {
        s3.getObject(4, "saves", "slot1", "");
        String got = awaitCall("reportGetObjectResult 4");
        // The body is embedded as text in the space-separated answer, followed by its content
        // type. The ETag is the last field; what lies between is not checked.
        assertTrue(got, got.startsWith("reportGetObjectResult 4 0 " + new String(SAVE) + " application/json "));
        assertTrue(got, got.endsWith(" " + ETAG));

        s3.getObject(5, "saves", "missing", "");
        s3.getObject(6, "no_credentials", "slot1", "");
        // Expected codes: 4 for a missing key and 2 for a bucket without credentials. A matching
        // ETag gives 5, an unchanged object with no body, while a different ETag gives 0 with the
        // body. All four are sent before any wait, so they may finish in any order, and awaitCall
        // finds each by id.
        s3.getObject(7, "saves", "slot1", ETAG);
        s3.getObject(8, "saves", "slot1", "an-older-etag");
        assertTrue(awaitCall("reportGetObjectResult 5").startsWith("reportGetObjectResult 5 4 "));
        assertTrue(awaitCall("reportGetObjectResult 6").startsWith("reportGetObjectResult 6 2 "));
        assertTrue(awaitCall("reportGetObjectResult 7").startsWith("reportGetObjectResult 7 5 "));
        assertTrue(awaitCall("reportGetObjectResult 8").startsWith("reportGetObjectResult 8 0 "));

        // Yields five 'x' bytes and then fails: reads 0 to 4 return, and the sixth read throws,
        // like a connection dropped mid-transfer.
        InputStream dropped = new InputStream() {
            int sent;
            @Override public int read() throws IOException {
                if (sent++ >= 5)
                    throw new IOException("connection reset");
                return 'x';
            }
        };
        // readAllBytes is called directly on an inner GetObjectTask bound to s3, with no network.
        // It is expected to turn the IOException into an AmazonClientException.
        assertThrows(AmazonClientException.class, () -> s3.new GetObjectTask(14).readAllBytes(dropped));
    }

    @Test
    public void aGetToAFileWritesItAndReportsProgress() throws Exception {
        // 20,000 bytes cycling through 'a' to 'z', large enough that the download may be reported
        // over several progress calls.
        byte[] replay = new byte[20_000];
        for (int i = 0; i < replay.length; i++)
            replay[i] = (byte) ('a' + i % 26);
        s3.putObject(9, "saves", "replay", replay, "application/octet-stream");
        awaitCall("reportPutObjectResult 9");

        // The nested directories do not exist beforehand, so the download is expected to create
        // them.
        File file = new File(activity.getFilesDir(), "replays/level3/replay.bin");
        s3.getObjectToFile(10, "saves", "replay", file.getPath());
        String result = awaitCall("reportGetObjectToFileResult 10");
        // The answer ends with the ETag and then the size; the last-modified field in between is
        // not checked.
        assertTrue(result, result.startsWith("reportGetObjectToFileResult 10 0 ") && result.endsWith(" " + md5(replay) + " " + replay.length));
        assertArrayEquals(replay, Files.readAllBytes(file.toPath()));
        long progress = 0;
        // Each progress call carries a byte count at index 2. Their sum must equal the file
        // length, so progress is reported as increments, not running totals.
        for (String call : Native.calls("reportGetObjectToFileProgress 10 "))
            progress += Long.parseLong(call.split(" ")[2]);
        assertEquals(replay.length, progress);

        s3.getObjectToFile(11, "saves", "missing", new File(activity.getFilesDir(), "missing.bin").getPath());
        // A missing key answers code 4, modified 0, an empty ETag and size 0.
        assertEquals("reportGetObjectToFileResult 11 4 0  0", awaitCall("reportGetObjectToFileResult 11"));
    }

    @Test
    public void metadataAnswersModifiedEtagAndSize() {
        s3.getObjectMetadata(12, "saves", "slot1");
        String metadata = awaitCall("reportGetObjectMetadataResult 12");
        // The metadata answer has the same layout as a download result: code, modified time, ETag,
        // size.
        assertTrue(metadata, metadata.startsWith("reportGetObjectMetadataResult 12 0 ") && metadata.endsWith(" " + ETAG + " " + SAVE.length));
        s3.getObjectMetadata(13, "saves", "missing");
        assertEquals("reportGetObjectMetadataResult 13 4 0  0", awaitCall("reportGetObjectMetadataResult 13"));
    }
}
