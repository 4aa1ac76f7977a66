/*
 * Enumerates the outline icons, each tied to an image file under /icons/ and a drawing offset.
 * Plain icons draw at (0,0), while the four visibility icons draw at (12,8), the lower right of a
 * 28x16 composite. hasValueFor lets callers test a name before calling valueOf.
 */
package hr.alnotor.apexeditor.icon;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public enum Icon {
    CLASS("class.gif"),
    OBJECT("object.png"),
    INTERFACE("interface.gif"),
    ENUM("enum.gif"),
    CONSTRUCTOR("constructor.gif"),
    METHOD("method.gif"),
    FIELD("field.gif"),
    PROPERTY("property.gif"),
    VARIABLE("variable.gif"),
    PUBLIC("public.gif",12,8),
    PRIVATE("private.gif",12,8),
    PROTECTED("protected.gif",12,8),
    GLOBAL("global.gif",12,8),
    ABSTRACT("abstract.gif"),
    STATIC("static.gif")
    ;
    /**
     * Built on the first hasValueFor call and then reused for every later call.
     */
    private static Set<String> stringValues=null;
    
    private String img;
    private int hOffset = 0;
    private int vOffset = 0;

    Icon(String img) {
        this.img = img;
    }
    Icon(String img, int hOffset, int vOffset) {
        this.img = img;
        this.hOffset = hOffset;
        this.vOffset = vOffset;
    }
    /**
     * Returns null when the class loader finds no resource at that path.
     */
    public URL getResourceURL() {
        return getClass().getClassLoader().getResource("/icons/" + img);
    }
    public int gethOffset() {
    
        return hOffset;
    }
    public int getvOffset() {
    
        return vOffset;
    }
    /**
     * valueOf throws IllegalArgumentException for an unknown name, so callers check here first.
     */
    public static boolean hasValueFor(String value)
    {
        if(stringValues==null)
        {
            stringValues = new HashSet<String>();
            for(Icon icon : Icon.values())
            {
                stringValues.add(icon.name());
            }
        }
        return stringValues.contains(value);
    }
}
