/*
 * Downloads file bodies over HTTP/2 by POSTing JSON lists of file locations to one endpoint and
 * reading back a compressed stream of their contents. queueFiles packs files into groups of about
 * 8 MiB, and each group becomes one task on a private ForkJoinPool with up to ten attempts.
 * Failures are collected so that join can throw them once all tasks have ended.
 */
package net.dorretra.updater;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.zip.InflaterInputStream;

import net.skds.lib2.io.codec.SosisonUtils;
import net.skds.lib2.utils.logger.SKDSLogger;
import net.skds.lib2.utils.logger.SKDSLoggerFactory;

public class SDWebFileSource implements FileSource {

    private static final SKDSLogger log = SKDSLoggerFactory.getLogger(SDWebFileSource.class);

    public static final String FILE_REQUEST = "/downloads/packet";

    public static final int PACK_SIZE_LIMIT = 8 * 1024 * 1024;

    public static final ThreadGroup THREAD_GROUP = new ThreadGroup("SDWebFileSource");

    private static final HttpClient.Builder CLIENT_BUILDER = HttpClient.newBuilder().version(HttpClient.Version.HTTP_2);


    private final List<Exception> errors = new ArrayList<>();
    private final URI requestURI;
    private final String resourceName;
    private final ForkJoinPool workerPool;


    /**
     * A parallelism below 1 falls back to eight worker threads.
     */
    public SDWebFileSource(String domain, String resourceName, int batchHash, int parallelism) {
        if (parallelism < 1) {
            parallelism = 8;
        }
        this.requestURI = URI.create(domain + FILE_REQUEST);
        // The batch hash in hex is appended; for example, resource app with hash 255 becomes
        // appff.
        this.resourceName = resourceName + Integer.toUnsignedString(batchHash, 16);
        this.workerPool = new ForkJoinPool(parallelism);
    }

    /**
     * A file above the limit is sent alone. Other files accumulate until the group exceeds the
     * limit, so a group can pass it by less than one file: 5 MiB followed by 4 MiB gives one 9 MiB
     * group. The remainder is sent at the end.
     */
    @Override
    public void queueFiles(List<FileInfo> files, Callback callback, UpdateCallback updateCallback) {
        List<FileInfo> currentGroup = new ArrayList<>();
        long currentGroupSize = 0;
        long totalSize = 0;
        for (var f : files) {
            long s = f.getSize();
            totalSize += s;
            if (s > PACK_SIZE_LIMIT) {
                this.submit(List.of(f), callback, updateCallback);
            } else {
                currentGroup.add(f);
                currentGroupSize += s;
                if (currentGroupSize > PACK_SIZE_LIMIT) {
                    this.submit(currentGroup, callback, updateCallback);
                    currentGroup = new ArrayList<>();
                    currentGroupSize = 0;
                }
            }
        }

        if (!currentGroup.isEmpty()) {
            this.submit(currentGroup, callback, updateCallback);
        }
    }

    public static record FileGroup(List<String> files, String resourceName) {
    }

    /**
     * The request is built once and reused by every attempt of the task.
     */
    private void submit(List<FileInfo> files, Callback callback, UpdateCallback updateCallback) {
        FileGroup fileGroup = new FileGroup(files.stream().map(AbstractFileInfo::getLocation).toList(), this.resourceName);
        HttpRequest request = HttpRequest.newBuilder()
                .uri(this.requestURI)
                .POST(HttpRequest.BodyPublishers.ofString(SosisonUtils.toJsonCompact(fileGroup)))
                .build();
        this.workerPool.submit(() -> {
            // A 200 status downloads the group and ends the task. A 404 records an error without
            // retrying. Other statuses and exceptions are logged and retried, up to ten attempts
            // in all. A retry resends the whole group, so the callback may receive a file again.
            for (int i = 0; i < 10; i++) {
                try (var client = CLIENT_BUILDER.build()) {
                    HttpResponse<InputStream> resp = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
                    if (resp.statusCode() == 200) {
                        try (var body = resp.body()) {
                            this.download(files, callback, updateCallback, body);
                        }
                        return;
                    } else if (resp.statusCode() == 404) {
                        // Several workers add errors concurrently, hence the lock.
                        synchronized (this.errors) {
                            this.errors.add(new IOException("Unable to download files: not found " + fileGroup));
                        }
                        return;
                    } else {
                        log.error("Unable to download files: status code " + resp.statusCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace(SKDSLogger.ERROR_PRINTSTREAM);
                }
            }
            synchronized (this.errors) {
                this.errors.add(new IOException("Unable to download files"));
            }
        });
    }

    // The response is a deflate stream of the requested files' contents, concatenated in request order
    private void download(List<FileInfo> files, Callback callback, UpdateCallback updateCallback, InputStream inputStream) throws IOException {
        inputStream = new InflaterInputStream(inputStream);
        for (int i = 0; i < files.size(); i++) {
            FileInfo fi = files.get(i);
            // Each file is read to exactly its recorded size; the loop is needed because read may
            // return fewer bytes than requested.
            int toRead = (int) fi.getSize();
            byte[] buffer = new byte[toRead];
            int read = 0;
            while (read < toRead) {
                int bytes = inputStream.read(buffer, read, toRead - read);
                if (bytes < 0) {
                    throw new IOException("Unexpected end of stream");
                }
                // Progress counts decompressed bytes as they arrive, before the file is complete.
                updateCallback.bytesProcessed(bytes);
                read += bytes;
            }
            callback.acceptFile(fi, buffer);
        }
        inputStream.close();
    }

    /**
     * Closing the pool waits for all submitted tasks to finish, so the error list is complete when
     * it is checked.
     */
    @Override
    public void join() {
        this.workerPool.close();
        if (!this.errors.isEmpty()) {
            throw new CombinedException(this.errors);
        }
    }

    /**
     * Carries every collected error and lists them all in its message.
     */
    public static class CombinedException extends RuntimeException {

        private final Exception[] errors;

        private CombinedException(List<Exception> errors) {
            this.errors = errors.toArray(new Exception[0]);
        }

        @Override
        public String getMessage() {
            return "Multiple errors occurred: " + Arrays.toString(this.errors);
        }
    }
}
