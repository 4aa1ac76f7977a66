/*
 * Represents a reference to a type: a possibly dotted name plus an ordered list of generic type
 * arguments. It is built either directly from a name and a scope, or by the parser, which feeds it
 * child nodes through completeAstAfterChild. It renders itself as text such as "Map<String,
 * List<Integer>>" by recursing into its arguments, and compares structurally by name and argument
 * list. splitIntoHierarchy breaks a dotted name into one reference per level so enclosing types
 * can be found or created in turn. getResolvedType looks the reference up through the compilation
 * unit of its scope and caches the answer once it is non-null.
 */
package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.ApexParser;
import hr.alnotor.apexeditor.parser.scope.GlobalScope;
import hr.alnotor.apexeditor.parser.scope.IScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.antlr.runtime.Token;

public class TypeDeclaration extends AstNode
{
     /**
      * These shared instances carry the global scope as their explicit scope, so getScope returns
      * it no matter where the node would sit in a tree.
      */
     public static final TypeDeclaration TYPE_TYPE = new TypeDeclaration(GlobalScope.getInstance(), "Type");
     public static final TypeDeclaration OBJECT_TYPE = new TypeDeclaration(GlobalScope.getInstance(), "Object");
    public static final TypeDeclaration SOBJECT_CLASS = new TypeDeclaration(GlobalScope.getInstance(), "SObject");
    public static final TypeDeclaration STRING_TYPE = new TypeDeclaration(GlobalScope.getInstance(), "String");
    public static final TypeDeclaration INTEGER_TYPE = new TypeDeclaration(GlobalScope.getInstance(), "Integer");
    public static final TypeDeclaration BOOLEAN_TYPE = new TypeDeclaration(GlobalScope.getInstance(), "Boolean");
    public static final TypeDeclaration DOUBLE_TYPE = new TypeDeclaration(GlobalScope.getInstance(), "Double");
    
    /**
     * Explicit scope, which is null for parser-built nodes; getScope then falls back to the scope
     * given by the node's place in the tree.
     */
    private IScope scope;
    private Name name;
    /**
     * Initialised here so that nodes made through the Token constructor still have a list for
     * addTypeParameter to append to.
     */
    private List<TypeDeclaration> typeParameters = new ArrayList<TypeDeclaration>();
    /**
     * Cache for getResolvedType; it stays null until a lookup succeeds.
     */
    private CompilationUnitDeclaration resolvedType;

    public TypeDeclaration(IScope scope, String baseName)
    {
        this(scope, new Name(baseName), null);
    }
    
    public TypeDeclaration(IScope scope, String baseName, List<TypeDeclaration> typeParameters)
    {
        this(scope, new Name(baseName), typeParameters);
    }
    
    public TypeDeclaration(IScope scope, Name name)
    {
        this(scope, name, null);
    }
    
    /**
     * A null list becomes an empty one, so formatting and equals can always iterate. A non-null
     * list is stored as given, not copied.
     */
    public TypeDeclaration(IScope scope, Name name, List<TypeDeclaration> typeParameters)
    {
        super(AstNode.createToken(ApexParser.TYPE));
        this.scope = scope;
        this.name = name;
        this.typeParameters = typeParameters == null? new ArrayList<TypeDeclaration>(): typeParameters;
    }
    
    /**
     * Parser path: the name stays null until a Name child is attached.
     */
    public TypeDeclaration(Token payload)
    {
        super(payload);
    }

    @Override
    protected void completeAstAfterChild(AstNode child)
    {
        super.completeAstAfterChild(child);
        // Child type nodes become generic arguments in the order they are attached, while a Name
        // child replaces the name, so the last one attached wins.
        if(child instanceof TypeDeclaration)
        {
            this.addTypeParameter((TypeDeclaration) child);
        }
        else if(child instanceof Name)
        {
            this.name = (Name) child;
        }
    }

    @Override
    public IScope getScope()
    {
        if(scope != null)
        {
            return scope;
        }
        else
        {
            return super.getScope();
        }
    }

    public void addTypeParameter(TypeDeclaration param)
    {
        typeParameters.add(param);
    }

    public Name getName()
    {
        return name;
    }
    
