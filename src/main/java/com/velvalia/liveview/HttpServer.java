/*
 * A minimal HTTP/1.0 file server bound to the loopback address. start opens the socket and a
 * daemon accept thread that gives each connection its own thread. stop closes the socket, which
 * makes accept throw and ends the loop. Each connection reads one request line, resolves its path
 * under root, and answers either 404 or the file's bytes as video/mp4, after which the socket is
 * closed.
 */
package com.velvalia.liveview;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Serves the files of one directory to the local media player over HTTP (GET on 127.0.0.1:port,
 * the path naming a file in the directory).
 */
class HttpServer {
    private final int port;
    private final File root;
    private ServerSocket serverSocket;

    HttpServer(int port, String staticDirPath) {
        this.port = port;
        this.root = new File(staticDirPath);
    }

    void start() throws IOException {
        serverSocket = new ServerSocket(port, 4, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException e) {
                    // Any accept failure, including the one that stop causes, ends the accept
                    // thread.
                    return;
                }
            }
        }, "Httpd");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            StringBuilder line = new StringBuilder();
            int c;
            // The request line is read byte by byte up to a newline, end of stream or a zero byte;
            // the headers after it are never read.
            while ((c = in.read()) > 0 && c != '\n')
                line.append((char) c);
            String[] parts = line.toString().trim().split(" ");
            // Leading slashes are stripped so the path resolves under root: "GET /a.mp4 HTTP/1.0"
            // gives root/a.mp4.
            File file = parts.length > 1 ? new File(root, parts[1].replaceFirst("^/+", "")) : null;
            // Only plain files inside the served directory are answered.
            if (file == null || !parts[0].equals("GET") || !file.isFile()
                    || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            try (InputStream f = new FileInputStream(file)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = f.read(buf)) > 0)
                    out.write(buf, 0, n);
            }
        } catch (IOException e) {
        }
    }
}
