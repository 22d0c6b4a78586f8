// Stand-in for CalendarView's Calendar: one day of the calendar grid (year, 1-based month, day), whether it belongs to
// the shown month period and is today, and the day's scheme (the app's markers and amounts).
package com.haibin.calendarview;

import java.io.Serializable;
import java.util.Locale;

public class Calendar implements Serializable {
    private int year;
    private int month;
    private int day;
    private boolean currentMonth;
    private boolean currentDay;
    private Scheme scheme;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    /**
     * Here the scheme is this typed object; in the library, getScheme returns a String and per-day
     * markers are kept as a list of Calendar.Scheme.
     */
    public Scheme getScheme() {
        return scheme;
    }

    public void setScheme(Scheme scheme) {
        this.scheme = scheme;
    }

    /** The day's scheme, created empty first if it has none. */
    public Scheme getIfNullNewScheme() {
        if (scheme == null) {
            scheme = new Scheme();
        }
        return scheme;
    }

    /** Same day: same year, month and day. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Calendar)) return false;
        Calendar c = (Calendar) o;
        return year == c.year && month == c.month && day == c.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    /** yyyyMMdd, e.g. 20211019: the key of the scheme maps. */
    @Override
    public String toString() {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }

    /** A day's markers: flag sets, amounts and heatmap level/colour the month and week views draw. */
    public static class Scheme implements Serializable {
        private int typeFlags;
        private double expense;
        private double income;
        private int heatmapFlags;
        private int expenseFlags;
        private int incomeFlags;
        private int heatmapLevel;
        private int heatmapColor;
        private boolean selected;

        public int getTypeFlags() {
            return typeFlags;
        }

        public void setTypeFlags(int typeFlags) {
            this.typeFlags = typeFlags;
        }

        public double getExpense() {
            return expense;
        }

        public void setExpense(double expense) {
            this.expense = expense;
        }

        public double getIncome() {
            return income;
        }

        public void setIncome(double income) {
            this.income = income;
        }

        public int getHeatmapFlags() {
            return heatmapFlags;
        }

        public void setHeatmapFlags(int heatmapFlags) {
            this.heatmapFlags = heatmapFlags;
        }

        public int getExpenseFlags() {
            return expenseFlags;
        }

        public void setExpenseFlags(int expenseFlags) {
            this.expenseFlags = expenseFlags;
        }

        public int getIncomeFlags() {
            return incomeFlags;
        }

        public void setIncomeFlags(int incomeFlags) {
            this.incomeFlags = incomeFlags;
        }

        public int getHeatmapLevel() {
            return heatmapLevel;
        }

        public void setHeatmapLevel(int heatmapLevel) {
            this.heatmapLevel = heatmapLevel;
        }

        public int getHeatmapColor() {
            return heatmapColor;
        }

        public void setHeatmapColor(int heatmapColor) {
            this.heatmapColor = heatmapColor;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Scheme)) return false;
            Scheme s = (Scheme) o;
            return typeFlags == s.typeFlags && Double.compare(expense, s.expense) == 0
                    && Double.compare(income, s.income) == 0 && heatmapFlags == s.heatmapFlags
                    && expenseFlags == s.expenseFlags && incomeFlags == s.incomeFlags
                    && heatmapLevel == s.heatmapLevel && heatmapColor == s.heatmapColor && selected == s.selected;
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(typeFlags, expense, income, heatmapFlags, expenseFlags, incomeFlags,
                    heatmapLevel, heatmapColor, selected);
        }
    }
}
