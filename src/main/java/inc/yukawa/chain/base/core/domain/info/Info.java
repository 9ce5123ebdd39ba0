/*
 * Plain holder of three strings (name, reg and a class name), filled either by the full
 * constructor or by the no-argument constructor and setters. It has no equals or hashCode, so
 * equal-looking instances stay distinct in sets.
 */
package inc.yukawa.chain.base.core.domain.info;

public class Info {

    private String name;
    private String reg;
    private String className;

    public Info() {
    }

    public Info(String name, String reg, String className) {
        this.name = name;
        this.reg = reg;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReg() {
        return reg;
    }

    public void setReg(String reg) {
        this.reg = reg;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