    public List<TypeDeclaration> getTypeParameters()
    {
        return typeParameters;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " " + formatAsCompletionProposal();
    }
    
    /**
     * Uses the full, qualified name. For example, a name Map with arguments String and
     * List<Integer> produces "Map<String, List<Integer>>", with a comma and space written only
     * before the second and later arguments.
     */
    public String formatAsCompletionProposal()
    {
        String ret = this.name.getFullName();
        if(typeParameters.isEmpty())
        {
            return ret;
        }
        else
        {
            ret += "<";
            boolean first = true;
            for(TypeDeclaration param : typeParameters)
            {
                if(! first)
                {
                    ret += ", ";
                }
                first = false;
                ret += param.formatAsCompletionProposal();
            }
            ret += ">";
            return ret;
        }
    }
    
    /**
     * Same layout as formatAsCompletionProposal, but nested arguments are rendered with
     * formatAsTooltip.
     */
    public String formatAsTooltip()
    {
        String ret = this.name.getFullName();
        if(typeParameters.isEmpty())
        {
            return ret;
        }
        else
        {
            ret += "<";
            boolean first = true;
            for(TypeDeclaration param : typeParameters)
            {
                if(! first)
                {
                    ret += ", ";
                }
                first = false;
                ret += param.formatAsTooltip();
            }
            ret += ">";
            return ret;
        }
    }
    
    @Override
    public boolean isCompletionNode()
    {
        return true;
    }

    /**
     * For Outer.Inner<T> this returns [Outer, Inner<T>]. Each part is wrapped in a fresh Name, and
     * every item gets this node's explicit scope field, which may be null, rather than the scope
     * from getScope.
     */
    public List<TypeDeclaration> splitIntoHierarchy()
    {
    	List<TypeDeclaration> hierarchy = new ArrayList<TypeDeclaration>();
    	// One empty list is shared by all outer items. The innermost item receives this node's own
    	// list object, so adding to one adds to the other.
    	List<TypeDeclaration> typeParameters = Collections.emptyList();
    	
    	ListIterator<AstNode> iter = this.getName().getChildren().listIterator();
    	while(iter.hasNext())
    	{
    		AstNode namePart = iter.next();
    		Name nPart = new Name(createToken(ApexParser.NAME));
			nPart.addChild(namePart);
			nPart.completeAst();
    		// only the innermost part carries the type parameters
    		if(! iter.hasNext())
    		{
    			typeParameters = this.getTypeParameters();
    		}
    		TypeDeclaration item = new TypeDeclaration(scope, nPart, typeParameters);
    		hierarchy.add(item);
    	}
		return hierarchy;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equal only when the names match and the argument lists have the same length and match
		// pairwise. For example, List<String> against List<String, Integer> passes the loop but
		// fails the size check.
		if(obj == null || ! (obj instanceof TypeDeclaration))
		{
			return false;
		}
		
		TypeDeclaration other = (TypeDeclaration) obj;
		if(! this.getName().equals(other.getName()))
		{
			return false;
		}
		List<TypeDeclaration> params = this.getTypeParameters();
		List<TypeDeclaration> otherParams = other.getTypeParameters();
		for(int i = 0; i < params.size(); ++i)
		{
			if(i >= otherParams.size() || ! params.get(i).equals(otherParams.get(i)))
			{
				return false;
			}
		}
		// a longer list on the other side differs too
		return params.size() == otherParams.size();
	}

	/**
	 * Lookup is delegated to the compilation unit of the scope. When the scope is null, has no
	 * compilation unit, or the lookup finds nothing, null is returned and not cached, so the
	 * lookup is retried on the next call.
	 */
	public CompilationUnitDeclaration getResolvedType()
	{
		if(resolvedType == null)
		{
			// the explicit scope, else the one the node's place in the tree gives
			IScope scope = getScope();
			log.debug("Resolving type for type declaration: " + this.toString() + " in scope " + scope);
			if(scope != null)
			{
				CompilationUnitDeclaration cud = scope.getCompilationUnitDeclaration();
				log.debug("CUD: " + cud);
				if(cud != null)
				{
					resolvedType = cud.findDeclarationOfType(this);
				}
			}
		}
		return resolvedType;
	}
}
