package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.Access;
import hr.alnotor.apexeditor.parser.ISymbolWithModifier;
import hr.alnotor.apexeditor.parser.TokenWithDocumentation;
import hr.alnotor.apexeditor.parser.scope.IScope;

import org.antlr.runtime.Token;

/**
 * Models a property, gathering its modifiers, type, name and accessor bodies from child nodes as
 * the AST completes. The property's modifiers serve as the default for both accessors until a
 * child method named get or set supplies its own. Every accessor method also receives an implicit
 * parameter named value, of the property's type. Documentation comes from the type's name, and the
 * tooltip appends it to "name: type".
 */
public class PropertyDeclaration extends ScopeNode implements ISymbolWithModifier
{
	/* ========================================================================
	 * Instance Variables
	 * ======================================================================== */
	private Modifiers mods = Modifiers.NONE;
	/**
	 * Stays null unless a Modifiers child arrives, in which case it is derived from those same
	 * modifiers.
	 */
	private Access access;
	private Modifiers getterMods;
	private Modifiers setterMods;
	private String doc;

	public PropertyDeclaration(final Token payload)
	{
		super(payload);
	}

	@Override
	protected void completeAstAfterChild(final AstNode child)
	{
		super.completeAstAfterChild(child);

		if (child instanceof Modifiers)
		{
			Modifiers modifiers = (Modifiers) child;
			
			mods = modifiers;
			// Both accessors start with the property's modifiers; a later get or set child
			// replaces only its own.
			setterMods = modifiers;
			getterMods = modifiers;
			access = Access.accessForModifiers(mods);
		}
		else if (child instanceof TypeDeclaration)
		{
			setTypeDeclaration((TypeDeclaration)child);
			// Documentation attached to the type's name becomes the property's. A null doc leaves
			// any earlier value, including one given through setDoc, unchanged.
			final String doc = getTypeDeclaration().getName().getDoc();
			if (doc != null)
			{
				this.doc = doc;
			}
		}
		else if (child instanceof Name)
		{
			setName((Name)child);
		}
		else if (child instanceof MethodDeclaration)
		{
			// Add a new parameter declaration.

			MethodDeclaration method = (MethodDeclaration) child;

			String name = method.getName().getFullName();
			
			// Accessor names match case-insensitively, so GET and Set both count; a method with
			// any other name keeps the property's modifiers for both accessors.
			if (name.equalsIgnoreCase("get"))
			{
				getterMods = method.getModifiers();
			}
			
			else if (name.equalsIgnoreCase("set"))
			{
				setterMods = method.getModifiers();
			}
		
			// Every accessor, not only set, receives the value parameter. getTypeDeclaration()
			// must already hold the property's type at this point, so the type child has to
			// complete before any accessor child.
			method.addParameter(new ParameterDeclaration(getTypeDeclaration(),
					"value", method));
		}
	}

	/* ========================================================================
	 * Methods
	 * ======================================================================== */

	@Override
	public Modifiers getModifiers()
	{
		return mods;
	}

	@Override
	public Access getAccess()
	{
		return access;
	}

	@Override
	public String formatAsCompletionProposal(IScope completionScope)
	{
		return getName() + ": " + getTypeDeclaration().formatAsCompletionProposal();
	}

	@Override
	public String getDoc()
	{
		return doc;
	}

	@Override
	public void setDoc(String doc)
	{
		this.doc = doc;
	}

	@Override
	public String formatAsTooltip()
	{
		return TokenWithDocumentation.appendDoc(
		        getName() + ": " + getTypeDeclaration().formatAsCompletionProposal(),
		        doc);
	}

	@Override
	public boolean isCompletionNode()
	{
		return false;
	}

	@Override
	public boolean isCodeScope()
	{
		return false;
	}

	public Modifiers getGetterMods() 
	{
		return getterMods;
	}

	public Modifiers getSetterMods() 
	{
		return setterMods;
	}
}
