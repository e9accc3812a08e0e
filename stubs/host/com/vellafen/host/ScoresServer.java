/*
 * Stand-in for the online scores server (scores.example), a game's server that cannot be had
 * here. It listens where stubs/host/hosts points that name, on port 80, and speaks the protocol
 * ADC writes and reads: one POST per frame type named in X-R-type, a body of seed, keys, length,
 * chunk stream and CRC32 (the client sends seed 0, so the stream is plain), and a response in the
 * same framing with X-Status: 200. It keeps what it is told in memory: players by uid with their
 * name, pin and best score per mode.
 */
package com.vellafen.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Handles one request at a time, since handle is synchronized, and always answers with HTTP 200,
 * putting the outcome in X-Status instead. X-Status is 400 when the frame fails its key or CRC
 * check, lacks a needed chunk, or is the failing type. It is 404 for an unknown frame type, or for
 * an unknown uid on login, change_name and send_results. Only a 200 with content gets a framed
 * body. Players live only in this object's map, so a new server starts with none.
 */
public class ScoresServer extends HostServer {
    public static final String HOST = "scores.example";
    private static final int K1 = 125, K2 = 2796203;
    private static final int USER_NAME = 0x0c, USER_UID = 0x0d, USER_PIN = 0x0e, ACCOUNT_STATUS = 0x0f, SCORE = 0x12,
            MAXITEMS = 0x15, MODE = 0x16, SELF_MARKER = 0x19, ITEMAMOUNT = 0x1a, LIST = 0x9000, ITEM = 0x9001;

    private static final class Player {
        String name;
        String pin;
        final Map<Integer, Integer> best = new HashMap<Integer, Integer>();
    }

    /** One chunk: its type and, for a list, its children, else its data. */
    private static final class Chunk {
        final int type;
        final byte[] data;
        final List<Chunk> children;

        Chunk(int type, byte[] data, List<Chunk> children) {
            this.type = type;
            this.data = data;
            this.children = children;
        }
    }

    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 1;
    /** A frame type that fails on the server, as a server fault would; null for none. */
    public volatile String failing;

    public ScoresServer() throws IOException {
        super(HOST);
    }

