// Stand-in for WeMo Insight switches (devices, not rebuilt), on ssdp.address (127.0.0.1) and 127.0.0.1; -1 W: stuck.
package com.alvevik.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;

public class InsightSwitch {

    private static final String TYPE = "urn:Belkin:device:insight:1";
    private static final int THRESHOLD_MW = 8000;

    private final DatagramSocket ssdp = new DatagramSocket(null);
    private final List<HttpServer> servers = new ArrayList<>();
    private final List<byte[]> responses = new ArrayList<>();
    private final long started = System.currentTimeMillis();

    public static void main(String[] args) throws IOException {
        new InsightSwitch(args);
        System.out.println("Switches on; Ctrl-C stops them");
    }

    public InsightSwitch(String... switches) throws IOException {
        for (String arg : switches) {
            String name = arg.split("=")[0];
            long mw = Math.round(Double.parseDouble(arg.split("=")[1]) * 1000);
            String udn = "uuid:Insight-1_0-" + UUID.randomUUID();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/setup.xml", ex -> send(ex, ("<root><device><deviceType>" + TYPE + "</deviceType>"
                    + "<friendlyName>" + name + "</friendlyName><UDN>" + udn + "</UDN><serviceList><service><serviceType>"
                    + "urn:Belkin:service:insight:1</serviceType><controlURL>/upnp/control/insight1</controlURL>"
                    + "<SCPDURL>/insightservice.xml</SCPDURL></service></serviceList></device></root>").getBytes()));
            server.createContext("/icon.jpg", ex -> {
                BufferedImage icon = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
                Graphics g = icon.getGraphics();
                g.setColor(Color.getHSBColor(name.hashCode() % 12 / 12f, 1, 1));
                g.fillOval(4, 4, 24, 24);
                ByteArrayOutputStream jpg = new ByteArrayOutputStream();
                ImageIO.write(icon, "jpg", jpg);
                send(ex, jpg.toByteArray());
            });
            // Any request to this path gets the GetInsightParams reply, with the body and
            // SOAPACTION header ignored, unlike a real switch, which answers each action it
            // supports.
            server.createContext("/upnp/control/insight1", ex -> {
                if (mw < 0) {
                    return;
                }
                long millis = System.currentTimeMillis() - started;
                long energy = mw * millis / 60000;
                String on = millis / 1000 + "|";
                send(ex, ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:GetInsightParamsResponse"
                        + " xmlns:u=\"urn:Belkin:service:insight:1\"><InsightParams>" + (mw > THRESHOLD_MW ? 1 : mw > 0 ? 8 : 0)
                        + "|" + started / 1000 + "|" + on + on + on + "1209600|" + mw / 1000 + "|" + mw + "|" + energy + "|"
                        + energy + ".000000|" + THRESHOLD_MW + "</InsightParams></u:GetInsightParamsResponse></s:Body></s:Envelope>").getBytes());
            });
            server.start();
            servers.add(server);
            // The search reply carries only LOCATION and ST, without the USN, CACHE-CONTROL and
            // other headers a UPnP device sends.
            responses.add(("HTTP/1.1 200 OK\r\nLOCATION: http://127.0.0.1:"
                    + server.getAddress().getPort() + "/setup.xml\r\nST: " + TYPE + "\r\n\r\n").getBytes());
        }
        ssdp.setReuseAddress(true);
        ssdp.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("ssdp.address", "127.0.0.1")), 1900));
        new Thread(this::answer).start();
    }

    private void answer() {
        DatagramPacket search = new DatagramPacket(new byte[2048], 2048);
        while (!ssdp.isClosed()) {
            try {
                ssdp.receive(search);
                String request = new String(search.getData(), 0, search.getLength());
                // Only searches naming this exact type are answered, so ssdp:all and
                // upnp:rootdevice searches, which UPnP devices answer, get nothing.
                if (request.startsWith("M-SEARCH") && request.contains("\nST: " + TYPE)) {
                    for (byte[] response : responses) {
                        ssdp.send(new DatagramPacket(response, response.length, search.getSocketAddress()));
                    }
                }
            } catch (IOException e) {
                // Closed.
            }
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public void close() {
        ssdp.close();
        servers.forEach(server -> server.stop(0));
    }
}
