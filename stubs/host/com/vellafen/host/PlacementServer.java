/*
 * Stand-in for the ad placement server (config.ads.example), a game's server that cannot be had.
 * It listens where stubs/host/hosts points that name, on port 80, and answers GET and POST on
 * /nma/Api/Response/protocol/2/store/<n>/appId/<id>/country/<cc>/i/<id> with a placement
 * configuration for the app id in the path: placements for the fyber, flurry and admob providers,
 * one campaign, a rewarded video and an offer wall, plain or in the {"iv","request"} form.
 */
package com.vellafen.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PlacementServer extends HostServer {
    public static final String HOST = "config.ads.example";
    /** The key the client decrypts the {"iv","request"} form with. */
    private static final byte[] KEY = "SECRET_KEY_HERE!".getBytes(StandardCharsets.US_ASCII);
    private static final Pattern PATH = Pattern.compile(
            "/nma/Api/Response/protocol/2/store/(\\d+)/appId/([^/]+)/country/([^/]+)/i/([^/]+)");

    /** Answer in the {"iv","request"} form rather than plain JSON. */
    public volatile boolean encrypted;
    /** With encrypted: the encrypted request is cut short by a byte, as a damaged reply would be. */
    public volatile boolean damaged;
    /** When set, the configuration names this app id instead of the one asked for. */
    public volatile String servedAppId;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public PlacementServer() throws IOException {
        super(HOST);
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        exchange.getRequestBody().readAllBytes();
        Matcher m = PATH.matcher(path);
        boolean known = ("GET".equals(exchange.getRequestMethod()) || "POST".equals(exchange.getRequestMethod())) && m.matches();
        byte[] body = (known ? answer(servedAppId != null ? servedAppId : m.group(2), m.group(3)) : "not found")
                .getBytes(StandardCharsets.UTF_8);
        respond(exchange, known ? 200 : 404, known ? "application/json" : "text/plain", body);
    }

    private String answer(String appId, String country) {
        String config = configuration(appId, country);
        if (!encrypted)
            return config;
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(config.getBytes(StandardCharsets.UTF_8));
            if (damaged)
                data = java.util.Arrays.copyOf(data, data.length - 1);
            return "{\"iv\":\"" + hex(iv) + "\",\"request\":\"" + hex(data) + "\"}";
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String configuration(String appId, String country) {
        return "{\"application\":{\"id\":\"" + appId + "\",\"country\":\"" + country + "\",\"protocol\":\"2\","
                + "\"campaigns\":[{\"name\":\"levels\",\"cooldown\":60}],"
                + "\"placements\":["
                + "{\"name\":\"game_resume\",\"provider\":\"fyber\",\"cooldown\":30,\"campaign\":\"levels\"},"
                + "{\"name\":\"level_end\",\"provider\":\"flurry\",\"cooldown\":30,\"campaign\":\"levels\"},"
                + "{\"name\":\"game_over\",\"provider\":\"admob\",\"cooldown\":30}],"
                + "\"video_ad\":[{\"name\":\"extra_life\",\"provider\":\"fyber\",\"cooldown\":120}]"
                + ",\"offerwall\":[{\"name\":\"coins_wall\",\"provider\":\"fyber\",\"cooldown\":60}]"
                + "},\"ApplicationCredentials\":{"
                + "\"Fyber\":{\"ApplicationKey\":\"fyber-app\",\"SecurityToken\":\"fyber-token\"},"
                + "\"Flurry\":{\"appID\":\"flurry-app\"},"
                + "\"AdMob\":{\"PublisherKey\":\"admob-publisher\"}}}";
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
