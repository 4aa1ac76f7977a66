package hr.alnotor.apexeditor.parser.ast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.antlr.runtime.Token;

/**
 * Represents Apex modifiers.
 */
public class Modifiers extends AstNode {
    /**
     * The Apex modifiers.
     */
    public enum Modifier {
        /**
         * Constant names must equal the upper-cased modifier text, because completeAstAfterChild
         * maps children with valueOf.
         */
        PUBLIC, PRIVATE, PROTECTED, GLOBAL, STATIC, WITH_SHARING, WITHOUT_SHARING, FINAL, OVERRIDE, VIRTUAL, ABSTRACT, TRANSIENT, TESTMETHOD, WEBSERVICE
    }

    /**
     * The empty modifiers.
     */
    public static final Modifiers NONE = new Modifiers();

    /**
     * The modifiers for a type field.
     */
    public static final Modifiers SOBJECT_TYPE_MODS = new Modifiers(Modifier.PUBLIC);

    /**
     * The modifiers for a type field.
     */
    public static final Modifiers CLASS_INTERNAL_MODS = new Modifiers(Modifier.PRIVATE);

    /**
     * Default property accessor modifiers.
     */
    public static final Modifiers PROPERTY_DEFAULT_MODS = new Modifiers(Modifier.PUBLIC);

    /**
     * The modifiers for Apex system types/classes.
     */
    public static final Modifiers SYSTEM_TYPE_MODS = new Modifiers(Modifier.GLOBAL);

    /**
     * The modifiers for Apex system static types/classes.
     */
    public static final Modifiers SYSTEM_STATIC_TYPE_MODS = new Modifiers(Modifier.GLOBAL, Modifier.STATIC);

    /**
     * The underlying modifiers set.
     */
    private Set<Modifier> modifiers;

    /**
     * Construct a Modifiers object.
     * 
     * @param payload
     *            The token.
     */
    public Modifiers(Token payload) {
        super(payload);
        this.modifiers = new HashSet<Modifier>();
    }

    @Override
    protected void completeAstAfterChild(AstNode child) {
        super.completeAstAfterChild(child);
        // valueOf throws IllegalArgumentException for text that names no constant. A repeated
        // modifier is absorbed by the set.
        this.modifiers.add(Modifier.valueOf(child.getText().toUpperCase()));
    }

    private Modifiers(Modifier... mods) {
        // Preset modifier sets are built without a source token.
        super(null);
        // Duplicate arguments collapse into a single entry.
        this.modifiers = new HashSet<Modifier>(Arrays.asList(mods));
    }

    /**
     * Add a modifier to the modifiers that is currently being constructed.
     * 
     * @param mod
     *            The modifier.
     * 
     * @return The set of modifiers.
     */
    public Modifiers addModifier(final Modifier mod) {
        // A null modifier is ignored. Returning this lets calls be chained.
        if (mod != null)
            this.modifiers.add(mod);

        return this;
    }

    /**
     * Get the modifiers.
     * 
     * @return The modifiers.
     */
    public Set<Modifier> getModifiers() {
        // Returns the live set, not a copy.
        return this.modifiers;
    }

    /**
     * Determine if the set of modifiers contains the specified modifier.
     * 
     * @param m
     *            The modifier.
     * 
     * @return If the modifier exists in the modifier set.
     */
    public boolean contains(final Modifier m) {
        return this.modifiers.contains(m);
    }

    /**
     * @return If this node can be used for code-completion.
     */
    public boolean isCompletionNode() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Order-independent comparison: the sets must have the same size, and every modifier of
        // the other set must be contained here.
        if (obj == null || !(obj instanceof Modifiers))
            return false;

        Modifiers otherMods = (Modifiers) obj;
        if (otherMods.getModifiers().size() != this.getModifiers().size())
            return false;
        for (Modifier mod : otherMods.getModifiers())
            if (!this.contains(mod))
                return false;

        return true;
    }
}
