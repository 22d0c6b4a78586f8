/*
 * Describes a custom repeat cycle as a count, a unit code and a target string; toString turns it
 * into a Chinese label such as 每2周（ 周一 周三）. Only the weekly unit reads the target, while the other
 * units print just the count and the unit.
 */
package com.drasatro.duck.data.model;

public class Cycle {

    private int cycleCount;
    //是自定义什么周期 1: 日、2: 周、3: 月、4: 年
    private int type;
    //自定义周期设置的范围值（周期为周时，1~7 对应周一至周日）
    private String target;

    public int getCycleCount() {
        return cycleCount;
    }

    public void setCycleCount(int cycleCount) {
        this.cycleCount = cycleCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("每").append(cycleCount);
        // A type outside 1 to 4 matches no case, which leaves just 每 and the count, for example
        // 每3.
        switch (type) {
            case 1:
                builder.append("天");
                break;
            case 2:
                builder.append("周").append("（");
                // Each weekday digit is tested with contains, so order and separators in target do
                // not matter: "3,1" gives （ 周一 周三）, with days always listed from Monday. target
                // must be non-null here, or contains throws.
                if (target.contains("1")) {
                    builder.append(" 周一");
                }
                if (target.contains("2")) {
                    builder.append(" 周二");
                }
                if (target.contains("3")) {
                    builder.append(" 周三");
                }
                if (target.contains("4")) {
                    builder.append(" 周四");
                }
                if (target.contains("5")) {
                    builder.append(" 周五");
                }
                if (target.contains("6")) {
                    builder.append(" 周六");
                }
                if (target.contains("7")) {
                    builder.append(" 周日");
                }
                builder.append("）");
                break;
            case 3:
                builder.append("月");
                break;
            case 4:
                builder.append("年");
                break;
        }
        return builder.toString();

    }
}
