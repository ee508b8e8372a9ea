package com.weltenia.smarthome.entity;

import java.util.List;

/**
 * The "data" object of user/total/month: one item per month.
 */
public class HistoryRecord {

    /**
     * Months as the server lists them; no sorting or filling of missing months happens here.
     */
    private List<RecordItem> dataList;

    public List<RecordItem> getDataList() {
        return dataList;
    }

    /**
     * One month: hours switched on, energy in kWh and the charge for it, kept as the server's text.
     */
    public static class RecordItem {

        private String month;
        /**
         * Values stay as text; parse them before summing or comparing.
         */
        private String countTime;
        private String countEnergy;
        private String sumCharge;

        public String getMonth() {
            return month;
        }

        public String getCountTime() {
            return countTime;
        }

        public String getCountEnergy() {
            return countEnergy;
        }

        public String getSumCharge() {
            return sumCharge;
        }
    }
}
