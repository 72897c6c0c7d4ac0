/*
 * Ant task that adds the jars of plugins selected by a picklist file to an Ant Path stored as a
 * project reference. doWork first merges nested paths into that reference path. It then sets the
 * sas.app.repository.path system property from the eclipse folders found under the "source"
 * parameter. Next it gets the default repository, reads the picklist and finds the matching
 * plugins; each of these three steps runs on its own thread through a WorkerThread subclass with a
 * timeout. Bundle classpath URLs are turned into canonical files and added only when not already
 * on the path. setRefId must have run before doWork.
 */
package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.app.PickList;
import com.ralnoro.app.Plugin;
import com.ralnoro.app.Repository;
import com.ralnoro.app.VersionSpec;
import com.ralnoro.tools.webappconfig.util.CommonUtils;
import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import com.ralnoro.tools.webappconfig.util.Logger;
import com.ralnoro.tools.webappconfig.util.WebAppConfigException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

public class AddPickListToPath extends TaskImpl {

    public static final String REFID = "refid";
    public static final String PATHELEMENT = "pathelement";

    private static final String _PLUGINS_FOLDER = "plugins";
    private static final String _ECLIPSE_FOLDER = "eclipse";
    private static final String _PATH_VARNAME = "sas.app.repository.path";
    /**
     * Per-step timeout in milliseconds; 0 makes WorkerThread fall back to its 30 second default.
     */
    private long _subtaskTimeout = 0;

    private boolean debug = false;

    private Path path = null;
    /**
     * A HashSet, so nested paths are merged in hash iteration order rather than declaration order,
     * and the same Path object is merged only once.
     */
    private HashSet<Path> nestedPaths = new HashSet<Path>();

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Reuses an existing project reference or creates and registers a new one, so several tasks
     * with the same refid add to one shared Path. A reference of another type throws
     * ClassCastException.
     */
    public void setRefId(String id) {
        this.path = (Path) this.getProject().getReference(id);
        if (this.path == null) {
            this.path = new Path(this.getProject());
            this.getProject().addReference(id, this.path);
            Logger.log(3, this, "Created new Path element for refid=" + id);
        } else {
            Logger.log(3, this, "Found existing Path element for refid=" + id);
        }
    }
    
    public void addPath(Path path){
    	this.nestedPaths.add(path);
    }

    protected boolean doWork() throws WebAppConfigException {
        long startTime = System.currentTimeMillis();

        // path is null only when no refid attribute was given.
        if (path == null) {
            throw new WebAppConfigException(ErrorHandling.generateMissingParameterErrorMessage(this, REFID), null);
        }

        for(Path nestedPath : this.nestedPaths){
        	this.path.add(nestedPath);
        }

        setPathVar();
        // Arguments are evaluated left to right: the repository is fetched first, then the
        // picklist is read, then the plugins are looked up. All three come after setPathVar.
        Plugin[] plugins = getPlugins(getRepository(), readPickList());

        if (plugins == null) {
            Logger.log(0, this, "No plugins found in the VJR repository!");
        } else {
            // The snapshot of path entries is taken once, before any plugin jars are added.
            HashSet<File> existingFiles = new HashSet<File>();
            String[] sPaths = path.list();
            for (int i = 0; i < sPaths.length; i++) {
                existingFiles.add(new File(sPaths[i]));
            }
            for (int i = 0; i < plugins.length; i++) {
                Plugin plugin = plugins[i];
                String pluginName = plugin.getName();
                VersionSpec pluginVersion = plugin.getVersion();

                URL[] urls = plugin.getBundleClasspath();
                for (int j = 0; j < urls.length; j++) {
                    URL jarURL = urls[j];
                    // toFile may return null for URLs it cannot map; such entries are skipped.
                    File jarFile = toFile(jarURL);
                    if (jarFile == null) {
                        continue;
                    }
                    if (existingFiles.contains(jarFile)) {
                        if (debug) {
                            Logger.log(3, this, "File already exists for plugin '" + pluginName + "' with version '" + pluginVersion + "' with location '" + jarFile.getAbsolutePath() + "'");
                        }
                    } else {
                        // Each jar gets its own single-location Path, which is appended to the
                        // shared reference path.
                        Path pluginPath = new Path(getProject());
                        pluginPath.setLocation(jarFile);
                        path.add(pluginPath);
                        if (debug) {
                            Logger.log(3, this, "Added file found for plugin '" + pluginName + "' with version '" + pluginVersion + "' with location '" + jarFile.getAbsolutePath() + "'");
                        }
                    }
                }
            }
        }

        if (debug) {
            Logger.log(3, this, "Finished execution in " + (System.currentTimeMillis() - startTime) + "ms");
        }

        return true;
    }