    @Override
    synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] answer = null;
        int status = 200;
        try {
            List<Chunk> request = readRequest(exchange.getRequestBody().readAllBytes());
            String uid = exchange.getRequestHeaders().getFirst("X-User-uid");
            String frame = String.valueOf(exchange.getRequestHeaders().getFirst("X-R-type"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Player player = uid == null ? null : players.get(uid);
            if (frame.equals(failing))
                throw new IllegalStateException("server fault in " + frame);
            switch (frame) {
                case "register": {
                    Player created = new Player();
                    created.name = utf(find(request, USER_NAME));
                    created.pin = newPin();
                    String newUid = "u" + nextUid++;
                    players.put(newUid, created);
                    out.write(chunk(USER_UID, utfBytes(newUid)));
                    out.write(chunk(USER_PIN, utfBytes(created.pin)));
                    break;
                }
                case "login":
                    if (player == null)
                        status = 404;
                    else
                        out.write(chunk(ACCOUNT_STATUS, new byte[] { 0 }));
                    break;
                case "change_name":
                    if (player == null) {
                        status = 404;
                        break;
                    }
                    player.name = utf(find(request, USER_NAME));
                    player.pin = newPin();
                    out.write(chunk(ACCOUNT_STATUS, new byte[] { 0 }));
                    out.write(chunk(USER_PIN, utfBytes(player.pin)));
                    break;
                case "send_results":
                    if (player == null) {
                        status = 404;
                        break;
                    }
                    for (Chunk item : find(request, LIST).children) {
                        // Mode is one signed byte, so a mode byte of 0x80 reads as -128; merge
                        // keeps the higher of the stored and sent score.
                        int mode = find(item.children, MODE).data[0];
                        int score = new DataInputStream(new ByteArrayInputStream(find(item.children, SCORE).data)).readInt();
                        player.best.merge(mode, score, Math::max);
                    }
                    break;
                case "get_stats":
                    out.write(leaderboard(find(request, MODE).data[0], find(request, MAXITEMS).data[0] & 0xff, player));
                    break;
                default:
                    status = 404;
            }
            answer = out.toByteArray();
        } catch (RuntimeException e) {
            status = 400;
        }
        exchange.getResponseHeaders().set("X-Status", String.valueOf(status));
        respond(exchange, 200, null, status == 200 && answer.length > 0 ? frame(answer) : new byte[0]);
    }

    /** The players with a score in this mode, best first, as get_stats answers them. */
    private byte[] leaderboard(int mode, int maxItems, Player asking) throws IOException {
        List<Player> ranked = new ArrayList<Player>();
        for (Player p : players.values())
            if (p.best.containsKey(mode))
                ranked.add(p);
        // List.sort is stable and the map keeps insertion order, so among equal scores the player
        // registered first ranks higher.
        ranked.sort((a, b) -> Integer.compare(b.best.get(mode), a.best.get(mode)));
        if (ranked.size() > maxItems)
            ranked = ranked.subList(0, maxItems);
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (Player p : ranked) {
            ByteArrayOutputStream row = new ByteArrayOutputStream();
            row.write(chunk(USER_NAME, utfBytes(p.name)));
            row.write(chunk(SCORE, intBytes(p.best.get(mode))));
            if (p == asking) // only the asking player's own row is marked
                row.write(chunk(SELF_MARKER, new byte[] { 1 }));
            rows.write(chunk(ITEM, row.toByteArray()));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(chunk(ITEMAMOUNT, intBytes(ranked.size())));
        out.write(chunk(LIST, rows.toByteArray()));
        out.write(chunk(SCORE, intBytes(asking == null ? 0 : asking.best.getOrDefault(mode, 0))));
        return out.toByteArray();
    }

    private String newPin() {
        return String.format("%04d", random.nextInt(10000));
    }

    // ------------------------------------------------------------ framing

    private static List<Chunk> readRequest(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        if (in.readInt() != 0 || in.readInt() != K1 || in.readInt() != K2)
            throw new IllegalArgumentException("not a plain ADC frame");
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        CRC32 crc = new CRC32();
        crc.update(data);
        if (in.readInt() != (int) crc.getValue())
            throw new IllegalArgumentException("bad CRC");
        return parse(new DataInputStream(new ByteArrayInputStream(data)), data.length);
    }

    private static List<Chunk> parse(DataInputStream in, int size) throws IOException {
        List<Chunk> chunks = new ArrayList<Chunk>();
        while (size > 0) {
            int type = in.readUnsignedShort();
            int length = in.readUnsignedShort();
            // Each chunk header takes 4 bytes, type then length, so a list holding one 6-byte leaf
            // takes 10 bytes. A type with the top bit set, such as 0x9000 or 0x9001, is a list
            // whose payload is parsed again as chunks.
            size -= length + 4;
            if ((type & 0x8000) != 0) {
                chunks.add(new Chunk(type, null, parse(in, length)));
            } else {
                byte[] data = new byte[length];
                in.readFully(data);
                chunks.add(new Chunk(type, data, null));
            }
        }
        return chunks;
    }

    private static Chunk find(List<Chunk> chunks, int type) {
        for (Chunk c : chunks)
            if (c.type == type)
                return c;
        throw new IllegalArgumentException("no chunk " + Integer.toHexString(type));
    }

    private static String utf(Chunk c) {
        try {
            return new DataInputStream(new ByteArrayInputStream(c.data)).readUTF();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] utfBytes(String s) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeUTF(s);
        return out.toByteArray();
    }

    private static byte[] intBytes(int value) {
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    private static byte[] chunk(int type, byte[] payload) {
        byte[] c = new byte[payload.length + 4];
        c[0] = (byte) (type >> 8);
        c[1] = (byte) type;
        c[2] = (byte) (payload.length >> 8);
        c[3] = (byte) payload.length;
        System.arraycopy(payload, 0, c, 4, payload.length);
        return c;
    }

    /** Seed 0 and the client's keys: the key sequence is 0, so the data goes plain. */
    private static byte[] frame(byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(out);
        os.writeInt(0);
        os.writeInt(K1);
        os.writeInt(K2);
        os.writeInt(data.length);
        os.write(data);
        os.writeInt((int) crc.getValue());
        return out.toByteArray();
    }
}
