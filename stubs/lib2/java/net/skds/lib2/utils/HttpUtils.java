// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.utils;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    public static Response doRequest(HttpRequest request) throws IOException, InterruptedException {
        var response = CLIENT.send(request, HttpResponse.BodyHandlers.ofByteArray());
        return new Response(response.statusCode(), response.body(), response);
    }

    public static Download downloadFromNet(String url) {
        return new Download(url);
    }

    public static String downloadString(String url) throws IOException, InterruptedException {
        var download = downloadFromNet(url);
        download.readAll();
        return new String(download.getContent(), StandardCharsets.UTF_8);
    }

    public record Response(int code, byte[] data, HttpResponse<byte[]> response) {
    }

    public static class Download {
        private final String url;
        private byte[] content;

        private Download(String url) {
            this.url = url;
        }

        // fails on any answer but 200
        public void readAll() throws IOException, InterruptedException {
            var response = doRequest(HttpRequest.newBuilder(URI.create(url)).GET().build());
            if (response.code() != 200) {
                throw new IOException("Status " + response.code() + " for " + url);
            }
            content = response.data();
        }

        public byte[] getContent() {
            return content;
        }
    }
}
