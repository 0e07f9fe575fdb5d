/*
 * Starts a list of threads together and waits for them by polling every 100 ms. It can stop
 * waiting at a deadline and then interrupt every thread still alive. Each excute method starts its
 * threads, loops on isAlive() with a sleep, and on any throwable interrupts live threads before
 * rethrowing. The pipe variants limit how many run at once: A reuses a fixed set of slots, B hands
 * sublists to wrapper threads that run them one after another, and C uses a fixed thread pool.
 */
package com.evnevo.Tools.Threading;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ParallelThreadChecker extends Vector<Thread>
{

  /**
   * Set only by the full start(); the ranged start(int, int) leaves it unchanged.
   */
  protected boolean isCallStart = false;
  private boolean isDetailOnTimeout = true;

  public ParallelThreadChecker()
  {
  }

  /**
   * Skips live threads, but a thread that has already finished is not alive either, and
   * Thread.start() throws IllegalThreadStateException when called on it again.
   */
  public synchronized void start()
  {
    Iterator<Thread> i = iterator();
    while (i.hasNext())
    {
      Thread thread = i.next();
      if (!thread.isAlive())
      {
        thread.start();
      }
    }
    this.isCallStart = true;
  }

  protected synchronized void start(int intStart, int intEnd)
  {
    // intEnd is exclusive and is capped at size(), so an oversized range starts only the existing
    // tail.
    for (int i = intStart; i < intEnd && i < size(); i++)
    {
      Thread thread = elementAt(i);
      if (!thread.isAlive())
      {
        thread.start();
      }
    }
  }

  public synchronized void interrupt()
  {
    Iterator<Thread> i = iterator();
    while (i.hasNext())
    {
      Thread thread = i.next();
      if (thread.isAlive())
      {
        thread.interrupt();
      }
    }
  }

  /**
   * Returns false for an empty list, which ends the wait loops at once.
   */
  public synchronized boolean isAlive()
  {
    Iterator<Thread> i = iterator();
    while (i.hasNext())
    {
      Thread thread = i.next();
      if (thread.isAlive())
      {
        return true;
      }
    }
    return false;
  }

  public synchronized boolean isStarted()
  {
    return isCallStart;
  }

  public boolean getShowDetailOnTimeout()
  {
    return isDetailOnTimeout;
  }

  public void setShowDetailOnTimeout(boolean isDetailOnTimeout)
  {
    this.isDetailOnTimeout = isDetailOnTimeout;
  }

  /**
   * Calls each run() on the caller's own thread in list order, so an exception from one thread's
   * run() skips the rest.
   */
  public void run() throws Throwable
  {
    Iterator<Thread> i = iterator();
    while (i.hasNext())
    {
      Thread thread = i.next();
      thread.run();
    }
  }

  public void excute() throws Throwable
  {
    // The failure is held in t so the catch and finally blocks can interrupt workers before it is
    // rethrown.
    Throwable t = null;
    start();
    try
    {
      do
      {
        try
        {
          Thread.sleep(100);
        }
        catch (InterruptedException ie)
        {
          // Rethrown so the outer catch interrupts the workers that were still being waited on.
          throw ie;
        }
      }
      while (isAlive());
    }
    catch (Exception ex)
    {
      if (isAlive())
      {
        interrupt();
      }
      t = ex;
    }
    catch (Throwable ex)
    {
      if (isAlive())
      {
        interrupt();
      }
      t = ex;
    }
    finally
    {
      if (isAlive())
      {
        interrupt();
      }
    }
    if (t != null)
    {
      throw t;
    }
  }

  /**
   * @param intTimeout timeout in milliseconds
   * @throws Throwable
   */
  public void excuteWTimeout(int intTimeout) throws Throwable
  {
    Throwable t = null;
    start();
    try
    {
      // The deadline is an absolute time in milliseconds and is checked before each 100 ms sleep.
      // With a timeout of 500 started at T, the check that first sees T+500 or later throws, so a
      // wait can run up to about 100 ms past the timeout. A timeout of 0 throws before the first
      // sleep.
      long intMaxTimeWait = new Date().getTime() + intTimeout;
      do
      {
        if (intMaxTimeWait <= new Date().getTime())
        {
          throw generateTimeout(intTimeout, intMaxTimeWait,
              new Date().getTime());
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
      while (isAlive());
    }
    catch (Exception ex)
    {
      if (isAlive())
      {
        interrupt();
      }
      t = ex;
    }
    catch (Throwable ex)
    {
      if (isAlive())
      {
        interrupt();
      }
      t = ex;
    }
    finally
    {
      if (isAlive())
      {
        interrupt();
      }
    }
    if (t != null)
    {
      throw t;
    }
  }

  /**
   * Runs the sublist-per-pipe strategy, excutePipeBWTimeout.
   */
  public void excutePipeWTimeout(int intPipes, int intTimeout)
      throws Throwable
  {
    excutePipeBWTimeout(intPipes, intTimeout);
  }

  /**
   * Runs at most intPipes threads at once, starting the next thread
   * whenever a pipe's current thread has finished.
   */
  public void excutePipeAWTimeout(int intPipes, int intTimeout)
      throws Throwable
  {
    Throwable t = null;
    int intPipeIndex = 0;
    int intIndex = 0;
    Thread thread = null;
    Thread thread2 = null;
    // Slot p holds the list index of the thread last started in pipe p.
    int intThreadList[] = new int[intPipes];
    // Fills the pipes with the first min(intPipes, size()) threads. After this loop, intIndex is
    // the next thread still to be started.
    for (; intPipeIndex < intPipes && intIndex < size(); intIndex++, intPipeIndex++)
    {
      thread = elementAt(intIndex);
      if (!thread.isAlive())
      {
        thread.start();
      }
      intThreadList[intPipeIndex] = intIndex;
    }
    try
    {
      long intMaxTimeWait = new Date().getTime() + intTimeout;
      do
      {
        if (intMaxTimeWait <= new Date().getTime())
        {
          throw generateTimeout(intTimeout, intMaxTimeWait,
              new Date().getTime());
        }
        try
        {
          Thread.sleep(100);
        }
        catch (InterruptedException ie)
        {
          throw ie;
        }

        // Leaves the loop only once every thread has been started and none is alive.
        if (!isAlive() && intIndex == size())
        {
          break;
        }
        // Example: with 2 pipes and 5 threads, threads 0 and 1 start first. When thread 1 ends,
        // slot 1 takes thread 2 and intIndex becomes 3.
        for (intPipeIndex = 0; intPipeIndex < intPipes && intIndex < size();
            intPipeIndex++)
        {
          thread = elementAt(intThreadList[intPipeIndex]);
          if (!thread.isAlive())
          {
            thread2 = elementAt(intIndex);
            thread2.start();
            intThreadList[intPipeIndex] = intIndex;
            intIndex++;
          }
        }
      }
      while (true);
    }
    catch (Exception ex)
    {
      if (isAlive())
      {
        interrupt();
      }
      t = ex;
    }
    catch (Throwable ex)
    {
      if (isAlive())
      {
        interrupt();
      }
      t = ex;
    }
    finally
    {
      if (isAlive())
      {
        interrupt();
      }
    }
    if (t != null)
    {
      throw t;
    }
  }

  public void excutePipeBWTimeout(int intPipes, int intTimeout)
      throws Throwable
  {
    // Entries that TaskUtil.distributeTask leaves null are skipped, so fewer than intPipes
    // wrappers may run.
    Vector<Thread>[] inputTask = TaskUtil.distributeTask(this, intPipes);
    ParallelThreadChecker taskList = new ParallelThreadChecker();
    for (int i = 0; i < intPipes; i++)
    {
      // Each sublist is itself a ParallelThreadChecker, so its run() executes the sublist's
      // threads one at a time on the wrapper thread.
      final ParallelThreadChecker taskSubList = new ParallelThreadChecker();
      if (inputTask[i] != null)
      {
        taskSubList.addAll(inputTask[i]);
        Map input = new HashMap();
        input.put("threadlist", taskSubList);
        MapIOThread taskHandler = new MapIOThread(input)
        {
          public Map kickOff(Map input) throws Throwable
          {
            ParallelThreadChecker taskSubList =
                (ParallelThreadChecker) input.get("threadlist");
            taskSubList.run();
            return input;
          }
        };
        taskList.add(taskHandler);
      }
    }
    // The timeout and any interrupt apply to the wrapper threads. The timeout message therefore
    // lists the wrappers, not the original threads.
    taskList.excuteWTimeout(intTimeout);
  }

  public void excutePipeCWTimeout(int intPipes, int intTimeout)
      throws Throwable
  {
    Vector<Future> vtTaskResult = new Vector<Future>();
    // Executors.newFixedThreadPool rejects intPipes of zero or less with IllegalArgumentException.
    ExecutorService eservice = Executors.newFixedThreadPool(intPipes);
    for (final Thread th : this)
    {
      Callable c;
      // A thread that is also a Callable is submitted through call(), not run().
      if (th instanceof Callable)
      {
        c = (Callable) th;
      }
      else
      {
        c = new Callable()
        {
          public Object call()
          {
            th.run();
            return null;
          }
        };
      }
      vtTaskResult.add(eservice.submit(c));
    }

    eservice.shutdown();
    // The timeout counts from after every task was submitted. When it is exceeded, shutdownNow()
    // interrupts the running tasks.
    if (!eservice.awaitTermination(intTimeout, TimeUnit.MILLISECONDS))
    {
      eservice.shutdownNow();
      throw new InterruptedException("Protected Timeout Alert! Timeout: " +
          intTimeout + "ms");
    }
    // a task that threw fails the whole run, with its own error
    for (Future ftResult : vtTaskResult)
    {
      try
      {
        // Futures are checked in submission order, so the earliest-listed failed task decides
        // which error is thrown.
        ftResult.get();
      }
      catch (ExecutionException ex)
      {
        throw ex.getCause();
      }
    }
  }

  /**
   * Builds the timeout exception. When detail is on, the message adds one "Running" or "Stopped"
   * line per thread, followed by a tab and the thread's name.
   */
  private InterruptedException generateTimeout(long intTimeout,
      long intMaxTimeWait,
      long intCurrentTime)
  {
    InterruptedException e;
    if (!isDetailOnTimeout)
    {
      e = new InterruptedException("Protected Timeout Alert! Timeout: " +
          intTimeout + "ms");
    }
    else
    {
      StringBuffer strBuffer = new StringBuffer();
      boolean bnIsStillAlive;
      Thread thread;
      Iterator<Thread> i;
      strBuffer.append("Thread List:\n");
      i = iterator();
      while (i.hasNext())
      {
        thread = i.next();
        bnIsStillAlive = thread.isAlive();
        strBuffer.append((bnIsStillAlive ? "Running" : "Stopped") + "\t" +
            thread.getName() + "\n");
      }
      e = new InterruptedException("Protected Timeout Alert! Timeout: " +
          intTimeout + "ms\n" +
          strBuffer.toString());
    }
    return e;
  }
}
