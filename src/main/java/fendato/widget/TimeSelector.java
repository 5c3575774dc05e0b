/*
 * A panel wrapping a TimeSpinner that holds the selected time; getSelectedDate and the hour,
 * minute, second and AM/PM getters read the spinner. setSelectedDate records the date in a
 * Calendar and pushes it to the spinner. An action from the spinner is posted again through this
 * panel's EventMgr with the command "Time". Item listeners are registered on both the event
 * manager and the spinner.
 */
package fendato.widget;

import fendato.widget.util.EventMgr;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JPanel;

/**
 * Time Selector.
 */
public class TimeSelector extends JPanel {
  public TimeSelector() {
    this(new Date());
  }

  public TimeSelector(Date date) {
    cal.setTimeZone(TimeZone.getDefault());

    Container p = new JPanel();

    timesp.setDate(date);

    p.add(timesp);
    add(p, BorderLayout.CENTER);

    timesp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Keeps cal in step with the spinner before this panel's listeners are notified.
        setSelectedDate(timesp.getDate());
        eventMgr.postEvent(new ActionEvent(TimeSelector.this,
                                           ActionEvent.ACTION_PERFORMED, "Time"));
      }
    });

    setSelectedDate(date);
  }

  public void setSelectedDate(Date date) {
    // On null the calendar falls back to the current time.
    cal.setTime(date == null ? new Date() : date);

    if(timesp != null) {
      // Skips the spinner update when it already holds an equal date, which avoids setting it
      // again when the call comes from the spinner's own action.
      if(!timesp.getDate().equals(date)) {
        timesp.setDate(date);
      }
    }
  }


  public Date getSelectedDate() {
    return timesp.getDate();
  }

  public int getYear() {
    int year = 1970;

    return year;
  }

  public int getMonth() {
    return 0;
  }

  public int getDay() {
    return 1;
  }

  public void addActionListener(ActionListener listener) {
    eventMgr.addActionListener(listener);
  }

  public void removeActionListener(ActionListener listener) {
    eventMgr.removeActionListener(listener);
  }

  public int getHour() {
    return timesp.getHour();
  }

  public int getHourOfDay() {
    return timesp.getHourOfDay();
  }

  public int getMinute() {
    return timesp.getMinute();
  }

  public int getSecond() {
    return timesp.getSecond();
  }

  public int getAmPm() {
    return timesp.getAmPm();
  }

  public void addItemListener(ItemListener listener) {
    eventMgr.addItemListener(listener);
    timesp.addItemListener(listener);
  }

  public void removeItemListener(ItemListener listener) {
    eventMgr.removeItemListener(listener);
    timesp.removeItemListener(listener);
  }

  public void itemStateChanged(ItemEvent e) {
    // Pushes the calendar's time back into the spinner.
    timesp.setDate(cal.getTime());
  }

  TimeSpinner timesp = new TimeSpinner();
  Calendar cal = Calendar.getInstance();
  protected EventMgr eventMgr = new EventMgr();
}
