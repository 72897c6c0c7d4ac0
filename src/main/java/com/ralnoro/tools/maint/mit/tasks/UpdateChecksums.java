package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.maint.mit.Utils;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The &lt;updatechecksums/&gt; task: brings the checksums of the installation's validation list
 * (SASHome/InstallMisc/InstallLogs/ValidationFileList.xml, read by the validation report) up to
 * date for the files that the maintenance changed, so that they do not show as modified. Each
 * &lt;sasfile name="..." checksum="..."/&gt; of a file that exists gets the MD5 of its content;
 * names are absolute, or relative to SASHome (the install tool writes them with a leading
 * separator). Without a list there is nothing to do. Rollback writes the list back as it was.
 */
public class UpdateChecksums extends InstallationTask {
	protected String _file;
	protected byte[] _original;

	@Override
	public String descriptionForLog() {
		return "UpdateChecksums:\n\tfile:  " + getFile();
	}

	@Override
	public void execute() throws InstallException {
		File list = new File(getFile());
		if (!list.isFile()) {
			log.debug("No validation list at " + list + ", no checksums to update");
			return;
		}
		try {
			notifyProgressStart(getFile());
			_original = Files.readAllBytes(list.toPath());
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(list);
			NodeList files = document.getElementsByTagName("sasfile");
			int updated = 0;
			for (int i = 0; i < files.getLength(); i++) {
				Element sasfile = (Element) files.item(i);
				File file = new File(sasfile.getAttribute("name"));
				if (!file.isFile()) {
					file = new File(System.getProperty("SASHome"), sasfile.getAttribute("name"));
				}
				if (file.isFile()) {
					String md5 = Utils.getMd5sum(file);
					if (!md5.equalsIgnoreCase(sasfile.getAttribute("checksum"))) {
						sasfile.setAttribute("checksum", md5);
						updated++;
					}
				}
			}
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(list));
			log.debug("updated " + updated + " checksums in " + list);
			notifyProgressComplete(getFile());
		} catch (InstallException e) {
			throw e;
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("UpdateChecksums.Failure", getFile()),
					"Failure updating the checksums in " + getFile(), e);
		}
	}

	@Override
	public void retry() throws InstallException {
		execute();
	}

	@Override
	public void rollback() throws InstallException {
		if (_original == null) {
			return;
		}
		try {
			Files.write(new File(getFile()).toPath(), _original);
			_original = null;
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("UpdateChecksums.Failure", getFile()),
					"Failure restoring " + getFile(), e);
		}
	}

	@Override
	public void postExecute() throws Exception {
	}

	/**
	 * The validation list, SASHome/InstallMisc/InstallLogs/ValidationFileList.xml unless given.
	 */
	public String getFile() {
		if (_file == null) {
			return Utils.joinPath(System.getProperty("SASHome"), "InstallMisc", Utils.joinPath("InstallLogs", "ValidationFileList.xml"));
		}
		return _file;
	}

	public void setFile(String file) {
		_file = file;
	}
}
