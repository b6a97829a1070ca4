/*
 * Routes binary native commands to HTTP operations and keeps open connections in a static table
 * keyed by increasing integer ids. registerCommands announces this class to the native command
 * handler, which later calls handleNativeCommand with a command number and a serialized request;
 * the request is read through ItemReader and every reply is built with ItemWriter. A caller first
 * sends command 100 to open and connect, takes the id returned in item 50, passes that id to the
 * write, read and header queries, and finally sends 103 to close and drop it. Item 6 of each reply
 * carries the status.
 */
package com.quanorix.ems2.nativeapi;

import com.quanorix.nativeapi.framework.NativeCommandHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import unnamed.ConnectionHandle;
import unnamed.ItemReader;
import unnamed.ItemWriter;
import unnamed.Keep;
import unnamed.LogFlags;
import unnamed.Logger;
import unnamed.PreservedForRelease;
import unnamed.StringUtils;

@Keep
@PreservedForRelease
public class NetworkApi {
    /**
     * Shared by all commands; entries are added by connect and removed only by closeConnection, so
     * handles that are never closed stay here.
     */
    static private HashMap<Integer, ConnectionHandle> connections = new HashMap<Integer, ConnectionHandle>();
    /**
     * Only ever incremented, so ids start at 1 and a closed id is not handed out again.
     */
    static private int handleCounter = 0;


    public static void registerCommands() {
        ItemWriter writer = new ItemWriter();
        // Item 5 carries the class name in slash form, for example
        // com/quanorix/ems2/nativeapi/NetworkApi.
        writer.putString(5, NetworkApi.class.getName().replace('.', '/'));
        ItemReader reader = new ItemReader();
        int res = NativeCommandHandler.registerHandler(1500, writer, reader);
        // A nonzero result is only logged; no exception reaches the caller.
        if (res != 0) {
            Logger.log(LogFlags.FLAG_ERROR, NetworkApi.class, new Object[]{"${271}", res});
        }
    }

    /**
     * Decodes the request, dispatches on the command number and always returns the writer's bytes.
     * Unknown commands reply with status -11. Any Throwable from a handler, including the
     * IllegalArgumentException for an unknown connection id, replies with status 1, and items the
     * handler wrote before failing stay in the reply.
     */
    @Keep
    @PreservedForRelease
    public static byte[] handleNativeCommand(int command, byte[] data) {
        ItemReader reader = new ItemReader(data);
        ItemWriter writer = new ItemWriter();

        try {
            if (100 == command) {
                connect(reader, writer);
            } else if (101 == command) {
                writeData(reader, writer);
            } else if (102 == command) {
                readData(reader, writer);
            } else if (103 == command) {
                closeConnection(reader, writer);
            } else if (104 == command) {
                getContentLength(reader, writer);
            } else if (105 == command) {
                getContentType(reader, writer);
            } else {
                writer.putInt(6, -11);
                Logger.log(LogFlags.FLAG_ERROR, NetworkApi.class, new Object[]{"${272}", command});
            }
        } catch (Throwable tr) {
            writer.putInt(6, 1);
        }

        return writer.toByteArray();
    }

    private static int nextHandleId() {
        return ++handleCounter;
    }

    private static int openConnection(String url) {
        ConnectionHandle handle = new ConnectionHandle(url, 6, false);
        int id = nextHandleId();
        connections.put(id, handle);
        return id;
    }

    /**
     * Throws instead of returning null, so callers need no null check and a stale id ends as
     * status 1.
     */
    private static ConnectionHandle getConnection(int id) {
        ConnectionHandle connection = connections.get(id);
        if (connection == null) {
            throw new IllegalArgumentException("connection handle not found");
        }
        return connection;
    }

    /**
     * Looks up the id in item 50 and asks its handle for the HttpURLConnection; ids start at 1, so
     * the default 0 finds no handle.
     */
    private static HttpURLConnection getRequestConnection(ItemReader reader) {
        int conId = reader.getInt(50, 0);
        ConnectionHandle conHandle = NetworkApi.getConnection(conId);
        HttpURLConnection conn = null;
        if (conHandle != null) {
            conn = conHandle.openUrlConnection();
        }
        return conn;
    }

