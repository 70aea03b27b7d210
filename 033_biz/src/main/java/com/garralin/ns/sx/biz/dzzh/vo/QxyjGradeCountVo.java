/*
 * Holds four per-grade counts, red, orange, yellow and blue, each typed as a plain Object with a
 * getter and setter.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

public class QxyjGradeCountVo {
  /**
   * An Object field accepts any value, so readers must check or cast it; each count stays null
   * until its setter runs.
   */
  private Object redCount;
  private Object orangeCount;
  private Object yellowCount;
  private Object blueCount;

  public Object getRedCount() {
    return redCount;
  }

  public void setRedCount(Object redCount) {
    this.redCount = redCount;
  }

  public Object getOrangeCount() {
    return orangeCount;
  }

  public void setOrangeCount(Object orangeCount) {
    this.orangeCount = orangeCount;
  }

  public Object getYellowCount() {
    return yellowCount;
  }

  public void setYellowCount(Object yellowCount) {
    this.yellowCount = yellowCount;
  }

  public Object getBlueCount() {
    return blueCount;
  }

  public void setBlueCount(Object blueCount) {
    this.blueCount = blueCount;
  }
}
