package hr.alnotor.apexeditor.systemcompletions;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the content of the root "types" element: a list of namespaces, each holding its own
 * types.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "typesType", propOrder = {
    "namespace"
})
public class TypesType {

    @XmlElement(required = true)
    protected List<NamespaceType> namespace;

    /**
     * Gets the value of the namespace property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the namespace property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNamespace().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NamespaceType }
     * 
     * 
     */
    public List<NamespaceType> getNamespace() {
        // This never returns null. With no namespaces, an empty list is created and kept, so
        // additions through it are stored.
        if (namespace == null) {
            namespace = new ArrayList<NamespaceType>();
        }
        return this.namespace;
    }

}
