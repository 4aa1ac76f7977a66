package hr.alnotor.apexeditor.systemcompletions;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the child sequence: all method elements, then constructor elements, then one
 * vars element. The name and type values are attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "typeType", propOrder = {
    "method",
    "constructor",
    "vars"
})
public class TypeType {

    @XmlElement(required = true)
    protected List<MethodType> method;
    @XmlElement(required = true)
    protected List<ConstructorType> constructor;
    // This is a single element, not a list, and it has no lazy default. getVars returns null when
    // the element is absent, so check it before calling getVar.
    @XmlElement(required = true)
    protected VarsType vars;
    @XmlAttribute
    protected String name;
    // This stays null when the attribute is absent. getType hides that by reporting CLASS.
    @XmlAttribute
    protected TypeTypeType type;

    /**
     * Gets the value of the method property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the method property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMethod().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MethodType }
     * 
     * 
     */
    public List<MethodType> getMethod() {
        // The list is created and stored on first access, so a type with no methods yields an
        // empty, modifiable list.
        if (method == null) {
            method = new ArrayList<MethodType>();
        }
        return this.method;
    }

    /**
     * Gets the value of the constructor property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the constructor property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getConstructor().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ConstructorType }
     * 
     * 
     */
    public List<ConstructorType> getConstructor() {
        // Same rule as getMethod: a type with no constructors gets a stored, empty list.
        if (constructor == null) {
            constructor = new ArrayList<ConstructorType>();
        }
        return this.constructor;
    }

    /**
     * Gets the value of the vars property.
     * 
     * @return
     *     possible object is
     *     {@link VarsType }
     *     
     */
    public VarsType getVars() {
        return vars;
    }

    /**
     * Sets the value of the vars property.
     * 
     * @param value
     *     allowed object is
     *     {@link VarsType }
     *     
     */
    public void setVars(VarsType value) {
        this.vars = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link TypeTypeType }
     *     
     */
    public TypeTypeType getType() {
        // A missing type attribute counts as CLASS, so callers never see null here. Because the
        // field itself stays null, setType(null) brings the default back.
        if (type == null) {
            return TypeTypeType.CLASS;
        } else {
            return type;
        }
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link TypeTypeType }
     *     
     */
    public void setType(TypeTypeType value) {
        this.type = value;
    }

}
