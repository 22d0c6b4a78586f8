/*
 * Holds one budget in plain serializable fields: its creation and end times, a period description
 * in CBean, per-period amounts in ArBean lists, per-period switch states in OrBean lists, and
 * category groups in GBean, which carry their own ArBean amounts. Nothing here computes or
 * validates. Getters return the stored list itself, so editing a list obtained from a getter edits
 * the budget. Every nested class is Serializable because serializing a Budget also serializes the
 * objects it holds. The List implementations passed to the setters must be serializable too.
 */
package com.drasatro.duck.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * One budget of a book, read from and written back to Book.budgetJson (a JSON list, the last one
 * with an empty et being the running budget). The short names are the JSON keys that BudgetBean
 * and Budget2 read as well, so every key is kept to survive a save through this class.
 */
public class Budget implements Serializable {
    /** 创建时间 (UTC) */
    private String ct;
    /** 结束时间，空表示进行中 */
    private String et;
    /** 周期 */
    private CBean c;
    private String s;
    /** 各周期的金额 */
    private List<ArBean> ar;
    /** 各周期的开关 */
    private List<OrBean> or;
    /**
     * Uses the same OrBean shape as or but is stored and returned as its own list.
     */
    private List<OrBean> sor;
    /** 分类预算组 */
    private List<GBean> g;

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getEt() {
        return et;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public CBean getC() {
        return c;
    }

    public void setC(CBean c) {
        this.c = c;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public List<ArBean> getAr() {
        return ar;
    }

    public void setAr(List<ArBean> ar) {
        this.ar = ar;
    }

    public List<OrBean> getOr() {
        return or;
    }

    public void setOr(List<OrBean> or) {
        this.or = or;
    }

    public List<OrBean> getSor() {
        return sor;
    }

    public void setSor(List<OrBean> sor) {
        this.sor = sor;
    }

    public List<GBean> getG() {
        return g;
    }

    public void setG(List<GBean> g) {
        this.g = g;
    }

    /** 周期 */
    public static class CBean implements Serializable {
        /** 1 按月，2 按年 */
        private int t;
        /**
         * f, sr and ave are Integer, so an unset value stays null and can be told apart from 0.
         * The int t instead falls back to 0.
         */
        private Integer f;
        /** 按年时的开始月份 */
        private Integer sr;
        private String st;
        /**
         * This period end is separate from Budget.et; setting one never changes the other.
         */
        private String et;
        private Integer ave;

        public int getT() {
            return t;
        }

        public void setT(int t) {
            this.t = t;
        }

        public Integer getF() {
            return f;
        }

        public void setF(Integer f) {
            this.f = f;
        }

        public Integer getSr() {
            return sr;
        }

        public void setSr(Integer sr) {
            this.sr = sr;
        }

        public String getSt() {
            return st;
        }

        public void setSt(String st) {
            this.st = st;
        }

        public String getEt() {
            return et;
        }

        public void setEt(String et) {
            this.et = et;
        }

        public Integer getAve() {
            return ave;
        }

        public void setAve(Integer ave) {
            this.ave = ave;
        }
    }

    /**
     * Pairs a period number i with an amount a. The same type backs both Budget.ar and GBean.ar.
     */
    public static class ArBean implements Serializable {
        /** 周期序号 */
        private int i;
        /** 金额 */
        private double a;

        public int getI() {
            return i;
        }

        public void setI(int i) {
            this.i = i;
        }

        public double getA() {
            return a;
        }

        public void setA(double a) {
            this.a = a;
        }
    }

    /**
     * o is a plain int paired with period number i. No set of allowed values is enforced here.
     */
    public static class OrBean implements Serializable {
        /** 周期序号 */
        private int i;
        /** 开关状态 */
        private int o;

        public int getI() {
            return i;
        }

        public void setI(int i) {
            this.i = i;
        }

        public int getO() {
            return o;
        }

        public void setO(int o) {
            this.o = o;
        }
    }

    /** 分类预算组 */
    public static class GBean implements Serializable {
        /**
         * Until set, the String fields l, fl and n are null and the int fields si and di are 0.
         */
        private String l;
        private String fl;
        private int si;
        private String n;
        private int di;
        /**
         * Each group carries its own amount list, independent of the budget-level ar.
         */
        private List<ArBean> ar;

        public String getL() {
            return l;
        }

        public void setL(String l) {
            this.l = l;
        }

        public String getFl() {
            return fl;
        }

        public void setFl(String fl) {
            this.fl = fl;
        }

        public int getSi() {
            return si;
        }

        public void setSi(int si) {
            this.si = si;
        }

        public String getN() {
            return n;
        }

        public void setN(String n) {
            this.n = n;
        }

        public int getDi() {
            return di;
        }

        public void setDi(int di) {
            this.di = di;
        }

        public List<ArBean> getAr() {
            return ar;
        }

        public void setAr(List<ArBean> ar) {
            this.ar = ar;
        }
    }
}
