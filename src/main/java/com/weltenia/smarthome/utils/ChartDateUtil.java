package com.weltenia.smarthome.utils;

import android.content.Context;

import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.DataElcEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 实现根据16进制解析数据成对应格式，用于显示
 */

public class ChartDateUtil {

    /**
     * @param programData 一周的时段和温度编程数据
     * @return 当前页面主界面的折线图可用的数据
     */
    public static List<DataElcEntity> getHostDate(String programData) {
        // Weekly program layout: time segments for day 1 start at index 4, each day taking 48
        // characters, and temperatures for day 1 start at 340. Week day 0 uses the last block (292
        // and 628), so programData must hold at least 676 characters or substring throws.
        List<DataElcEntity> list = null;
        String time, temp;
        switch (DateUtil.getWeek()) {
            case 0:
                time = programData.substring(292, 340);
                temp = programData.substring(628, 676);
                list = serachTemp(time, temp);
                break;
            case 1:
                time = programData.substring(4, 52);
                temp = programData.substring(340, 388);
                list = serachTemp(time, temp);
                break;
            case 2:
                time = programData.substring(52, 100);
                temp = programData.substring(388, 436);
                list = serachTemp(time, temp);
                break;
            case 3:
                time = programData.substring(100, 148);
                temp = programData.substring(436, 484);
                list = serachTemp(time, temp);
                break;
            case 4:
                time = programData.substring(148, 196);
                temp = programData.substring(484, 532);
                list = serachTemp(time, temp);
                break;
            case 5:
                time = programData.substring(196, 244);
                temp = programData.substring(532, 580);
                list = serachTemp(time, temp);
                break;
            case 6:
                time = programData.substring(244, 292);
                temp = programData.substring(580, 628);
                list = serachTemp(time, temp);
                break;

        }
        // Null when DateUtil.getWeek returns a value outside 0 to 6.
        return list;

    }

    /**
     * @param programData 一周的时段和温度编程数据
     * @return 返回当前时间到之后第一次的温度设定时间
     */
    public static String getNextHostDate(String programData) {
        String time = null, temp = null;
        String next = null;
        switch (DateUtil.getWeek()) {
            case 0:
                time = programData.substring(292, 340);
                temp = programData.substring(628, 676);
                next = serachNextTemp(time, temp);
                break;
            case 1:
                time = programData.substring(4, 52);
                temp = programData.substring(340, 388);
                next = serachNextTemp(time, temp);
                break;
            case 2:
                time = programData.substring(52, 100);
                temp = programData.substring(388, 436);
                next = serachNextTemp(time, temp);
                break;
            case 3:
                time = programData.substring(100, 148);
                temp = programData.substring(436, 484);
                next = serachNextTemp(time, temp);
                break;
            case 4:
                time = programData.substring(148, 196);
                temp = programData.substring(484, 532);
                next = serachNextTemp(time, temp);
                break;
            case 5:
                time = programData.substring(196, 244);
                temp = programData.substring(532, 580);
                next = serachNextTemp(time, temp);
                break;
            case 6:
                time = programData.substring(244, 292);
                temp = programData.substring(580, 628);
                next = serachNextTemp(time, temp);
                break;
        }
        return next;
    }

    /**
     * @param programData 一周的时段和温度编程数据
     * @return 返回当前时间之前的最后一个时段温度设定
     */
    public static float getLastHostDate(String programData) {
        String time = null, temp = null;
        float last = 0;
        switch (DateUtil.getWeek()) {
            case 0:
                time = programData.substring(292, 340);
                temp = programData.substring(628, 676);
                last = serachLastTemp(time, temp);
                break;
            case 1:
                time = programData.substring(4, 52);
                temp = programData.substring(340, 388);
                last = serachLastTemp(time, temp);
                break;
            case 2:
                time = programData.substring(52, 100);
                temp = programData.substring(388, 436);
                last = serachLastTemp(time, temp);
                break;
            case 3:
                time = programData.substring(100, 148);
                temp = programData.substring(436, 484);
                last = serachLastTemp(time, temp);
                break;
            case 4:
                time = programData.substring(148, 196);
                temp = programData.substring(484, 532);
                last = serachLastTemp(time, temp);
                break;
            case 5:
                time = programData.substring(196, 244);
                temp = programData.substring(532, 580);
                last = serachLastTemp(time, temp);
                break;
            case 6:
                time = programData.substring(244, 292);
                temp = programData.substring(580, 628);
                last = serachLastTemp(time, temp);
                break;
        }
        return last;
    }

