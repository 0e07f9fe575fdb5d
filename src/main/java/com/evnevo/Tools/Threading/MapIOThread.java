package com.evnevo.Tools.Threading;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * This is a general thread class that customized to hide the thread
 * implementation of Java mainly for the need to handle thread with timeout
 * check. Any senario that need to protect any operation within constant time
 * can make use of this class
 *
 */
public abstract class MapIOThread extends Thread implements Callable<Map>
{

  protected Map input = null;
  protected Map output = null;
  boolean started = false;
  boolean completed = false;
  Throwable t = null;

  /**
   * Constructor.
   *
   */
  public MapIOThread()
  {
  }

  public MapIOThread(Map input)
  {
    this();
    this.input = input;
  }

  /**
   * A stored error takes precedence over any output.
   */
  public Map getOutput() throws Throwable
  {
    if (t != null)
    {
      throw t;
    }
    return output;
  }

  public boolean isCompleted()
  {
    return completed;
  }

  public boolean isStarted()
  {
    return started;
  }

  /**
   * Execute without timeout
   *
   * @return Map
   */
  public Map excute() throws Throwable
  {
    // Runs kickOff on the calling thread; no new thread is started.
    run();
    if (t != null)
      throw t;
    return getOutput();
  }

  /**
   * @param intTimeout timeout in milliseconds
   * @return Map
   * @throws Throwable
   */
  public Map excuteWTimeout(int intTimeout) throws Throwable
  {
    start();
    try
    {
      // Polling every 100 ms lets the wait overrun by up to about 100 ms: with a 1100 ms timeout
      // started at T, the timeout fires at the first check at or after T+1100.
      long intMaxTimeWait = new Date().getTime() + intTimeout;
      do
      {
        if (intMaxTimeWait <= new Date().getTime())
        {
          // The timeout is recorded in t like any other error and rethrown below.
          throw new InterruptedException("Protected Timeout Alert! " + intMaxTimeWait + " <= " + new Date().getTime());
        }
        try
        {
          Thread.sleep(100);
        }
        catch (InterruptedException ie)
        {
          throw ie;
        }
      }
      while (!isCompleted());
    }
    catch (Exception e)
    {
      if (isAlive())
      {
        interrupt();
      }
      t = e;
    }
    catch (Throwable t)
    {
      if (isAlive())
      {
        interrupt();
      }
      this.t = t;
    }
    finally
    {
      // interrupt() only requests a stop; kickOff keeps running after this method throws unless it
      // reacts to the interrupt, as the sleep in main does.
      if (isAlive())
      {
        interrupt();
      }
    }
    if (t != null)
    {
      throw t;
    }
    return getOutput();
  }

  /**
   * kick off the thread, keeping any thrown error for getOutput()
   */
  public void run()
  {
    // Cleared so an error from an earlier run is not reported for this one.
    t = null;
    try
    {
      started = true;
      completed = false;
      output = kickOff(input);
    }
    catch (Throwable t)
    {
      this.t = t;
    }
    started = true;
    // Set even when kickOff threw, which is what ends the polling loop in excuteWTimeout.
    completed = true;
  }

  /**
   * Callable implementation
   *
   * @return Map
   */
  public Map call()
  {
    // Errors are not thrown here; they stay in t for getOutput().
    run();
    return output;
  }

  /**
   * kick off the thread
   *
   * @throws Throwable
   */
  public abstract Map kickOff(Map input) throws Throwable;

  public static void main(String strArg[])
  {
    // kickOff loops forever, so this always ends in the 1100 ms timeout, after which the interrupt
    // makes sleep throw and stops the loop.
    MapIOThread thread = new MapIOThread()
    {
      public Map kickOff(Map input) throws Throwable
      {
        int i = 0;
        while (true)
        {
          System.out.println(i++);
          try
          {
            Thread.sleep(100);
          }
          catch (InterruptedException ie)
          {
            throw ie;
          }
        }
      }

    };
    try
    {
      thread.excuteWTimeout(1100);
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
    }
  }
}
