package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.installs.it.tasks.Globals;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;

/*
* Utility to capture performance metrics and write them to the debug_perfLog.csv in 
* debug mode.
*/
public class PerfLog
  implements Comparator<PerfLog.PerfLogEntry>
{

  protected static Logger log = Logger.getLogger("com.ralnoro.tools.installs.it.PerfLog");
  private static Object singletonLock = new Object();

  protected static PerfLog perfLog=null;

  /**
   * The lock makes creation happen only once. The static field is then read outside the lock.
   */
  public static PerfLog getInstance()
  {
    synchronized(singletonLock)
    {
      if(perfLog==null)
        perfLog=new PerfLog();
    }

    return perfLog;
  }

  /**
   * Keys are Thread objects, so threads that finish stay in the map, with their stacks, until
   * clear() is called.
   */
  protected Map<Thread, PerfLogThreadStack> threadStackMap=
          Collections.synchronizedMap(new HashMap<Thread, PerfLogThreadStack>());

  protected DecimalFormat decimalFormat = new DecimalFormat("#.##");

  protected Object writeLock = new Object();
  protected BufferedWriter writer = null;

  protected PerfLog()
  {
    init();
  }

  /**
  * Initializes the PerfLog.  Attempt to open location to write perfLogs.
  */
  public void init()
  {
    if(Globals.g_debug)
    {
      // If the data location is null, no file is opened. Entries are then still tracked, but
      // writeEntry drops them.
      if(writer==null && Globals.g_sdwDataLocation!=null)
      {
        String perfLogCsv = "debug_perfLog.csv";
        File perfLogCsvFile = new File(Globals.g_sdwDataLocation, perfLogCsv);
        try
        {
          writer = openPerfLogForWrite(perfLogCsvFile);
        } catch (IOException ioe)
        {
          log.warn("Unable to open perf log: "+perfLogCsvFile);
          // When open fails, close() runs to leave the writer null, so later writes skip silently.
          close();
        }
      }
    }
  }

  /**
  * Closes the writer for the PerfLogs if set and sets it to null.
  */
  public void close()
  {
    if(Globals.g_debug)
    {
      synchronized(writeLock)
      {
        if(writer!=null)
        {
          try
          {
            writer.close();
          } catch (IOException ioe) {}

          writer=null;
        }
      }
    }
  }

  /**
  * Creates a new PerfLogEntry.
  * @param o The source of the PerfLog.
  * @param method The method or section of the code that is being logged.
  */
  public PerfLogEntry newEntry(Object o, String method)
  {
    // newEntry returns null when debug is off, so callers must handle a null result.
    PerfLogEntry entry = null;

    if(Globals.g_debug)
      entry = new PerfLogEntry(o, method, "", "", "");

    return entry;
  }

  /**
  * Creates a new PerfLogEntry.
  * @param o The source of the PerfLog.
  * @param method The method or section of the code that is being logged.
  */
  public PerfLogEntry newEntry(Object o, String method, String attributes)
  {
    PerfLogEntry entry = null;

    if(Globals.g_debug)
      entry = new PerfLogEntry(o, method, attributes, "", "");

    return entry;
  }

  /**
  * Creates a new PerfLogEntry.
  * @param o The source of the PerfLog.
  * @param method The method or section of the code that is being logged.
  */
  public PerfLogEntry newEntry(Object o, String method, String attributes, String prodCode, String altsku)
  {
    PerfLogEntry entry = null;

    if(Globals.g_debug)
      entry = new PerfLogEntry(o, method, attributes, prodCode, altsku);

    return entry;
  }

  /**
  * Creates a new PerfLogEntry.
  * @param aClass The source of the PerfLog.
  * @param method The method or section of the code that is being logged.
  */
  public PerfLogEntry newEntry(Class<?> aClass, String method)
  {
    PerfLogEntry entry = null;

    if(Globals.g_debug)
      entry = new PerfLogEntry(aClass, method, "", "", "");

    return entry;
  }

  /**
  * Creates a new PerfLogEntry.
  * @param aClass The source of the PerfLog.
  * @param method The method or section of the code that is being logged.
  */
  public PerfLogEntry newEntry(Class<?> aClass, String method, String attributes)
  {
    PerfLogEntry entry = null;

    if(Globals.g_debug)
      entry = new PerfLogEntry(aClass, method, attributes, "", "");

    return entry;
  }

  /**
  * Creates a new PerfLogEntry.
  * @param aClass The source of the PerfLog.
  * @param method The method or section of the code that is being logged.
  */
  public PerfLogEntry newEntry(Class<?> aClass, String method, String attributes, String prodCode, String altsku)
  {
    PerfLogEntry entry = null;

    if(Globals.g_debug)
      entry = new PerfLogEntry(aClass, method, attributes, prodCode, altsku);

    return entry;
  }

  /**
  * Finishes the last PerfLogEntry of the current thread and writes it.
  */
  public PerfLogEntry finishLastEntry()
  {
    PerfLogEntry entry = null;

    if(Globals.g_debug)
    {
      Thread thread = Thread.currentThread();

      // The pop happens under the map lock so that it cannot interleave with a new entry on the
      // same thread creating or pushing a stack. Pop already calls finish(), so calling it here
      // again only moves the end time slightly later.
      synchronized(threadStackMap)
      {
        PerfLogThreadStack stack = threadStackMap.get(thread);

        if(stack!=null)
        {
          entry = stack.pop();

          if(entry!=null)
            entry.finish();
          // If the stack is empty, the entry is null, and writeEntry ignores null.
          writeEntry(entry);
        }
      }
    }

    return entry;
  }

  /**
  * Clears the PerfLog
  */
  public void clear()
  {
    // Entries still open on any thread are discarded. Their later finishLastEntry calls find no
    // stack and return null.
    threadStackMap.clear();
  }

  /**
  * Compares the two PerfLogEntries and returns 0 if the two PerfLogEntries
  * are equal, 1 if PerfLogEntry0's duration is larger and -1 otherwise
  */
  @Override
  public int compare(PerfLog.PerfLogEntry arg0, PerfLog.PerfLogEntry arg1)
  {
    // This is not a consistent ordering. Two unequal entries with the same duration each compare
    // as -1 against the other, and an unfinished entry has a duration of -1.
    int ret = -1;
    long time0 = arg0.getDuration();
    long time1 = arg1.getDuration();

    if(arg0.equals(arg1))
      ret=0;
    else if(time0>time1)
      ret=1;

    return ret;
  }

  /**
  * Writes a PerfLogEntry to the perfLog location.
  */
  protected synchronized void writeEntry(PerfLogEntry entry)
  {
    if(entry!=null)
    {
      // Times are recorded in milliseconds and written in seconds, rounded to 2 places. For
      // example, 1234 ms is written as 1.23.
      double sinceLast = entry.getSinceLastEntry()/1000.0;
      double duration = entry.getDuration()/1000.0;

      synchronized(writeLock)
      {
        if(writer!=null)
        {
          try
          {
            // Fields are joined with no quoting, so a comma inside method, attributes or codes
            // shifts the columns. The indent, made of one space per nesting level, is written
            // before the thread name.
            writer.write(
                entry.getIndent()+
              entry.getThread().getName()+","+
              decimalFormat.format(sinceLast)+","+
              entry.getProdCode()+","+
              entry.getAltsku()+","+
              entry.getSource()+","+
              entry.getMethod()+","+
              entry.getAttributes()+","+
              decimalFormat.format(duration)+
              "\n");
            // The writer is flushed after each row, so rows already written survive even if
            // close() is never called.
            writer.flush();
          } catch (IOException ioe)
          {
            close();
          }
        }
      }
    }
  }

  /**
  * Opens the perf log for write
  */
  private BufferedWriter openPerfLogForWrite(File perfLogFile)
    throws IOException
  {
    BufferedWriter ret = null;

    // An existing log is copied to a timestamped .bak file before FileWriter truncates it. For
    // example, debug_perfLog.csv becomes debug_perfLog_<yyyy-MM-dd-HH.mm>.bak. Two runs within the
    // same minute overwrite the same backup file.
    if(perfLogFile.isFile())
    {
      SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd-HH.mm");
      Date my_time= new Date();
      String timestamp=formatter.format(my_time);

      String fileName=perfLogFile.getName();
      int iDot=fileName.indexOf(".");
      if(iDot!=-1)
        fileName=fileName.substring(0,iDot);

      String backupInstallCsv=fileName+"_"+timestamp+".bak";
      File backupInstallCsvFile = new File(Globals.g_sdwDataLocation, backupInstallCsv);

      try
      {
        Utils.copyFile(perfLogFile, backupInstallCsvFile);
      }
      catch (IOException ioe)
      {
        //ignore
      }
    }

    ret = new BufferedWriter(new FileWriter(perfLogFile));
    // The header order must match the field order in writeEntry.
    ret.write("Thread,SinceLast,ProdCode,AltSku,Class,Method,Attributes,Duration"+"\n");

    return ret;
  }

  /**
  * A class used to manage the Stack of PerfLogEntries for each Thread
  */
  public class PerfLogThreadStack
  {
    LinkedList<PerfLogEntry> stack=new LinkedList<PerfLogEntry>();
    long lastTimeStamp=-1;
    String indent="";

    public synchronized PerfLogEntry pop()
    {
      PerfLogEntry entry = null;

      if(stack.size()>0)
      {
        entry = stack.removeLast();

        if(entry!=null)
        {
          entry.finish();
          // sinceLast is measured from the end of the last popped entry only while outer entries
          // are still open. Once the stack empties, the next entry records 0.
          lastTimeStamp = stack.size()==0 ? -1 : entry.getEndTime();
          if(indent.length()>0)
            indent=indent.substring(0,indent.length()-1);
        }
      }

      // Popping an empty stack resets both the timing and the indent.
      if(entry==null)
      {
        lastTimeStamp = -1;
        indent="";
      }

      return entry;
    }

    public synchronized void push(PerfLogEntry entry)
    {
      if(entry!=null)
      {
        // For example, if the last entry ended at t=1000 and this one starts at t=1250, sinceLast
        // is 250 ms.
        entry.setSinceLastEntry(lastTimeStamp==-1 ? 0 : entry.getStartTime()-lastTimeStamp);

        entry.setIndent(indent);
        indent+=" ";

        stack.addLast(entry);
      }
    }

    public PerfLogThreadStack()
    {
      super();
    }
  }

  /**
  * A class used to keep track of all of the details that need to be logged for a 
  * particular action; source, method, etc
  */
  public class PerfLogEntry
  {
    protected long startTime=-1;
    protected long endTime=-1;
    protected long duration=-1;
    protected long sinceLastEntry=0;

    protected Thread thread=null;
    protected Class<?> source=null;
    protected String method=null;
    protected String attributes=null;
    protected String prodCode=null;
    protected String altsku=null;
    protected String indent = "";

    protected PerfLogEntry(Object source, String method, String attributes, String prodCode, String altsku)
    {
      // When source is null, the source class is recorded as null, and the CSV shows "null".
      this(source!=null ? source.getClass() : null, method, attributes, prodCode, altsku);
    }

    protected PerfLogEntry(Class<?> source, String method, String attributes, String prodCode, String altsku)
    {
      this.thread = Thread.currentThread();
      this.source=source;
      this.method=method;
      this.attributes = attributes;
      this.prodCode=prodCode;
      this.altsku=altsku;
      this.startTime = System.currentTimeMillis();

      PerfLogThreadStack stack = null;

      synchronized(threadStackMap)
      {
        stack = threadStackMap.get(thread);

        if(stack==null)
        {
          stack = new PerfLogThreadStack();
          threadStackMap.put(thread, stack);
        }

        // Construction registers the entry on the current thread's stack as a side effect. Each
        // entry therefore needs a matching finishLastEntry on that same thread, or the indent and
        // nesting drift.
        stack.push(this);
      }
    }

    protected void setIndent(String indent)
    {
      this.indent=indent;
    }

    protected String getIndent()
    {
      return this.indent;
    }

    protected void finish()
    {
      this.endTime=System.currentTimeMillis();
    }

    public long getSinceLastEntry()
    {
      return sinceLastEntry;
    }

    protected void setSinceLastEntry(long sinceLastEntry)
    {
      this.sinceLastEntry=sinceLastEntry;
    }

    public long getStartTime()
    {
      return startTime;
    }

    public long getEndTime()
    {
      return endTime;
    }

    public Thread getThread()
    {
      return thread;
    }

    public Class<?> getSource()
    {
      return source;
    }

    public String getMethod()
    {
      return method;
    }

    public String getAttributes()
    {
      return attributes;
    }

    public String getProdCode()
    {
      return prodCode;
    }

    public String getAltsku()
    {
      return altsku;
    }

    /**
     * The duration is cached on first read after finish(). A later finish() call does not change
     * the cached value. The duration stays -1 until the entry has been finished.
     */
    public long getDuration()
    {
      if(duration==-1 && endTime!=-1)
        duration=endTime-startTime;

      return duration;
    }
  }
}
