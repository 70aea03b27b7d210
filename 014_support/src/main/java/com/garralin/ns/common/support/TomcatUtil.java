/*
 * Queries the platform MBean server for Tomcat Connector MBeans and stores the port of the first
 * one whose protocol contains "HTTP" in the static port field. If no connector matches, port keeps
 * its previous value, which starts as "".
 */
package com.garralin.ns.common.support;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * 读取内嵌Tomcat的HTTP端口
 */
public class TomcatUtil {

    public static String port = "";

    public static void getTomcatPort() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        Set<ObjectName> names = server.queryNames(new ObjectName("Tomcat:type=Connector,*"), null);
        for (ObjectName name : names) {
            Object protocol = server.getAttribute(name, "protocol");
            if (String.valueOf(protocol).contains("HTTP")) {
                port = String.valueOf(server.getAttribute(name, "port"));
                return;
            }
        }
    }
}