    /**
     * @param timeData 当天的时段数据
     * @param tempData 当天的温度数据
     * @return 时间和温度列表
     */
    private static List<DataElcEntity> serachTemp(String timeData, String tempData) {
        List<DataElcEntity> entityList = new ArrayList<DataElcEntity>();
        // Each time character that equals "0" marks a set point; its index also selects the two
        // character temperature at the same offset in tempData.
        int index = timeData.indexOf("0");
        String key = "0";

        while (true) {
            index = timeData.indexOf(key, index);
            if (index == -1) {
                break;
            }
            DataElcEntity dataEntity = new DataElcEntity();
            //截取角标为temp的索引位置
            String tempHex = tempData.substring(index, index + 2);
            //解析截取的角标定位为温度
            float temp = TmpUtils.DataToTpt(tempHex);
            Log4j.i(">>>>>>>>>>>>>>>>>>>角标" + index);
            // Moves the search one past the match, since key is one character, so the next indexOf
            // cannot find the same "0" again.
            index = key.length() + index + 1;
            Log4j.i(">>>>>>>>>>>>>>>>>>>温度十六进" + tempHex);

            Log4j.i(">>>>>>>>>>>>>>>>>>>温度" + temp);
            //将角标定位为时间
            dataEntity.setTime(index / 2 - 1);
            dataEntity.setTemp(temp);
            entityList.add(dataEntity);

        }
        return entityList;
    }

    /**
     * @param timeData 当天的时段数据
     * @param tempData 当天的温度数据
     * @return 返回当前时间到之后的第一个温度设定时间
     */
    private static String serachNextTemp(String timeData, String tempData) {
        Date d = new Date();
        int hour = d.getHours();
        int time;
        int index = timeData.indexOf("0");
        String key = "0";
        String minutes = "00";
        String nextime = " - ";

        while (true) {
            index = timeData.indexOf(key, index);
            if (index == -1) {
                break;
            }
            //截取角标为temp的索引位置
            String tempHex = tempData.substring(index, index + 2);
            Log4j.i(">>>>>>>>>>>>>>>>>>>角标" + index);
            // Two characters per hour, so index 6 gives hour 3; set points at or before the
            // current hour are skipped.
            time = (index) / 2;
            if (time <= hour) {
                index = key.length() + index + 1;
                Log4j.i(">>>>>>>>>>>>>>>>>>>温度十六进" + tempHex);
                continue;
            }
            // The character at the match is always "0" here, so this switch picks "15" in
            // practice.
            switch (Integer.parseInt(timeData.substring(index, index + 1))) {
                case 0:
                    minutes = "15";
                    break;
                case 1:
                    minutes = "30";
                    break;
                case 2:
                    minutes = "45";
                    break;
                default:
                    minutes = "00";
                    break;
            }
            float temp = TmpUtils.DataToTpt(tempHex);

            // Result format is "hour:minutes-temperature", or " - " when no later set point exists
            // today.
            nextime = time + ":" + minutes + "-" + temp;

            break;
        }
        return nextime;
    }

    /**
     * @param timeData 当天的时段数据
     * @param tempData 当天的温度数据
     * @return 返回当前时间之前的最后一个温度设定
     */
    private static float serachLastTemp(String timeData, String tempData) {
        Calendar ca = Calendar.getInstance(); //得到当前Calendar对象
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        int index = timeData.indexOf("0");
        String key = "0";
        int time;
        float temp = 0F;
        String tempHex;
        while (true) {
            index = timeData.indexOf(key, index);
            if (index == -1) {
                break;
            }
            //截取角标为temp的索引位置
            tempHex = tempData.substring(index, index + 2);
            Log4j.i(">>>>>>>>>>>>>>>>>>>角标" + index);
            // Uses hour index + 1, so a set point at index 6 counts once the current hour reaches
            // 4; the last qualifying temperature wins and 0 is returned if none qualifies.
            time = (index) / 2 + 1;
            if (time <= hour) {
                temp = TmpUtils.DataToTpt(tempHex);
                index = key.length() + index + 1;
                Log4j.i(">>>>>>>>>>>>>>>>>>>温度十六进" + tempHex);

                continue;
            }
            break;
        }

        return temp;
    }


