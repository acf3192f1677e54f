/*
 * Reads a device's UPnP setup XML. getDeviceInformation builds a Device from the first device
 * element, but only when its deviceType is the Insight type. getService returns the first service
 * whose child named key has text equal to value. Both parse the whole XML with DOM on each call
 * and flatten an element's direct child elements into a map from name to trimmed text. They return
 * null for unreadable XML or when nothing matches.
 */
package com.alvevik.utils;

import android.util.Log;

import com.alvevik.MainActivity;
import com.alvevik.device.Device;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class BelkinService {

    public static final String INSIGHT_TYPE = "urn:Belkin:device:insight:1";

    public static Device getDeviceInformation(String setupXml) {

        NodeList devices = elements(setupXml, "device");
        // A null here means the XML did not parse.
        if (devices == null || devices.getLength() == 0) {
            return null;
        }
        Map<String, String> device = children(devices.item(0));
        // Only the first device element is checked; any further ones are ignored.
        return INSIGHT_TYPE.equals(device.get("deviceType")) ? new Device(device) : null;
    }

    public static Map<String, String> getService(String setupXml, String key, String value) {

        NodeList services = elements(setupXml, "service");
        for (int i = 0; services != null && i < services.getLength(); i++) {
            Map<String, String> service = children(services.item(i));
            // Calling equals on value also handles services that lack key; a null value throws.
            if (value.equals(service.get(key))) {
                return service;
            }
        }
        return null;
    }

    private static NodeList elements(String xml, String name) {

        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            return document.getElementsByTagName(name);
        } catch (Exception e) {
            Log.w(MainActivity.TAG, "Unreadable setup: " + e);
            return null;
        }
    }

    private static Map<String, String> children(Node parent) {

        Map<String, String> children = new HashMap<>();
        // Only direct children count. A nested element such as serviceList becomes one entry
        // holding all of its descendants' text joined together, and a repeated child name keeps
        // the last one.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                children.put(child.getNodeName(), child.getTextContent().trim());
            }
        }
        return children;
    }
}
