// Stand-in of the app's server (the endpoints of ServerUrl), not the real one: plain HTTP on 127.0.0.1, port 5459 and
// 25110 for the token URL. It answers each endpoint the app calls in the format the app parses, from what its starter
// gives it, and keeps every request it received so that a run can read them back.
package com.solvira.timberbrowser.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    public static final int PORT = 5459;
    public static final int TOKEN_PORT = 25110;

    /** Endpoints whose whole answer is "RESP_000". */
    private static final List<String> ACKNOWLEDGED = Arrays.asList("/member/updUserClientVersion",
            "/statistics/insStaticExe", "/member/insExeTime", "/statistics/insStaticFavor",
            "/statistics/insStaticRsite", "/main/insMainCpc", "/main/insMainCpp", "/main/insNeoCpc",
            "/main/insNepCpc", "/system/insAdsBlockReq", "/member.jsp");

    private final String mainInfo;
    private final String nepkinList;
    private final Map<String, String> uids = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private final HttpServer[] servers = new HttpServer[2];

    /** When set, every endpoint answers this instead (a wrong or empty reply). */
    public volatile String answer;

    /**
     * Starts answering C_VERSION and C_VERSION_PRE with the given versions and the nepkin list with
     * the given entries, each {ADID, MATCH_URL, NAME}.
     */
    public static StandInServer start(String cVersion, String cVersionPre, String[]... nepkin) throws IOException {
        return new StandInServer(cVersion, cVersionPre, nepkin);
    }

    private StandInServer(String cVersion, String cVersionPre, String[][] nepkin) throws IOException {
        try {
            mainInfo = new JSONObject().put("C_VERSION", cVersion).put("C_VERSION_PRE", cVersionPre).toString();
            JSONArray list = new JSONArray();
            for (String[] entry : nepkin) {
                list.put(new JSONObject().put("ADID", entry[0]).put("MATCH_URL", entry[1]).put("NAME", entry[2]));
            }
            nepkinList = list.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        int[] ports = {PORT, TOKEN_PORT};
        for (int i = 0; i < ports.length; i++) {
            servers[i] = HttpServer.create(new InetSocketAddress("127.0.0.1", ports[i]), 0);
            servers[i].createContext("/", this::handle);
            servers[i].start();
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    /** The query (a POST's body) of the last request received on this path, or null when none came. */
    public synchronized String received(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).startsWith(path + "?")) {
                return received.get(i).substring(path.length() + 1);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            query = readBody(exchange.getRequestBody());
        } else if (query == null) {
            query = "";
        }
        String reply = answer(path, query);
        synchronized (this) {
            received.add(path + "?" + query);
        }
        if (answer != null && reply != null) {
            reply = answer;
        }
        byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String path, String query) throws IOException {
        if (path.equals("/main/getMainInfo")) {
            return mainInfo;
        } else if (path.equals("/main/getNepAdList")) {
            return nepkinList;
        } else if (path.equals("/member/insNewUser")) {
            // Each new device id gets the next uid, from 1000 on.
            String deviceId = parameter(query, "DEVICEID");
            if (!uids.containsKey(deviceId)) {
                uids.put(deviceId, Integer.toString(1000 + uids.size()));
            }
            return "RESP_000##" + uids.get(deviceId);
        } else if (ACKNOWLEDGED.contains(path)) {
            return "RESP_000";
        }
        return null;
    }

    private static String parameter(String query, String name) throws IOException {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
