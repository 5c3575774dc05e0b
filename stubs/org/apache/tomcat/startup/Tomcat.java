/*
 * Stand-in for org.apache.tomcat.startup.Tomcat, the start class of Tomcat 3,
 * which no registry serves. util/EnterpriseLauncher.java runs it as a child
 * process with -Dtomcat.home=HOME/Tomcat; it hands on to the served Tomcat 5.0
 * embedded server, which serves each folder of tomcat.home/webapps under its
 * name (ROOT at the server root). The port comes from the Parameter named port
 * in tomcat.home/conf/server.xml, as Tomcat 3 kept it, 8080 without one.
 */
package org.apache.tomcat.startup;

import java.io.File;
import java.net.InetAddress;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.catalina.Connector;
import org.apache.catalina.Container;
import org.apache.catalina.Engine;
import org.apache.catalina.startup.Embedded;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the web server and runs until the process ends.
 */
public class Tomcat {
    /**
     * The arguments are ignored, so "-stop", which makes Tomcat 3 stop a running server, starts a
     * server here.
     */
    public static void main(String[] args) throws Exception {
	String home = System.getProperty("tomcat.home", "Tomcat");
	File webapps = new File(home, "webapps");
	int port = getPort(new File(new File(home, "conf"), "server.xml"));

	System.setProperty("catalina.home", new File(home).getAbsolutePath());
	final Embedded embed = new Embedded();
	Engine engine = embed.createEngine();
	engine.setDefaultHost("localhost");
	Container host = embed.createHost("localhost",
	    webapps.getAbsolutePath());
	engine.addChild(host);

	File[] apps = webapps.listFiles();

	for(int i = 0; apps != null && i < apps.length; i++) {
	    if(apps[i].isDirectory()) {
		String name = apps[i].getName();
		host.addChild(embed.createContext(
		    name.equals("ROOT") ? "" : "/" + name,
		    apps[i].getAbsolutePath()));
	    }
	}

	embed.addEngine(engine);
	Connector connector = embed.createConnector((InetAddress) null,
	    port, false);
	embed.addConnector(connector);
	embed.start();
	System.out.println("Tomcat started on port " + port);

	Runtime.getRuntime().addShutdownHook(new Thread() {
	    public void run() {
		try {
		    embed.stop();
		}
		catch(Exception ex) {
		    ex.printStackTrace();
		}
	    }
	});

	synchronized(Tomcat.class) {
	    Tomcat.class.wait();
	}
    }

    /**
     * The port named in server.xml, 8080 where the file names none.
     */
    static int getPort(File serverxml) throws Exception {
	if(serverxml.exists()) {
	    NodeList params = DocumentBuilderFactory.newInstance().
		newDocumentBuilder().parse(serverxml).
		getElementsByTagName("Parameter");

	    for(int i = 0; i < params.getLength(); i++) {
		Element param = (Element) params.item(i);

		if("port".equals(param.getAttribute("name"))) {
		    return Integer.parseInt(param.getAttribute("value"));
		}
	    }
	}

	return 8080;
    }
}
