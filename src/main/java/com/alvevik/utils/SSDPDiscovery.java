/*
 * Runs an SSDP multicast search for Insight switches, hands each distinct reply's parsed headers
 * to every registered listener, then tells them the search finished. discover starts a search on a
 * new socket and background thread unless one is already running; a non-null socket field marks a
 * running search. A search sends one M-SEARCH and collects replies for MX plus one seconds. It
 * then clears the field, so a later discover can search again. shutdown closes the socket, which
 * ends a running search through an error.
 */
package com.alvevik.utils;

import android.util.Log;

import com.alvevik.MainActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SSDPDiscovery {

    private static final int MX = 2;

    /**
     * Copy-on-write lets the search thread iterate while listeners are added or removed from other
     * threads.
     */
    private final List<SSDPListener> listeners = new CopyOnWriteArrayList<>();

    private DatagramSocket socket;

    public SSDPDiscovery(SSDPListener listener) {

        listeners.add(listener);
    }

    public synchronized void discover(SSDPListener listener) {

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (socket == null) {
            try {
                // socket is set before the thread starts, so a second discover in the meantime
                // sees a search running and does not start another.
                DatagramSocket search = socket = new DatagramSocket();
                new Thread(() -> search(search)).start();
            } catch (IOException e) {
                Log.w(MainActivity.TAG, "Cannot search: " + e);
            }
        }
    }

    public synchronized boolean isDiscovering() {

        return socket != null;
    }

    private void search(DatagramSocket search) {

        Set<String> responses = new HashSet<>();
        // The ssdp.address system property can replace the standard SSDP multicast group.
        String address = System.getProperty("ssdp.address", "239.255.255.250");
        byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address + ":1900\r\nMAN: \"ssdp:discover\"\r\nMX: " + MX
                + "\r\nST: " + BelkinService.INSIGHT_TYPE + "\r\n\r\n").getBytes();
        try {
            search.send(new DatagramPacket(request, request.length, InetAddress.getByName(address), 1900));
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            // The window is MX seconds plus one second of slack: with MX 2 it lasts 3000 ms.
            for (long end = System.currentTimeMillis() + MX * 1000 + 1000; System.currentTimeMillis() < end; ) {
                // The timeout shrinks to the time left so that receive never waits past the
                // window; the floor of 1 ms matters because a timeout of 0 would mean waiting
                // forever.
                search.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                search.receive(packet);
                // The packet buffer is reused for each reply, so only the first getLength() bytes
                // belong to it; longer replies are cut at 2048 bytes.
                String response = new String(packet.getData(), 0, packet.getLength());
                // Replies are compared as whole text, so a device that repeats the same reply is
                // reported once per search.
                if (responses.add(response)) {
                    for (SSDPListener listener : listeners) {
                        listener.discovered(SSDPUtils.parse(response));
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // The search window has closed.
        } catch (IOException e) {
            Log.w(MainActivity.TAG, "Search ended: " + e);
        }
        search.close();
        synchronized (this) {
            // The field is cleared only if it still holds this search's socket, so a newer search
            // started after shutdown keeps its own socket.
            if (socket == search) {
                socket = null;
            }
        }
        // finished is sent whether the window closed, an error occurred or shutdown closed the
        // socket.
        for (SSDPListener listener : listeners) {
            listener.finished();
        }
    }

    public void removeListener(SSDPListener listener) {

        listeners.remove(listener);
    }

    public synchronized void shutdown() {

        if (socket != null) {
            // Closing makes a blocked receive throw a SocketException, which the search thread
            // logs before it finishes.
            socket.close();
            socket = null;
        }
    }
}