    /**
     * Reads the value of source from the Ant script, splits it into paths and sets the VJR repository path
     * system property from the eclipse folders found beneath them.
     * 
     * @throws WebAppConfigException
     *             if source is missing or a folder beneath it cannot be read
     */
    private void setPathVar() throws WebAppConfigException {
        // The "source" parameter may name several roots, which CommonUtils.parsePath splits. Each
        // root must exist as a directory. For each plugins folder whose parent is named eclipse,
        // that eclipse folder is collected. For example, /opt/a/x/eclipse/plugins contributes the
        // canonical path of /opt/a/x/eclipse.
        if (!paramExists("source")) {
            throw new WebAppConfigException(ErrorHandling.generateMissingParameterErrorMessage(this, "source"), null);
        }

        String[] sources = CommonUtils.parsePath(getValue("source"));
        Set subfolders = new HashSet();

        for (int i = 0; i < sources.length; i++) {
            String sourceFileName = sources[i];
            File vjrSource = new File(sourceFileName);
            CommonUtils.ensureDirectoryExists(this, vjrSource);
            subfolders.addAll(getAppropriateSubfolders(vjrSource));
        }

        // When no eclipse folders are found, the system property is left unchanged rather than set
        // to an empty string.
        if (subfolders.isEmpty()) {
            return;
        }

        // Computes the exact joined length to pre-size the buffer. For example, two paths of 10
        // and 12 characters with a one-character separator give 23.
        int bufferLength = 0;
        int pathSeparatorLength = File.pathSeparator.length();
        for (Iterator iter = subfolders.iterator(); iter.hasNext();) {
            String path = (String) iter.next();
            bufferLength += path.length();
            if (iter.hasNext()) {
                bufferLength += pathSeparatorLength;
            }
        }

        StringBuffer builder = new StringBuffer(bufferLength);
        for (Iterator iter = subfolders.iterator(); iter.hasNext();) {
            builder.append(iter.next());
            if (iter.hasNext()) {
                builder.append(File.pathSeparator);
            }
        }

        // A JVM-wide system property, so it stays set for everything else running in the same
        // build.
        System.setProperty(_PATH_VARNAME, builder.toString());
        Logger.log(3, this, "Setting " + _PATH_VARNAME + " = " + builder.toString());
    }

    /**
     * Returns the canonical paths of all eclipse folders beneath a given source that contain a plugins folder.
     * 
     * @param vjrSource
     *            a rooted folder structure, typically underneath a VJR home location.
     * @return a set of canonical folder paths
     * @throws WebAppConfigException
     *             if we cannot get the canonical path for an eclipse subfolder
     */
    private Set getAppropriateSubfolders(File vjrSource) throws WebAppConfigException {
        // Collects every directory under vjrSource recursively, then keeps only the eclipse
        // parents of folders named plugins. The set removes duplicates, because the same eclipse
        // folder can be reached from several plugins folders.
        Set subfolders = new HashSet();
        getSubfolders(subfolders, vjrSource);

        Set appropriateSubFolders = new HashSet();
        for (Iterator iter = subfolders.iterator(); iter.hasNext();) {
            File file = (File) iter.next();
            if (file.getName().equals(_PLUGINS_FOLDER)) {
                File parent = file.getParentFile();
                if (parent.getName().equals(_ECLIPSE_FOLDER)) {
                    try {
                        appropriateSubFolders.add(parent.getCanonicalPath());
                    } catch (IOException e) {
                        String message = ErrorHandling.generateCannotReadFileErrorMessage(this, parent);
                        throw new WebAppConfigException(message, e);
                    }
                }
            }
        }
        return appropriateSubFolders;
    }