    /**
     * Builds the URL, registers a handle, configures it and connects. The new id goes into item 50
     * before any network step, so a later failure still returns it alongside status 1.
     */
    private static void connect(ItemReader reader, ItemWriter writer) throws IOException {
        // connect
        String serverName = reader.getString(21, "");
        Long port = reader.getLong(22, 0L);
        String urlFilePart = reader.getString(23, "");
        boolean ssl = reader.getBoolean(26, false);
        String getData = "";
        // method 0 is GET, 1 is POST
        int conMethod = reader.getInt(10, 0);
        // Query data is only used for GET; for POST item 41 is ignored and the body comes from
        // item 40.
        if (conMethod == 0) {
            getData = reader.getString(41, "");
            if (!StringUtils.isNullOrEmpty(getData)) {
                getData = "?" + getData;
            } else {
                getData = "";
            }
        }

        String url = (ssl ? "https://" : "http://") + serverName + ":" + port;

        if (!StringUtils.isNullOrEmpty(urlFilePart) || !StringUtils.isNullOrEmpty(getData)) {
            // Adds the slash when it is missing, so an empty file part with a query yields
            // "/?a=1".
            if (!urlFilePart.startsWith("/")) {
                url += "/";
            }
            url += urlFilePart + getData;
        }

        int newConId = openConnection(url);
        writer.putInt(50, newConId);

        // set data
        ConnectionHandle conHandle = NetworkApi.getConnection(newConId);
        HttpURLConnection conn = conHandle.openUrlConnection();
        // The timeout is 30000 when item 52 is absent.
        int timeout = reader.getInt(52, 30000);
        conHandle.setTimeout(timeout);

        byte[] postData = reader.getBytes(40);

        conHandle.setRequestMethod(1 == conMethod ? "POST" : "GET");

        String contentType = reader.getString(42, "");
        if (!StringUtils.isNullOrEmpty(contentType)) {
            conHandle.setRequestHeader("Content-Type", contentType);
        }

        String headers = reader.getString(51, "");
        if (!StringUtils.isNullOrEmpty(headers)) {
            // Headers arrive as CRLF-separated "Name:Value" lines; the value is all after the first
            // colon, without surrounding blanks, and lines without a colon are skipped.
            String[] headerLines = headers.split("\\r\\n");
            for (String line : headerLines) {
                String[] keyvalue = line.split(":", 2);
                if (keyvalue.length > 1) {
                    conn.addRequestProperty(keyvalue[0], keyvalue[1].trim());
                }
            }
        }

        // The body is written before connect(). HttpURLConnection connects on getOutputStream, so
        // request properties must already be set at this point.
        if (postData.length > 0) {
            conn.getOutputStream().write(postData);
        }
        conn.connect();
        writer.putInt(6, 0);
    }

    private static void writeData(ItemReader reader, ItemWriter writer) throws IOException {
        HttpURLConnection conn = getRequestConnection(reader);
        byte[] writeData = reader.getBytes(40);
        conn.getOutputStream().write(writeData);
        writer.putInt(6, 0);
    }

    /**
     * Performs one read of at most item 61 bytes (default 1). The reply holds the whole buffer in
     * item 60 and the count actually read in item 61, which can be smaller, or -1 at end of
     * stream, so the caller must use that count. The response code goes to item 54.
     */
    private static void readData(ItemReader reader, ItemWriter writer) throws IOException {
        HttpURLConnection conn = getRequestConnection(reader);

        int len = reader.getInt(61, 1);
        byte[] readData = new byte[len];
        int readed = conn.getInputStream().read(readData);
        writer.putBytes(60, readData);
        writer.putInt(61, readed);
        writer.putInt(54, conn.getResponseCode());
        writer.putInt(6, 0);
    }

    /**
     * Disconnects before removing the entry; if disconnect throws, the id stays in the table.
     */
    private static void closeConnection(ItemReader reader, ItemWriter writer) {
        ConnectionHandle conHandle = NetworkApi.getConnection(reader.getInt(50, 0));
        conHandle.disconnect();
        connections.remove(reader.getInt(50, 0));
        writer.putInt(6, 0);
    }

    private static void getContentLength(ItemReader reader, ItemWriter writer) {
        HttpURLConnection conn = getRequestConnection(reader);
        // Item 61 gets the header value, or -1 when the length is unknown.
        writer.putInt(61, conn.getContentLength());
        writer.putInt(6, 0);
    }

    private static void getContentType(ItemReader reader, ItemWriter writer) {
        HttpURLConnection conn = getRequestConnection(reader);
        writer.putString(62, conn.getContentType());
        writer.putInt(6, 0);
    }
}
