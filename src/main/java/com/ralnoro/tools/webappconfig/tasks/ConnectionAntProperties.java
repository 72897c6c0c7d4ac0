package com.ralnoro.tools.webappconfig.tasks;

/**
 * The Ant property names that receive the protocol, host, port and URL of a web application's
 * "Connection URI"; a null name is not set.
 */
public class ConnectionAntProperties {

	private final String protocolName;
	private final String hostName;
	private final String portName;
	private final String urlName;

	public ConnectionAntProperties(String protocolName, String hostName, String portName, String urlName) {
		this.protocolName = protocolName;
		this.hostName = hostName;
		this.portName = portName;
		this.urlName = urlName;
	}

	public String getProtocolName() {
		return protocolName;
	}

	public String getHostName() {
		return hostName;
	}

	public String getPortName() {
		return portName;
	}

	public String getUrlName() {
		return urlName;
	}
}
