/*
 * Builds outline images for parsed symbols. composeIcon picks a base icon from the symbol's
 * declaration kind and adds a decorator for each modifier named like an Icon constant. It then
 * draws them all, in order, onto one 28x16 image. Loaded icons and finished composites stay in
 * static maps until dispose() frees them. Returned images are therefore shared, and callers must
 * not dispose them.
 */
package hr.alnotor.apexeditor.icon;

import hr.alnotor.apexeditor.Activator;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.ISymbolWithModifier;
import hr.alnotor.apexeditor.parser.ast.ClassDeclaration;
import hr.alnotor.apexeditor.parser.ast.ConstructorDeclaration;
import hr.alnotor.apexeditor.parser.ast.EnumDeclaration;
import hr.alnotor.apexeditor.parser.ast.FieldDeclaration;
import hr.alnotor.apexeditor.parser.ast.InterfaceDeclaration;
import hr.alnotor.apexeditor.parser.ast.MethodDeclaration;
import hr.alnotor.apexeditor.parser.ast.Modifiers;
import hr.alnotor.apexeditor.parser.ast.PropertyDeclaration;
import hr.alnotor.apexeditor.parser.ast.TypeDeclaration;
import hr.alnotor.apexeditor.parser.ast.VariableDeclaration;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class SymbolIconProvider {

    /**
     * Keyed by the icon names of a composite joined in draw order, for example
     * "METHODPUBLICSTATIC".
     */
    private static Map<String, Image> compositeIcons = new HashMap<String, Image>();
    private static Map<Icon, Image> icons = new HashMap<Icon, Image>();

    public static Image composeIcon(ISymbol ste) {
        // Symbol kinds that baseIcon does not recognise get no image at all.
        Icon i = baseIcon(ste);
        if (i == null)
            return null;

        List<Icon> parts = new ArrayList<Icon>();
        
        if (ste instanceof ISymbolWithModifier) {
            for (Modifiers.Modifier m : ((ISymbolWithModifier)ste).getModifiers().getModifiers()) {
                // Modifiers with no matching Icon constant are skipped.
                if (!Icon.hasValueFor(m.toString())) continue;
                Icon decorator = Icon.valueOf(m.toString());
                if (decorator != null)
                    parts.add(decorator);
            }
        }
        // Sorting by enum order makes the key and draw order independent of source order. For
        // example, "static public" and "public static" both become PUBLIC, STATIC.
        Collections.sort(parts);
        // The base icon goes first so it is drawn first and the decorators land on top of it.
        parts.add(0, i);

        String key = keyForIconSet(parts);
        Image composite = compositeIcons.get(key);
        if (composite == null) {
            composite = createIcon(parts);
            compositeIcons.put(key, composite);
        }
        return composite;
    }

    private static Image createIcon(List<Icon> parts) {
        Display display = Activator.getDefault().getWorkbench().getDisplay();
        // Makes a blank 28x16 image only to get its pixel data. The data's first pixel value then
        // becomes the transparent colour, and the image is rebuilt from that data so unpainted
        // areas show the background.
        Image composite = new Image(display, 28, 16);
        ImageData id = composite.getImageData();
        composite.dispose();
        id.transparentPixel = id.getPixel(0, 0);
        composite = new Image(display, id);

        GC gc = new GC(composite);
        for (Icon i : parts) {
            Image icon = getIcon(i);
            // An icon whose resource could not be loaded is left out, and the rest are still
            // drawn.
            if (icon == null)
                continue;
            // Parts are drawn in list order, so a later part covers an earlier one where they
            // overlap.
            gc.drawImage(icon, i.gethOffset(), i.getvOffset());
        }
        gc.dispose();
        return composite;
    }

    private static String keyForIconSet(List<Icon> parts) {
        StringBuffer sb = new StringBuffer();
        for (Icon i : parts) {
            sb.append(i.name());
        }
        return sb.toString();
    }

    private static Icon baseIcon(ISymbol ste) {
        Icon i = null;
        // The checks run in order, and the first type that matches decides the icon.
        if(ste instanceof ConstructorDeclaration) {
            i=Icon.CONSTRUCTOR;
        }
        else if (ste instanceof FieldDeclaration) {
            i = Icon.FIELD;
        }
        else if(ste instanceof MethodDeclaration) {
            i=Icon.METHOD;
        }
        else if(ste instanceof VariableDeclaration) {
            i=Icon.VARIABLE;
        }
        else if(ste instanceof PropertyDeclaration) {
            i=Icon.PROPERTY;
        }
        else if(ste instanceof ClassDeclaration) {
            // A class that is, or descends from, TypeDeclaration.SOBJECT_CLASS gets the OBJECT
            // icon instead of CLASS.
            if (ClassDeclaration.isSameOrAncestorOf(TypeDeclaration.SOBJECT_CLASS, ste.getTypeDeclaration())) {
                i=Icon.OBJECT;
            }
            else
                i=Icon.CLASS;
        }
        else if(ste instanceof EnumDeclaration) {
            i=Icon.ENUM;
        }
        else if(ste instanceof InterfaceDeclaration) {
            i=Icon.INTERFACE;
        }
        return i;
    }

    /**
     * Disposes the per-Icon images loaded by getIcon and the composites built from them, and
     * empties both caches.
     */
    public static void dispose() {
        for (Image img : icons.values()) {
            img.dispose();
        }
        icons.clear();
        for (Image img : compositeIcons.values()) {
            img.dispose();
        }
        compositeIcons.clear();
    }

    /**
     * Loads an image lazily. If the resource URL is null, nothing is cached and null is returned,
     * so the load is tried again on the next call.
     */
    private static Image getIcon(Icon i) {
        Image iconData = icons.get(i);
        if (iconData == null) {
            URL url = i.getResourceURL();
            if (url != null) {
                iconData = ImageDescriptor.createFromURL(url)
                        .createImage();
                icons.put(i, iconData);
            }
        }
        return iconData;
    }

}