    /**
     * Recursively adds all folders under dir to subfolders.
     */
    private void getSubfolders(Set subfolders, File dir) {
        // listFiles returns null when dir is not a readable directory; that branch then simply
        // ends.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                subfolders.add(file);
                getSubfolders(subfolders, file);
            }
        }
    }

    /**
     * Converts seconds to milliseconds, e.g. 45 becomes 45000; zero or negative values lead to the
     * 30 second default.
     */
    public final void setTimeoutSeconds(long timeout) {
        _subtaskTimeout = 1000 * timeout;
    }

    /**
     * Runs acquireContent on a new thread and polls from the calling thread until content appears,
     * an error is recorded or the timeout passes. getReturnValue then turns the outcome into a
     * value or an exception.
     */
    private abstract static class WorkerThread implements Runnable {
        private static final long _DEFAULT_THREAD_TIMEOUT_MS = 30000; // 30 seconds

        /**
         * volatile so that the polling thread sees an error recorded by the worker thread.
         */
        private volatile WebAppConfigException _error = null;
        private long _timeout;
        private Task _task;

        
        WorkerThread(Task task, long timeout) {
            // A timeout of zero or less means the 30000 ms default.
            if (timeout <= 0) {
                _timeout = _DEFAULT_THREAD_TIMEOUT_MS;
            } else {
                _timeout = timeout;
            }
            _task = task;
        }

        final Task getTask() {
            return _task;
        }

        final void waitForThreadCompletion() {
            new Thread(this).start();
            long now = System.currentTimeMillis();
            // Polls every 100 ms and ignores interrupts. When the time runs out, the worker thread
            // is left running, and any result it sets later is not waited for.
            while (System.currentTimeMillis() - now < _timeout && getContent() == null && _error == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }

        public final void run() {
            try {
                acquireContent();
            } catch (WebAppConfigException e) {
                _error = e;
            }
        }

        /**
         * A recorded error takes precedence. Missing content, which after waitForThreadCompletion
         * means a timeout, becomes the subclass's timeout exception.
         */
        final Object getReturnValue() throws WebAppConfigException {
            if (_error != null) {
                throw _error;
            } else {
                Object content = getContent();
                if (content == null) {
                    throw processMissingContent();
                } else {
                    return content;
                }
            }
        }

        protected abstract WebAppConfigException processMissingContent();

        protected abstract Object getContent();

        protected abstract void acquireContent() throws WebAppConfigException;
    }

    private static class PluginFetcher extends WorkerThread {
        private volatile Plugin[] _plugins = null;
        private Repository _repository;
        private PickList _picklist;

        PluginFetcher(Task task, Repository repository, PickList picklist, long timeout) {
            super(task, timeout);
            _repository = repository;
            _picklist = picklist;
        }

        /**
         * Any Throwable from the repository lookup is wrapped, so run records it as the error
         * instead of letting it end the thread.
         */
        final protected void acquireContent() throws WebAppConfigException {
            try {
                _plugins = _repository.find(_picklist);
            } catch (Throwable e) {
                throw new WebAppConfigException(ErrorHandling.generateCannotFindContentInVJRErrorMessage(getTask()), e);
            }
        }

        protected final Object getContent() {
            return _plugins;
        }

        protected final WebAppConfigException processMissingContent() {
            return new WebAppConfigException(ErrorHandling.generateTimeoutReadingRepositoryErrorMessage(getTask()), null);
        }
    }

    /**
     * Every failure, including the timeout exception, is wrapped again as a cannot-find-content
     * error with the original as its cause.
     */
    private Plugin[] getPlugins(Repository repository, PickList picklist) throws WebAppConfigException {
        try {
            PluginFetcher fetcher = new PluginFetcher(this, repository, picklist, _subtaskTimeout);
            fetcher.waitForThreadCompletion();
            return (Plugin[]) fetcher.getReturnValue();
        } catch (Throwable e) {
            throw new WebAppConfigException(ErrorHandling.generateCannotFindContentInVJRErrorMessage(this), e);
        }
    }

    /**
     * As with getPlugins, a timeout or lookup failure is rewrapped as a cannot-access error.
     */
    private Repository getRepository() throws WebAppConfigException {
        try {
            RepositoryFetcher fetcher = new RepositoryFetcher(this, _subtaskTimeout);
            fetcher.waitForThreadCompletion();
            return (Repository) fetcher.getReturnValue();
        } catch (Throwable e) {
            throw new WebAppConfigException(ErrorHandling.generateCannotAccessVJRErrorMessage(this), e);
        }
    }

    private static class RepositoryFetcher extends WorkerThread {
        private volatile Repository _repository = null;

        RepositoryFetcher(Task task, long timeout) {
            super(task, timeout);
        }

        final protected void acquireContent() throws WebAppConfigException {
            try {
                _repository = Repository.getDefaultRepository();
            } catch (Throwable e) {
                throw new WebAppConfigException(ErrorHandling.generateCannotAccessVJRErrorMessage(getTask()), e);
            }
        }

        protected final Object getContent() {
            return _repository;
        }

        protected final WebAppConfigException processMissingContent() {
            return new WebAppConfigException(ErrorHandling.generateTimeoutAccessingRepositoryErrorMessage(getTask()), null);
        }
    }

    /**
     * The stream is closed in finally once the reader has finished or timed out, even if the
     * worker thread is still reading it.
     */
    private PickList readPickList() throws WebAppConfigException {
        String pickListFileName = getValue("picklist");
        Logger.log(3, this, "Using picklist '" + pickListFileName + "'");
        InputStream s = openPicklist(pickListFileName);
        try {
            PicklistReader reader = new PicklistReader(this, s, pickListFileName, _subtaskTimeout);
            reader.waitForThreadCompletion();
            return (PickList) reader.getReturnValue();
        } catch (Throwable t) {
            throw (WebAppConfigException) t;
        } finally {
            CommonUtils.closeInputStream(s);
        }
    }

    private static class PicklistReader extends WorkerThread {
        private InputStream _stream;
        private String _filename;
        private volatile PickList _picklist;

        PicklistReader(Task task, InputStream stream, String filename, long timeout) {
            super(task, timeout);
            _stream = stream;
            _filename = filename;

            _picklist = null;
        }

        final protected void acquireContent() throws WebAppConfigException {
            try {
                _picklist = new PickList(_stream);
            } catch (Throwable e) {
                throw new WebAppConfigException(ErrorHandling.generateCannotReadFileErrorMessage(getTask(), _filename), e);
            }
        }

        protected final Object getContent() {
            return _picklist;
        }

        protected final WebAppConfigException processMissingContent() {
            return new WebAppConfigException(ErrorHandling.generateTimeoutReadingPicklistErrorMessage(getTask()), null);
        }
    }

    /**
     * A missing or unopenable file becomes a WebAppConfigException that names the file.
     */
    private InputStream openPicklist(String pickListFileName) throws WebAppConfigException {
        try {
            return new FileInputStream(pickListFileName);
        } catch (FileNotFoundException e) {
            throw new WebAppConfigException(ErrorHandling.generateCannotOpenFileErrorMessage(this, pickListFileName), e);
        }
    }

    /**
     * Converts a URL to a File. May be a directory, an existent file, or a non-existing.
     * 
     * @param u
     *            a URL to be converted. May be null (will return null).
     * @return The equivalent file if the URL is valid, null otherwise.
     */
    public File toFile(URL u) {
        // A jar URL is accepted only in the form "jar:<inner>!/" and is reduced to its inner URL.
        // For example, "jar:file:/opt/x/a.jar!/" becomes "file:/opt/x/a.jar". A jar URL that
        // points at an entry inside the archive yields null.
        if (u == null) {
            return null;
        }

        String temp = u.toString();

        if ("jar".equals(u.getProtocol())) {
            if (!temp.endsWith("!/") || !temp.startsWith("jar:")) {
                return null;
            }
            try {
                u = new URL(temp.substring(4, temp.length() - 2));
            } catch (MalformedURLException e) {
                return null;
            }
        }

        // Any protocol other than file, such as http, yields null.
        if (!"file".equals(u.getProtocol())) {
            return null;
        }

        try {
            // This parses the stripped URL; one that is not a valid URI is handled by the
            // fallback below.
            return canonical(new File(u.toURI()));
        } catch (IllegalArgumentException | URISyntaxException e) {
            if (temp.replace('\\', '/').startsWith("file://")) {
                return canonical(new File(temp.substring(5)));
            }
            return canonical(new File(u.getPath()));
        }
    }

    /**
     * Convert a file to its canonical form, or if an IOException occurs convert it to its absolute form.
     * 
     * @param f
     *            a file (possibly null)
     * @return a canonical file or absolute file
     */
    public File canonical(File f) {
        // Falls back to the absolute form when canonicalisation fails with an IOException, so a
        // file is returned even when it does not exist.
        if (f == null) {
            return null;
        }

        try {
            return f.getCanonicalFile();
        } catch (IOException e) {
            return f.getAbsoluteFile();
        }
    }
}
