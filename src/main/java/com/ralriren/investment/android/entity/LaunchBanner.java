/*
 * Describes a timed launch banner: a display window given as start and end strings, a duration,
 * one default image plus four size variants, and a flag for downloading on mobile data. Setting a
 * start or end string also parses it with the yyyy-MM-dd HH:mm:ss pattern into a Calendar kept
 * alongside it. Callers read the raw strings through getStartTime and getEndTime, and the parsed
 * instants through getStartCalendar and getEndCalendar.
 */
package com.ralriren.investment.android.entity;

import android.util.Log;

import com.hack.Hack;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LaunchBanner {
    private String startTime;
    /**
     * Created at construction in the GMT+8 zone. It holds the construction time until setStartTime
     * parses a string successfully.
     */
    private Calendar startCalendar;
    private String endTime;
    private Calendar endCalendar;
    private int durationTime;
    private String image;
    private String image13;//1.3尺寸
    private String image16;//1.6尺寸
    private String image166;//1.66尺寸
    private String image177;//1.77尺寸
    private boolean downloadUnder3g4g;

    public LaunchBanner() {
        // Both calendars start at the moment of construction. If a time string is never set or
        // fails to parse, the calendar still reports that moment rather than null.
        startCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        endCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
        // The formatter comes from AppHelper.getSdf, and this class does not set its time zone. On
        // a ParseException the string is still stored but the calendar keeps its previous value,
        // so getStartTime and getStartCalendar can then disagree. Only ParseException is caught;
        // any other exception propagates to the caller.
        SimpleDateFormat sdf = AppHelper.getSdf("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(startTime);
            startCalendar.setTime(date);
        } catch (ParseException e) {
            Log.d("LauncherActivity", "时间配置错误: " + startTime, e);
        }
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
        // Follows the same parse-and-keep rule as setStartTime. The end string is always stored,
        // but the calendar changes only on a successful parse.
        SimpleDateFormat sdf = AppHelper.getSdf("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(endTime);
            endCalendar.setTime(date);
        } catch (ParseException e) {
            Log.d("LauncherActivity", "时间配置错误: " + endTime, e);
        }
    }

    /**
     * Returns the internal Calendar itself, so a caller that changes it also changes this banner's
     * start. The same applies to getEndCalendar.
     */
    public Calendar getStartCalendar() {
        return startCalendar;
    }

    public Calendar getEndCalendar() {
        return endCalendar;
    }

    /**
     * Stored as given, with no unit applied here.
     */
    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public String getImage13() {
        return image13;
    }

    public void setImage13(String image13) {
        this.image13 = image13;
    }

    public String getImage16() {
        return image16;
    }

    public void setImage16(String image16) {
        this.image16 = image16;
    }

    public String getImage166() {
        return image166;
    }

    public void setImage166(String image166) {
        this.image166 = image166;
    }

    public String getImage177() {
        return image177;
    }

    public void setImage177(String image177) {
        this.image177 = image177;
    }

    public boolean isDownloadUnder3g4g() {
        return downloadUnder3g4g;
    }

    public void setDownloadUnder3g4g(boolean downloadUnder3g4g) {
        this.downloadUnder3g4g = downloadUnder3g4g;
    }

    @Override
    public String toString() {
        return "LaunchBanner{" +
                "startTime='" + startTime + '\'' +
                ", startTimeStamp=" + startCalendar +
                ", endTime='" + endTime + '\'' +
                ", endTimeStamp=" + endCalendar +
                ", durationTime=" + durationTime +
                ", image='" + image + '\'' +
                ", image13='" + image13 + '\'' +
                ", image16='" + image16 + '\'' +
                ", image166='" + image166 + '\'' +
                ", image177='" + image177 + '\'' +
                ", downloadUnder3g4g=" + downloadUnder3g4g +
                '}';
    }

}
