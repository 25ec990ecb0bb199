/*
 * Formats epoch-millisecond times, either with a pattern supplied by the caller or as a coarse
 * "time ago" label.
 */
package com.pritarix.citizens.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public  class DateUtils {
    public static String transferLongToDate(String dateFormat, Long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    /**
     * The gap is in whole seconds and each bucket uses integer division, so 90,000 s gives 1 day.
     * A future timestamp gives a negative gap and lands in the just-now branch.
     */
    public static String converTime(long timestamp) {
        String timeStr = null;

        long currentSeconds = System.currentTimeMillis() / 1000;

        long timeGap = currentSeconds - (timestamp / 1000);// 与现在时间相差秒数

        if (timeGap > 24 * 60 * 60) {// 1天以上
            timeStr = timeGap / (24 * 60 * 60) + "天前";
        } else if (timeGap > 60 * 60) {// 1小时-24小时
            timeStr = timeGap / (60 * 60) + "小时前";
        } else if (timeGap > 60) {// 1分钟-59分钟
            timeStr = timeGap / 60 + "分钟前";
        } else {// 1秒钟-59秒钟
            timeStr = "刚刚";
        }
        return timeStr;
    }
}
