package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.Access;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.scope.IScope;

import java.util.Iterator;
import java.util.List;

import org.antlr.runtime.Token;

/**
 * A reference by plain name that resolves to a variable, field, property, parameter or type, never
 * to a method.
 */
public class VarFldPropReference extends NamedReference
{
    public VarFldPropReference(Token payload)
    {
        super(payload);
    }

    /*
     * Resolves to the first visible variable, field, property, parameter or type with this name.
     */
    @Override
    protected ISymbol resolveDeclaration()
    {
        CompilationUnitDeclaration invokingType = getScope().getCompilationUnitDeclaration();
        IScope resolutionContext = getResolutionContext();
        boolean staticContext = isStaticResolutionContext();
        // Private members are visible only when the reference is resolved inside the invoking type
        // itself. Everywhere else only public ones are. Names must match exactly.
        List<ISymbol> visibleSymbols = resolutionContext.getVisibleSymbols(getName(), true, staticContext,
                 invokingType == resolutionContext ? Access.PRIVATE: Access.PUBLIC);
        // A first element not declared in its own block is looked up outward to the global scope,
        // static and instance alike, as completion does: a field, a parameter or a type (Helper).
        for (IScope s = getScope(); visibleSymbols.isEmpty() && resolutionContext == getScope() && s != null; s = s.getParentScope())
            for (boolean statics : new boolean[] { false, true })
                visibleSymbols.addAll(s.getVisibleSymbols(getName(), true, statics, Access.PRIVATE));
        Iterator<ISymbol> iterator = visibleSymbols.iterator();
        // The first matching kind in the order returned by the scope wins. Other symbol kinds are
        // skipped, and the result is null if nothing matches.
        while(iterator.hasNext())
        {
            ISymbol symbol = iterator.next();
            if(symbol instanceof VariableDeclaration || symbol instanceof FieldDeclaration
                    || symbol instanceof PropertyDeclaration || symbol instanceof ParameterDeclaration
                    || symbol instanceof CompilationUnitDeclaration)
            {
                return symbol;
            }
        }
        return null;
    }
}
