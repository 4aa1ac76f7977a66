package hr.alnotor.apexeditor.systemcompletions;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB reads this registry to find the bound classes and the root element declaration for this
 * package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The namespace URI is empty, so the root element is the unqualified "types".
     */
    private static final QName _Types_QNAME = new QName("", "types");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: hr.alnotor.apexeditor.systemcompletions
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ParamType }
     * 
     */
    public ParamType createParamType() {
        return new ParamType();
    }

    /**
     * Create an instance of {@link NamespaceType }
     * 
     */
    public NamespaceType createNamespaceType() {
        return new NamespaceType();
    }

    /**
     * Create an instance of {@link TypesType }
     * 
     */
    public TypesType createTypesType() {
        return new TypesType();
    }

    /**
     * Create an instance of {@link TypeType }
     * 
     */
    public TypeType createTypeType() {
        return new TypeType();
    }

    /**
     * Create an instance of {@link VarType }
     * 
     */
    public VarType createVarType() {
        return new VarType();
    }

    /**
     * Create an instance of {@link MethodType }
     * 
     */
    public MethodType createMethodType() {
        return new MethodType();
    }

    /**
     * Create an instance of {@link ConstructorType }
     * 
     */
    public ConstructorType createConstructorType() {
        return new ConstructorType();
    }

    /**
     * Create an instance of {@link VarsType }
     * 
     */
    public VarsType createVarsType() {
        return new VarsType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TypesType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "types")
    public JAXBElement<TypesType> createTypes(TypesType value) {
        // TypesType has no XmlRootElement, so the root must be marshalled through this wrapper,
        // not as a bare TypesType. The null scope makes it a global element.
        return new JAXBElement<TypesType>(_Types_QNAME, TypesType.class, null, value);
    }

}
