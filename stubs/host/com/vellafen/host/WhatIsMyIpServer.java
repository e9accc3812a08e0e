/*
 * Stand-in for the whatismyipaddress.com web service, which cannot be had here. It listens where
 * stubs/host/hosts points that name, on port 80: "/" answers a page that holds the asking client's
 * address in the lookup form, and "/ip/<address>" a page with that address's details: the host
 * name from a reverse lookup and plain values for the rest, in the page's table cells.
 */
package com.vellafen.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class WhatIsMyIpServer extends HostServer {
    public static final String HOST = "whatismyipaddress.com";

    public WhatIsMyIpServer() throws IOException {
        super(HOST);
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String page;
        int status = 200;
        if (path.equals("/") || path.isEmpty()) {
            String client = exchange.getRemoteAddress().getAddress().getHostAddress();
            page = "<html><body><form action=\"/ip-lookup\"><input type=\"text\" name=\"LOOKUPADDRESS\" value=\"" + client
                    + "\" /></form></body></html>";
        } else if (path.startsWith("/ip/")) {
            String address = path.substring(4);
            page = "<html><body><table>"
                    + row("Hostname", InetAddress.getByName(address).getCanonicalHostName())
                    + row("ISP", "Loopback") + row("Organization", "Local host")
                    + "<tr><th>Assignment:</th><td><a href='/dynamic-static'>Static IP</a></td></tr>"
                    + "<tr><th>Country:</th><td>Local network <img src='/flags/none.png'></td></tr>"
                    + row("State/Region", "None") + row("City", "None") + row("Latitude", "0.0") + row("Longitude", "0.0")
                    + "</table></body></html>";
        } else {
            status = 404;
            page = "not found";
        }
        respond(exchange, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String row(String name, String value) {
        return "<tr><th>" + name + ":</th><td>" + value + "</td></tr>";
    }
}
