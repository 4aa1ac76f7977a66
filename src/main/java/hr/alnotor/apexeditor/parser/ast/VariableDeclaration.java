/*
 * Node for a local variable declaration that takes its type and its name from the child nodes the
 * parser attaches. It renders as "name: Type" in both completion proposals and tooltips, with the
 * type part formatted by TypeDeclaration.formatAsCompletionProposal. It reports itself as not a
 * completion node.
 */
package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.scope.IScope;

import org.antlr.runtime.Token;

public class VariableDeclaration  extends DeclarationNode
{
    public VariableDeclaration(Token payload)
    {
        super(payload);
    }

    @Override
    protected void completeAstAfterChild(AstNode child)
    {
        super.completeAstAfterChild(child);
        // A type child sets the declared type and a Name child sets the variable name; later
        // children of the same kind overwrite earlier ones.
        if(child instanceof TypeDeclaration)
        {
            setTypeDeclaration((TypeDeclaration) child);
        }
        else if(child instanceof Name)
        {
            setName((Name) child);
        }
    }

    @Override
    public String formatAsCompletionProposal(IScope completionScope)
    {
        // The result depends on a type child having been attached; the completion scope argument
        // is not used.
        return this.getName() + ": " + getTypeDeclaration().formatAsCompletionProposal();
    }

    @Override
    public String formatAsTooltip()
    {
        return this.getName() + ": " + getTypeDeclaration().formatAsCompletionProposal();
    }

    @Override
    public boolean isCompletionNode()
    {
        return false;
    }
}