    /**
     * @param prooggramData 默认时段数据
     * @return 当天各时段的时间和温度
     */

    public static List<DataElcEntity> getDate(Context context, String prooggramData) {
        List<DataElcEntity> pieList = null;
        // Data of four characters or fewer is treated as absent and returns null.
        if (prooggramData.length() <= 4) {
            return pieList;
        }
        String time, temp;
        switch (DateUtil.getWeek()) {
            case 0:
                // Default program layout: 12 characters (six two-character slots) per day, time
                // from index 4 and temperatures from 88; week day 0 uses the last block, so at
                // least 172 characters are needed.
                time = prooggramData.substring(76, 88);
                temp = prooggramData.substring(160, 172);
                pieList = serachTemp2(context, time, temp);
                break;
            case 1:
                time = prooggramData.substring(4, 16);
                temp = prooggramData.substring(88, 100);
                pieList = serachTemp2(context, time, temp);
                break;
            case 2:
                time = prooggramData.substring(16, 28);
                temp = prooggramData.substring(100, 112);
                pieList = serachTemp2(context, time, temp);
                break;
            case 3:
                time = prooggramData.substring(28, 40);
                temp = prooggramData.substring(112, 124);
                pieList = serachTemp2(context, time, temp);
                break;
            case 4:
                time = prooggramData.substring(40, 52);
                temp = prooggramData.substring(124, 136);
                pieList = serachTemp2(context, time, temp);
                break;
            case 5:
                time = prooggramData.substring(52, 64);
                temp = prooggramData.substring(136, 148);
                pieList = serachTemp2(context, time, temp);
                break;
            case 6:
                time = prooggramData.substring(64, 76);
                temp = prooggramData.substring(148, 160);
                pieList = serachTemp2(context, time, temp);
                break;
        }
        return pieList;
    }

    public static String getNextDate(Context context, String prooggramData) {
        String time = null, temp = null;
        String next = null;
        switch (DateUtil.getWeek()) {
            // No length check here, unlike getDate; short data makes substring throw.
            case 0:
                time = prooggramData.substring(76, 88);
                temp = prooggramData.substring(160, 172);
                next = NextTemp2(context, time, temp);
                break;
            case 1:
                time = prooggramData.substring(4, 16);
                temp = prooggramData.substring(88, 100);
                next = NextTemp2(context, time, temp);
                break;
            case 2:
                time = prooggramData.substring(16, 28);
                temp = prooggramData.substring(100, 112);
                next = NextTemp2(context, time, temp);
                break;
            case 3:
                time = prooggramData.substring(28, 40);
                temp = prooggramData.substring(112, 124);
                next = NextTemp2(context, time, temp);
                break;
            case 4:
                time = prooggramData.substring(40, 52);
                temp = prooggramData.substring(124, 136);
                next = NextTemp2(context, time, temp);
                break;
            case 5:
                time = prooggramData.substring(52, 64);
                temp = prooggramData.substring(136, 148);
                next = NextTemp2(context, time, temp);
                break;
            case 6:
                time = prooggramData.substring(64, 76);
                temp = prooggramData.substring(148, 160);
                next = NextTemp2(context, time, temp);
                break;
        }
        return next;

    }


