/*
 * An immutable value that holds one emoji's drawable resource, its text code, its number code and
 * a sort index. compareTo orders by index alone, so sorting gives index order. The three-argument
 * constructor sets index 0, so all such emojis compare equal to each other.
 */
package net.evsarel.app.emoji;

/**
 * 一个表情：图片资源、文字码（如 "[微笑]"）、编号码（如 "[1]"）和排序用的序号。
 */
public class Emoji implements Comparable<Emoji> {

    private final int resId;
    private final String value;
    private final String valueNo;
    private final int index;

    public Emoji(int resId, String value, String valueNo, int index) {
        this.resId = resId;
        this.value = value;
        this.valueNo = valueNo;
        this.index = index;
    }

    public Emoji(int resId, String value, String valueNo) {
        this(resId, value, valueNo, 0);
    }

    public int getResId() {
        return resId;
    }

    public String getValue() {
        return value;
    }

    public String getValueNo() {
        return valueNo;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int compareTo(Emoji another) {
        return Integer.compare(index, another.index);
    }
}
