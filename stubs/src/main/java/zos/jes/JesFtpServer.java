package zos.jes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the FTP server of a z/OS host with its JES interface, listening on 127.0.0.1
 * only (port: the first argument, default 21, the port FTPHelper connects to). Any user and
 * password log on. After SITE FILETYPE=JES, STOR submits the JCL ("It is known to JES as
 * JOBnnnnn"), LIST shows the user's jobs (JOBNAME JOBID OWNER STATUS CLASS) and RETR JOBnnnnn
 * returns the job's output. A job runs when it is submitted, so it is listed as OUTPUT at once:
 * the output has IEF403I, one line per EXEC step with its COND CODE (0008 for a step whose name
 * starts with FAIL, else 0000), IEF404I, then the JCL. Data connections: PORT or PASV.
 *
 * <pre>java -cp ... zos.jes.JesFtpServer [PORT]</pre>
 */
public class JesFtpServer implements Runnable {

	private static final Pattern JOB_CARD = Pattern.compile("//([A-Z0-9$#@]{1,8})\\s+JOB\\b.*");
	private static final Pattern EXEC = Pattern.compile("//([A-Z0-9$#@]{1,8})\\s+EXEC\\b.*");

	private final ServerSocket server;
	private final List<String[]> jobs = new ArrayList<String[]>(); // id, name, owner, output

	public JesFtpServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws IOException {
		JesFtpServer jes = new JesFtpServer(args.length > 0 ? Integer.parseInt(args[0]) : 21);
		System.out.println("JES FTP stand-in listening on 127.0.0.1:" + jes.getPort());
		jes.run();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Serves in a thread of its own until close(). */
	public void start() {
		Thread thread = new Thread(this, "JES FTP stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket control = server.accept();
				Thread session = new Thread(new Runnable() {
					public void run() {
						session(control);
					}
				});
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void session(Socket control) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.ISO_8859_1));
			Writer out = new OutputStreamWriter(control.getOutputStream(), StandardCharsets.ISO_8859_1);
			String user = "";
			boolean jes = false;
			String[] port = null;
			ServerSocket passive = null;
			reply(out, "220-JES FTP stand-in\r\n220 Connection will close if idle for more than 5 minutes.");
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String command = line.split(" ", 2)[0].toUpperCase();
				String arg = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1).trim();
				if (command.equals("USER")) {
					user = arg.toUpperCase();
					reply(out, "331 Send password please.");
				} else if (command.equals("PASS")) {
					reply(out, "230 " + user + " is logged on.  Working directory is \"" + user + ".\".");
				} else if (command.equals("SITE")) {
					if (arg.toUpperCase().replace(" ", "").contains("FILETYPE=JES")) {
						jes = true;
					}
					reply(out, "200 SITE command was accepted");
				} else if (command.equals("SYST")) {
					reply(out, "215 MVS is the operating system of this server. FTP Server is running on z/OS.");
				} else if (command.equals("TYPE") || command.equals("MODE") || command.equals("STRU") || command.equals("NOOP")) {
					reply(out, "200 " + command + " command accepted.");
				} else if (command.equals("PORT")) {
					port = arg.split(",");
					reply(out, "200 Port request OK.");
				} else if (command.equals("PASV")) {
					passive = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
					int p = passive.getLocalPort();
					reply(out, "227 Entering Passive Mode (127,0,0,1," + (p / 256) + "," + (p % 256) + ")");
				} else if (command.equals("QUIT")) {
					reply(out, "221 Quit command received. Goodbye.");
					break;
				} else if (!command.equals("STOR") && !command.equals("LIST") && !command.equals("RETR")) {
					reply(out, "502 Command not implemented.");
				} else if (!jes) {
					reply(out, "550 This stand-in serves only SITE FILETYPE=JES.");
				} else if (command.equals("RETR") && find(arg, user) == null) {
					reply(out, "550 RETR fails: " + arg + " cannot find output for the job.");
				} else {
					reply(out, "125 " + command + " started.");
					Socket data = passive != null ? passive.accept()
							: new Socket(String.join(".", port[0], port[1], port[2], port[3]),
									Integer.parseInt(port[4].trim()) * 256 + Integer.parseInt(port[5].trim()));
					if (passive != null) {
						passive.close();
						passive = null;
					}
					try {
						if (command.equals("STOR")) {
							String id = submit(data.getInputStream(), user);
							data.close();
							reply(out, id == null ? "250 It is known to JES as *UNKNOWN"
									: "250-It is known to JES as " + id + "\r\n250 Transfer completed successfully.");
						} else {
							OutputStream dataOut = data.getOutputStream();
							dataOut.write((command.equals("LIST") ? list(user) : find(arg, user)[3]).getBytes(StandardCharsets.ISO_8859_1));
							data.close();
							reply(out, "250 Transfer completed successfully.");
						}
					} finally {
						data.close();
					}
				}
			}
			control.close();
		} catch (IOException e) {
			// the client went away
		}
	}

	private static void reply(Writer out, String text) throws IOException {
		out.write(text + "\r\n");
		out.flush();
	}

	/** Keeps and runs the job; its id, or null when the JCL has no JOB card. */
	private synchronized String submit(InputStream jcl, String owner) throws IOException {
		String[] lines = new String(jcl.readAllBytes(), StandardCharsets.ISO_8859_1).split("\r?\n");
		Matcher card = JOB_CARD.matcher(lines[0]);
		if (!card.matches()) {
			return null;
		}
		String id = String.format("JOB%05d", jobs.size() + 1);
		String name = card.group(1);
		StringBuilder output = new StringBuilder(id + "  IEF403I " + name + " - STARTED\n");
		for (String line : lines) {
			Matcher step = EXEC.matcher(line);
			if (step.matches()) {
				output.append(id + "  IEF142I " + name + " " + step.group(1) + " - STEP WAS EXECUTED - COND CODE "
						+ (step.group(1).startsWith("FAIL") ? "0008" : "0000") + "\n");
			}
		}
		output.append(id + "  IEF404I " + name + " - ENDED\n");
		for (String line : lines) {
			output.append(line + "\n");
		}
		jobs.add(new String[] { id, name, owner, output.toString() });
		return id;
	}

	private synchronized String list(String owner) {
		StringBuilder list = new StringBuilder("JOBNAME  JOBID    OWNER    STATUS CLASS\r\n");
		for (String[] job : jobs) {
			if (job[2].equals(owner)) {
				list.append(String.format("%-8s %-8s %-8s OUTPUT A        RC=%s%n", job[1], job[0], job[2],
						job[3].contains("COND CODE 0008") ? "0008" : "0000").replace("\n", "\r\n"));
			}
		}
		return list.toString();
	}

	private synchronized String[] find(String id, String owner) {
		for (String[] job : jobs) {
			if (job[0].equalsIgnoreCase(id) && job[2].equals(owner)) {
				return job;
			}
		}
		return null;
	}
}
