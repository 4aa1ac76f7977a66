/*
 * Three kinds a completion type can be, read from XML by exact constant name; TypeType treats a
 * missing kind as CLASS.
 */
package hr.alnotor.apexeditor.systemcompletions;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "typeTypeType")
@XmlEnum
public enum TypeTypeType {

    CLASS,
    ENUM,
    INTERFACE;

    public String value() {
        return name();
    }

    /**
     * Matching is case-sensitive; an unknown string makes valueOf throw IllegalArgumentException.
     */
    public static TypeTypeType fromValue(String v) {
        return valueOf(v);
    }

}
