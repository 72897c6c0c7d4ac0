package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.tools.webappconfig.util.CommonUtils;
import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import com.ralnoro.tools.webappconfig.util.Logger;
import com.ralnoro.tools.webappconfig.util.WebAppConfigException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Processes the given list of input files searching for lines with the <code>
 * webappconfig.expandAs...|</code> macros.  Once a macro is found, it is replaced within the
 * file with the expanded variable value.
 */
public final class Expand extends TaskImpl {

	/** A string used to indicate the end of processing */
	public static final String END_STRING = "|";

	/** A string that will be used as the prefix of an expansion directive */
	public static final String EXPAND_AS_URL = "webappconfig.expandAsUrl" + END_STRING;

	/** A string that will be used as the prefix of an expansion directive */
	public static final String EXPAND_AS_FILE = "webappconfig.expandAsFile" + END_STRING;

	/** A string that will be used as the prefix of an expansion directive */
	public static final String WRITE_PROPERTY = "webappconfig.writeProperty" + END_STRING;

	/**
	 * Permission-file values are written already escaped, so processLine does not double their
	 * backslashes.
	 */
	public static final String EXPAND_AS_PERMISSION_FILE = "webappconfig.expandAsPermissionsFile" + END_STRING;

	/**
	 * A no-args constructor.
	 */
	public Expand() {
	}

	/**
	 * Do work to process the input files.  If this method is executing successfully it
	 * returns <code>true</code> so that processing can be continue.  In order to consider
	 * this processing successful, no errors must have been thrown.  If any errors should
	 * be thrown during processing an exception will actually be thrown.
	 *
	 * @return <code>true</code> if this task executed successfully and processing should
	 * continue, <code>false</code> otherwise
	 * @throws WebAppConfigException thrown if any error occurs with the processing
	 */
	@Override
	protected boolean doWork() throws WebAppConfigException {

		/* Fetch the list of files. */
		String files = getValue("files");

		/* Process the file(s) */
		processInputFiles(files);

		/* If we got this far, we return true to continue processing. */
		return true;

	}

	/**
	 * Process a comma-delimited list of file names using the common parsing code.  This
	 * method assumes that all of the input file names are valid and appropriate.  This
	 * method does not process directories using wildcard patterns.
	 *
	 * @param files a comma-delimited list of file names
	 * @throws WebAppConfigException thrown if an error occurs while processing any of the
	 * files specified by the list
	 */
	private void processInputFiles(String files) throws WebAppConfigException {
		// Files are handled in list order. An exception stops the loop, and files already
		// processed stay rewritten.
		String [] filenames = CommonUtils.parseCommaDelimitedInput(files);
		for(int i = 0; i < filenames.length; i++) {
			processInputFile(filenames[i]);
		}
	}

