/*
 * One plotted sample: an integer value with its time.
 */
package app.graph;

import java.util.Date;

public class DataPoint
{
  public int value;
  public Date time;

  public DataPoint(int value, Date time)
  {
    this.value = value;
    this.time = time;
  }
}