    public static float getLastDate(Context context, String prooggramData) {
        String time = null, temp = null;
        float last = 0;
        switch (DateUtil.getWeek()) {

            case 0:
                time = prooggramData.substring(76, 88);
                temp = prooggramData.substring(160, 172);
                last = LastTemp2(context, time, temp);
                break;
            case 1:
                time = prooggramData.substring(4, 16);
                temp = prooggramData.substring(88, 100);
                last = LastTemp2(context, time, temp);
                break;
            case 2:
                time = prooggramData.substring(16, 28);
                temp = prooggramData.substring(100, 112);
                last = LastTemp2(context, time, temp);
                break;
            case 3:
                time = prooggramData.substring(28, 40);
                temp = prooggramData.substring(112, 124);
                last = LastTemp2(context, time, temp);
                break;
            case 4:
                time = prooggramData.substring(40, 52);
                temp = prooggramData.substring(124, 136);
                last = LastTemp2(context, time, temp);
                break;
            case 5:
                time = prooggramData.substring(52, 64);
                temp = prooggramData.substring(136, 148);
                last = LastTemp2(context, time, temp);
                break;
            case 6:
                time = prooggramData.substring(64, 76);
                temp = prooggramData.substring(148, 160);
                last = LastTemp2(context, time, temp);
                break;
        }
        return last;
    }


    private static List<DataElcEntity> serachTemp2(Context context, String timeData, String tempData) {
        List<DataElcEntity> entityList = new ArrayList<DataElcEntity>();
        float time;
        String timeHex, tempHex, hourText;
        String[] array;
        // Slots are two hex characters; slot value is an index into the R.array.times resource,
        // which must parse as an integer hour.
        for (int index = 0; index < timeData.length(); index += 2) {
            DataElcEntity dataEntity = new DataElcEntity();
            timeHex = timeData.substring(index, index + 2); //取角标定位为时间
            tempHex = tempData.substring(index, index + 2);  //根据角标取温度
            // 未设置的时段 (FF) 仍以空条目加入列表
            if (!timeHex.equals("FF")) {
                time = HexHelper.HexConverDec(timeHex);

                array = context.getResources().getStringArray(R.array.times);
                // An unmapped slot value outside the times array throws
                // ArrayIndexOutOfBoundsException.
                hourText = array[(int) time];
                dataEntity.setTime(Integer.parseInt(hourText)); //将角标定位为时间

                float temp = TmpUtils.DataToTpt(tempHex);
                dataEntity.setTemp(temp);
            }
            entityList.add(dataEntity);
        }
        return entityList;
    }

    private static String NextTemp2(Context context, String timeData, String tempData) {
        Date d = new Date();
        int hour = d.getHours();
        float time;
        String timeHex, tempHex, hourText, nextime = " - ";
        String[] array;
        for (int index = 0; index < timeData.length(); index += 2) {
            timeHex = timeData.substring(index, index + 2);
            tempHex = tempData.substring(index, index + 2);
            // Unset slots are skipped when searching for the next set point.
            if (timeHex.equals("FF"))
                continue;
            time = HexHelper.HexConverDec(timeHex);

            array = context.getResources().getStringArray(R.array.times);
            hourText = array[(int) time];

            int slotHour = Integer.parseInt(hourText);
            // Only hours strictly after the current hour count; the first later slot in order is
            // returned as "hour-temperature".
            if (slotHour <= hour)
                continue;
            float temp = TmpUtils.DataToTpt(tempHex);
            nextime = slotHour + "-" + temp;
            break;
        }
        return nextime;
    }

    private static float LastTemp2(Context context, String timeData, String tempData) {
        Calendar ca = Calendar.getInstance(); //得到当前Calendar对象
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        int slotHour;
        float time;
        String timeHex, tempHex, hourText;
        float temp = 0f;
        String[] array;
        for (int index = 0; index < timeData.length(); index += 2) {
            timeHex = timeData.substring(index, index + 2);
            tempHex = tempData.substring(index, index + 2);
            // Unset slots are skipped, as in NextTemp2.
            if (timeHex.equals("FF"))
                continue;
            time = HexHelper.HexConverDec(timeHex);
            array = context.getResources().getStringArray(R.array.times);
            hourText = array[(int) time];
            slotHour = Integer.parseInt(hourText);
            // Slots are assumed to be in ascending hour order; the loop stops at the first later
            // hour and keeps the previous temperature.
            if (slotHour > hour)
                break;
            temp = TmpUtils.DataToTpt(tempHex);
            Log4j.i(">>>>>>>>>>>>>>>>>>>角标" + index);
        }
        return temp;
    }
}
