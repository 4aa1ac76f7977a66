package hr.alnotor.apexeditor.systemcompletions;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds the variable entries of one type under a single vars element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "varsType", propOrder = {
    "var"
})
public class VarsType {

    @XmlElement(required = true)
    protected List<VarType> var;

    /**
     * Gets the value of the var property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the var property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getVar().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link VarType }
     * 
     * 
     */
    public List<VarType> getVar() {
        // An empty list is created and kept when no var element was present, so callers can
        // iterate without a null check.
        if (var == null) {
            var = new ArrayList<VarType>();
        }
        return this.var;
    }

}
