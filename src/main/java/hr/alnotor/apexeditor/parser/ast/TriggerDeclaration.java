package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.scope.IScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.antlr.runtime.Token;
import org.antlr.runtime.tree.Tree;

/**
 * Represents a trigger as a compilation unit that is also a code scope. As children are added,
 * they are sorted into trigger options, the body's statement list, and the sObject name, which is
 * the first child of neither kind. After all children complete, it declares a field named Trigger
 * whose type is Trigger parameterized by that sObject, so the body can resolve it. Its file name
 * is the outermost name plus ".trigger".
 */
public class TriggerDeclaration extends CompilationUnitDeclaration
{
	/* ========================================================================
	 * Instance Variables
	 * ======================================================================== */
	public TriggerDeclaration(final Token payload)
	{
		super(payload);
	}

	private List<TriggerOption> options = new ArrayList<TriggerOption>();
	private StatementList statements;
	private String sobject;

	@Override
	public void addChild(final Tree child)
	{
		super.addChild(child);
		if (child instanceof TriggerOption)
		{
			options.add((TriggerOption)child);
		}
		else if (child instanceof StatementList)
		{
			statements = (StatementList)child;
		}
		else if (sobject == null)
		{
			// Only the first child of neither kind is taken; any later such child leaves sobject
			// unchanged.
			sobject = child.getText();
		}
	}

	@Override
	protected void completeAstAfterChildren()
	{
		// Runs after super. The sObject type argument is built against the project scope, while
		// the Trigger type itself is built in this unit.
		super.completeAstAfterChildren();
		// Declare the built-in Trigger variable, typed by the trigger's sObject.
		new FieldDeclaration(Modifiers.CLASS_INTERNAL_MODS,
		        new TypeDeclaration(this, 
		        		"Trigger", 
		        		Arrays.asList(new TypeDeclaration[] { new TypeDeclaration(getProjectScope(), sobject) })), 
		        "Trigger", this);
	}

	/* ========================================================================
	 * Methods
	 * ======================================================================== */
	public List<TriggerOption> getOptions()
	{
		return options;
	}

	public StatementList getStatements()
	{
		return statements;
	}

	@Override
	public boolean isCodeScope()
	{
		return true;
	}

	@Override
	public String formatAsCompletionProposal(IScope completionScope)
	{
		return null;
	}

	@Override
	public String formatAsTooltip()
	{
		return null;
	}

	@Override
	public boolean isCompletionNode()
	{
		return false;
	}

	@Override
	public String getFileName()
	{
		return getName().getOutermostName() + ".trigger";
	}
}
