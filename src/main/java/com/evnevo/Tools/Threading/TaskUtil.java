/*
 * Splits a task list into a given number of groups, either by dealing the tasks round-robin or by
 * cutting the list into consecutive blocks whose sizes differ by at most one.
 */
package com.evnevo.Tools.Threading;

import java.util.Iterator;
import java.util.Vector;

public class TaskUtil
{
  public TaskUtil()
  {
  }

  static public Vector[] distributeTask(Vector taskList, int intNumProcessers)
  {
    Vector[] result = new Vector[intNumProcessers];
    int index = 0;
    for (Iterator i = taskList.iterator(); i.hasNext(); )
    {
      // A group is created only when it first receives a task, so with fewer tasks than groups the
      // trailing entries stay null; 103 tasks over 4 groups give sizes 26, 26, 26 and 25, with the
      // i-th task in group i % 4.
      if (result[index] == null)
      {
        result[index] = new Vector();
      }
      result[index].add(i.next());
      if (++index >= intNumProcessers)
      {
        index = 0;
      }
    }
    return result;
  }

  static public Vector[] divdeTask(Vector taskList, int intNumProcessers)
  {
    Vector[] result = new Vector[intNumProcessers];
    // 103 tasks over 4 groups give 25 each with 3 left over, so the first three groups take one
    // extra: tasks 1-26, 27-52, 53-78 and 79-103. Every group is created, even an empty one.
    int intTaskPerProc = taskList.size() / intNumProcessers;
    int intTaskLeft = taskList.size() % intNumProcessers;
    int intLastIndex = 0;
    int intNewIndex;
    for (int index = 0; index < intNumProcessers; index++)
    {
      result[index] = new Vector();
      intNewIndex = intLastIndex + intTaskPerProc +
          (index < intTaskLeft ? 1 : 0);

      result[index].addAll(taskList.subList(intLastIndex, intNewIndex));
      intLastIndex = intNewIndex;
    }
    return result;
  }

  public static void main(String[] strTest)
  {
    Vector taskList = new Vector();
    for (int i = 1; i <= 103; i++)
    {
      taskList.add(new Integer(i));
    }
    System.out.println(divdeTask(taskList, 4)[0]);
    System.out.println(divdeTask(taskList, 4)[1]);
    System.out.println(divdeTask(taskList, 4)[2]);
    System.out.println(divdeTask(taskList, 4)[3]);
  }
}