	/**
	 * Process a single file by searching it for property macros and replacing those macros
	 * with the discovered values.  If the current file is not a property file, the macro
	 * will be replaced literally.  If it is a property file, special characters in the macro
	 * value will be properly escaped.  This method replaces the contents of the file with the
	 * altered version.
	 *
	 * @param filename the file name of the file to be processed
	 * @throws WebAppConfigException thrown if an error occurs while processing the current
	 * file
	 */
	private void processInputFile(String filename) throws WebAppConfigException {

		/* Log that we are processing this file. */
		Logger.log(3, this, ErrorHandling.generateProcessingFileInfoMessage(this, filename));

		/* Declarations. */
		BufferedReader infile = null;
		BufferedWriter outfile = null;
		// Output goes to a sibling file, such as "app.properties.tmp" for "app.properties". The
		// original is replaced only after every line has been written.
		String tmpName = filename + ".tmp";

		/* Open the input file for reading. */
		try {
			infile = CommonUtils.getUTF8Reader(this, filename);
		} catch (FileNotFoundException e) {
			throw new WebAppConfigException(ErrorHandling
					.generateCannotOpenFileErrorMessage(this, filename), e);
		}

		/* Open the temporary output file for writing. */
		try {
			outfile = CommonUtils.getUTF8Writer(this, tmpName);
		} catch (IOException e) {
			// The reader is closed before rethrowing so a failed writer open leaves no handle on
			// the source file.
			CommonUtils.closeReader(infile);
			throw new WebAppConfigException(ErrorHandling
					.generateCannotOpenFileErrorMessage(this, tmpName), e);
		}

		/* Determine if the file is a property file. */
		boolean isPropertyFile = CommonUtils.isPropertiesFile(filename);

		/* Read and process each line in the file. */
		boolean completed = false;
		try {

			String line = null;
			while(null != (line = infile.readLine())) {

				/* Process each line as we read it.  Line length is not an issue here. */
				String originalLine = line;
				// The passes run in this order, each on the previous pass's output. A property
				// value that contains a file, URL or permission directive is therefore expanded by
				// a later pass. originalLine is kept only for error messages.
				line = processLine(originalLine, line, isPropertyFile, filename, new WritePropertyExpansion());
				line = processLine(originalLine, line, isPropertyFile, filename, new FilePropertyExpansion());
				line = processLine(originalLine, line, isPropertyFile, filename, new URLPropertyExpansion());
				line = processLine(originalLine, line, isPropertyFile, filename, new PermissionFilePropertyExpansion());

				/* Write the 'expanded' line to the output and add newline. */
				outfile.write(line);
				outfile.newLine();

			}
			completed = true;

		} catch(IOException e) {
			throw new WebAppConfigException(ErrorHandling
					.generateCannotProcessExpansionsErrorMessage(this, filename), e);
		} finally {
			/* Close the file handles that we created. */
			CommonUtils.closeWriter(outfile);
			CommonUtils.closeReader(infile);
			if(!completed) {
				new File(tmpName).delete();
			}
		}

		/*
		 * Delete the original (source) file and rename
		 * the temporary file to the name of the original.
		 */
		File targetFile = new File(filename);
		// The original is deleted before the rename. If the rename then fails, the processed
		// content exists only in the .tmp file.
		if(!targetFile.delete()) {
			throw new WebAppConfigException(ErrorHandling
					.generateCannotDeleteFileErrorMessage(this, filename), null);
		} else if(!new File(tmpName).renameTo(targetFile)) {
			throw new WebAppConfigException(ErrorHandling
					.generateCannotRenameFileErrorMessage(this, tmpName, filename), null);
		}

	}

	/**
	 * Processes a single line for the given ExpanderInteface and makes the appropriate
	 * replacements.
	 *
	 * @param originalLine the original line in the file being parsed
	 * @param line the current modified version of the line
	 * @param isPropertyFile whether the file being processed is a properties file
	 * @param filename the file name being processed
	 * @param expander the expander to apply
	 * @return the new line based on our processing of the expander
	 * @throws WebAppConfigException thrown if an error occurs while processing the current
	 * file for the given expander
	 */
	private String processLine(String originalLine, String line, boolean isPropertyFile,
			String filename, ExpanderInterface expander) throws WebAppConfigException {

		String processedLine = line;

		String macroStart = expander.getStart(); // Get start string from interface
		int macroStartLength = macroStart.length();
		String macroEnd = expander.getEnd(); // Get end string from interface
		int macroEndLength = macroEnd.length();

		/* If we find at least one macro, we're going to update the line. */
		int index = processedLine.indexOf(macroStart);
		// Every occurrence of the identical macro text is replaced at once, and the search
		// restarts from the start of the line. A substitution that itself contains this directive
		// is expanded again.
		while(-1 != index) {

			/* Find the end of the current macro. */
			int finalIndex = processedLine.indexOf(macroEnd, index + macroStartLength);
			// A start directive without a closing "|" later on the line fails the whole file.
			if(-1 == finalIndex) {
				/* If we couldn't find the end character we have an error. */
				throw new WebAppConfigException(ErrorHandling
						.generateImbalancedDelimitersErrorMessage(this, originalLine, filename), null);
			}

			/* Build the replacement value for the current macro. */
			String substitution = expander.expand(processedLine
					.substring(index + macroStartLength, finalIndex));

			// In properties files backslashes are doubled so a loaded value keeps them, for
			// example C:\app becomes C:\\app. Permission-file output is skipped because it already
			// uses ${/} and escaped spaces.
			if(isPropertyFile && !(expander instanceof PermissionFilePropertyExpansion)) {

				/*
				 * If the file we are processing is a properties file, we need to
				 * escape all the backslashes.
				 */
				substitution = CommonUtils.replaceAll(substitution, "\\", "\\\\");

			}

			/* Replace the current macro with its value. */

			processedLine = CommonUtils.replaceAll(processedLine, processedLine
					.substring(index, finalIndex + macroEndLength), substitution);

			/* Search again starting from the beginning of the line. */
			index = processedLine.indexOf(macroStart);

		}

		return processedLine;

	}

