package com.ralnoro.tools.installs.it.view;

import com.ralnoro.tools.installs.it.Utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Resolves resources as files under a documentation directory instead of through the class path.
 */
public class DocClassLoader extends ClassLoader
{
    private String _path;
    public DocClassLoader(String path)
    {
        _path = path;
    }
    
    /*
     * Resolves the resource name against the documentation path and returns
     * its file URL; falls back to the parent lookup if the URL is malformed.
     */
    @Override
    protected URL findResource(String name)
    {
        // The file is not checked for existence, so a URL is returned even for a name that does
        // not exist.
        File f = new File(Utils.joinPath(_path, name));
        try
        {
            return f.toURI().toURL();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            return super.findResource(name);
        }
    }
    
    public String getPath()
    {
        return _path;
    }
}
