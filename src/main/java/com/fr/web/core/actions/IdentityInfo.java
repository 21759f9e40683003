/*
 * Holds a value and a name pair and can compare the name against a given string.
 */
package com.fr.web.core.actions;

public class IdentityInfo {
    private String value;
    private String name;

    public IdentityInfo() {
        this.value = "0";
        this.name = "";
    }

    /**
     * This constructor leaves name null, so setName must be called before nameEquals, or
     * nameEquals will throw.
     */
    public IdentityInfo(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 判断名称是否相等
     *
     * @param n 名称
     * @return 若相等则返回true
     */
    public boolean nameEquals(String n) {
        // Passing null returns false when name is set.
        return this.name.equals(n);
    }
}