	/**
	 * This interface is used to process the various expansion types.  This interface should
	 * provide the start and end of the macros for the given expander.  In addition, it
	 * should contain an <code>expand</code> method that handles the methods used to process
	 * each matched value based on the given expander's semantics.
	 *
	 */
	private interface ExpanderInterface {

		/**
		 * Return the starting string for this expansion.
		 *
		 * @return the starting string
		 */
		public String getStart();

		/**
		 * Return the ending string for this expansion.
		 *
		 * @return the ending string
		 */
		public String getEnd();

		/**
		 * A method that expands a given line based on the prefix of this directive and the
		 * associated semantics for the directive.  By implementing this method, the
		 * expansion is able to handle it's own processing.
		 *
		 * @param line a line to be processed for the current expansion type
		 * @return the line's processed value for the current implementation
		 * @throws WebAppConfigException thrown if any error occurs during the processing of
		 * the match
		 */
		public String expand(String line) throws WebAppConfigException;

		/**
		 * A method that will process any exceptions that are caught the associated
		 * expansion.  This method is used to handle any 'expansion-specific' message
		 * handling for the current expansion.
		 *
		 * @param thisTask the current instance of Expand task
		 * @param line the line that caused the exception
		 * @param cause the exception (or <code>null</code> to produce a generic error
		 * message
		 * @throws WebAppConfigException thrown containing the error message associated with
		 * the current expander
		 */
		public void processException(Expand thisTask, String line, Throwable cause)
		throws WebAppConfigException;

	}

	/**
	 * Base class used to provide some of the default methods for an expansion.
	 *
	 */
	abstract static class AbstractExpansion implements ExpanderInterface {

		/**
		 * A no-args constructor that is 'package protected' since nobody outside of the
		 * Expand task class has any purpose in using this.
		 */
		AbstractExpansion() {
		}

		/**
		 * This method provides a default implementation that sets the end directive to the
		 * END_STRING.
		 *
		 * @return the END_STRING
		 */
		@Override
		public final String getEnd() {
			// Every directive ends with "|", so a value between start and end cannot contain "|".
			return END_STRING;
		}

		/**
		 * Utility method that is used to generically process an exception using the
		 * starting and the ending strings.
		 *
		 * @param thisTask the current instance of the Expand ask
		 * @param line the line with the exception
		 * @param cause the exception or <code>null</code> for a generic error message
		 */
		@Override
		public final void processException(Expand thisTask, String line,
				Throwable cause) throws WebAppConfigException {
			// This always throws, so callers never reach their return statement after reporting an
			// exception.
			String start = getStart();
			String end = getEnd();
			// Rebuilds the full directive for the message; a value x under the file directive
			// prints as "webappconfig.expandAsFile|x|".
			int bufferLength = start.length() + line.length() + end.length();
			StringBuffer expansion = new StringBuffer(bufferLength);
			expansion.append(start).append(line).append(end);
			throw new WebAppConfigException(ErrorHandling
					.generateCannotProcessExpansionErrorMessage(thisTask, expansion
							.toString()), cause);
		}

	}

	/**
	 * A concrete expansion instance for expanding as URLs.
	 *
	 */
	class URLPropertyExpansion extends AbstractExpansion
	implements ExpanderInterface {

		/**
		 * A no-args constructor that is 'package protected' to ensure that it is only used
		 * by the 'outer' Expand class.
		 */
		URLPropertyExpansion() {
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see com.ralnoro.tools.webappconfig.tasks.Expand.ExpanderInterface#getStart()
		 */
		@Override
		public final String getStart() {
			return EXPAND_AS_URL;
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see com.ralnoro.tools.webappconfig.tasks.Expand.ExpanderInterface#expand(java.lang.String)
		 */
		@Override
		public final String expand(String line) throws WebAppConfigException {

			String replacement = null;

			try {
				// Relative paths resolve against the working directory, and "." or ".." segments
				// are removed. "/opt/app" becomes "file:/opt/app".
				replacement = new URL("file", "", new File(line).getCanonicalFile()
						.getAbsolutePath()).toExternalForm();
			} catch (MalformedURLException e) {
				processException(Expand.this, line, e);
			} catch (IOException e) {
				processException(Expand.this, line, e);
			}

			return replacement;

		}

	}

	/**
	 * A concrete expansion for instances where the parameter should be expanded as a
	 * filename.
	 *
	 */
	class FilePropertyExpansion extends AbstractExpansion
	implements ExpanderInterface {

		/**
		 * A no-args constructor that is 'package protected' to ensure that it is only used
		 * by the 'outer' Expand class.
		 */
		FilePropertyExpansion() {
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see com.ralnoro.tools.webappconfig.tasks.Expand.ExpanderInterface#getStart()
		 */
		@Override
		public final String getStart() {
			return EXPAND_AS_FILE;
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see com.ralnoro.tools.webappconfig.tasks.Expand.ExpanderInterface#expand(java.lang.String)
		 */
		@Override
		public final String expand(String line) throws WebAppConfigException {

			String replacement = null;

			try {
				// A relative path resolves against the working directory, and the result is the
				// canonical absolute path.
				replacement = new File(line).getCanonicalFile().getAbsolutePath();
			} catch(IOException e) {
				processException(Expand.this, line, e);
			}

			return replacement;

		}

	}

	/**
	 * A concrete expansion for WriteProperty directives.
	 *
	 */
	class WritePropertyExpansion extends AbstractExpansion
	implements ExpanderInterface {

		/**
		 * A no-args constructor that is 'package protected' to ensure that it is only used
		 * by the 'outer' Expand class.
		 */
		WritePropertyExpansion() {
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see com.ralnoro.tools.webappconfig.tasks.Expand.ExpanderInterface#getStart()
		 */
		@Override
		public final String getStart() {
			return WRITE_PROPERTY;
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see com.ralnoro.tools.webappconfig.tasks.Expand.ExpanderInterface#expand(java.lang.String)
		 */
		@Override
		public final String expand(String line) throws WebAppConfigException {

			// Only a missing property is an error; an empty value is substituted as is.
			String replacement = getProperty(line);

			if(null == replacement) {
				throw new WebAppConfigException(ErrorHandling
						.generateCannotExpandPropertyErrorMessage(Expand.this, line), null);
			}

			return replacement;

		}

	}

	/**
	 * It implements ExpanderInterface through AbstractExpansion, so the end string and exception
	 * handling are shared.
	 */
	class PermissionFilePropertyExpansion extends AbstractExpansion {

		PermissionFilePropertyExpansion() {
		}

		/** {@inheritDoc} */
		@Override
		public final String getStart() {
			return EXPAND_AS_PERMISSION_FILE;
		}

		/** {@inheritDoc} */
		@Override
		public final String expand(String line) throws WebAppConfigException {

			String replacement = null;

			File fileReferencedByLine = null;
			try {
				fileReferencedByLine = new File(line);
				// "/opt/my app" becomes "${/}opt${/}my\ app". Backslashes must become ${/} before
				// spaces are escaped, or the added "\" would be turned into ${/} too.
				replacement = fileReferencedByLine.getCanonicalPath();
				// replace forward and back slashes with ${/} and escape blank spaces with a '\'
				replacement=replacement.replaceAll("/","\\${/}");
				replacement=replacement.replaceAll("\\\\","\\${/}");
				replacement=replacement.replaceAll(" ","\\\\ ");
			}
			catch (IOException e) {
				processException(Expand.this,line,e);
			}
			return replacement;
		}

	}

}
