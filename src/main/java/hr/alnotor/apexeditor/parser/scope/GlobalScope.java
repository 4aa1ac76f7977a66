/*
 * Root scope of the symbol tree, a lazily created singleton that holds the system types. On first
 * access it unmarshals an XML model resource through JAXB. For each type in each namespace it
 * creates a class, enum or interface declaration, or extends one that already exists, adding
 * methods, constructors, parameters and fields; enclosing types that a dotted name needs are
 * created as plain classes. It then completes every AST symbol in its table. Project scopes hang
 * below it, keyed by path. Dotted type names are resolved by walking nested declarations down from
 * here, and unqualified names fall back to the System declaration.
 */
package hr.alnotor.apexeditor.parser.scope;

import hr.alnotor.apexeditor.parser.Access;
import hr.alnotor.apexeditor.parser.ApexParserProvider;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.SymbolTable;
import hr.alnotor.apexeditor.parser.ast.AstNode;
import hr.alnotor.apexeditor.parser.ast.ClassDeclaration;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.ast.ConstructorDeclaration;
import hr.alnotor.apexeditor.parser.ast.EnumDeclaration;
import hr.alnotor.apexeditor.parser.ast.FieldDeclaration;
import hr.alnotor.apexeditor.parser.ast.InterfaceDeclaration;
import hr.alnotor.apexeditor.parser.ast.MethodDeclaration;
import hr.alnotor.apexeditor.parser.ast.Modifiers;
import hr.alnotor.apexeditor.parser.ast.ParameterDeclaration;
import hr.alnotor.apexeditor.parser.ast.ScopeNode;
import hr.alnotor.apexeditor.parser.ast.TypeDeclaration;
import hr.alnotor.apexeditor.systemcompletions.ConstructorType;
import hr.alnotor.apexeditor.systemcompletions.MethodType;
import hr.alnotor.apexeditor.systemcompletions.NamespaceType;
import hr.alnotor.apexeditor.systemcompletions.ParamType;
import hr.alnotor.apexeditor.systemcompletions.TypeType;
import hr.alnotor.apexeditor.systemcompletions.TypeTypeType;
import hr.alnotor.apexeditor.systemcompletions.TypesType;
import hr.alnotor.apexeditor.systemcompletions.VarType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class GlobalScope implements ICompilationUnitContainerScope
{
    private static GlobalScope instance;
    /** Set once init() has finished; until then other threads wait on the lock. */
    private static volatile boolean initialized;
    private SymbolTable symbols;
    /**
     * Keyed by project path, so adding a second project with the same path replaces the first.
     */
    private Map<String, ProjectScope> children = new HashMap<String, ProjectScope>();

    public static GlobalScope getInstance()
    {
        // The lock is reentrant and the field is set before init() runs. So a getInstance() call
        // made during init by the same thread gets the partly built instance instead of recursing,
        // while other threads wait on the lock until init() is done.
        if (!initialized)
        {
            synchronized (GlobalScope.class)
            {
                // Checked again inside the lock so that a thread which waited while another built
                // the instance does not build a second one.
                if (instance == null)
                {
                    instance = new GlobalScope();
                    instance.init();
                    initialized = true;
                }
            }
        }

        return instance;
    }

    private GlobalScope()
    {
        // The table is created with this scope as its owner, before init registers any system
        // symbols in it.
        symbols = new SymbolTable(this);
    }

    @SuppressWarnings("unchecked")
    private void init()
    {
        try
        {
            // The bundle's own loader, not the thread's context loader, must find the JAXB runtime.
            JAXBContext context = JAXBContext.newInstance("hr.alnotor.apexeditor.systemcompletions", GlobalScope.class.getClassLoader());
            Unmarshaller unmarshaller = context.createUnmarshaller();
            JAXBElement<TypesType> element = (JAXBElement<TypesType>) unmarshaller.unmarshal(
            this.getClass().getResource("/config/apexModel.xml"));
            TypesType types = element.getValue();
            
            // Types are handled in document order. If a nested type appears before its enclosing
            // type, the enclosing one is first made a plain class; when its own entry comes later,
            // it is found by name and members are added to the existing declaration instead of
            // creating a new one.
            for(NamespaceType ns: types.getNamespace())
            {
                for(TypeType type: ns.getType())
                {
                    ParsedType parsedType = processTypeDeclaration(type);
                    TypeTypeType typeType = type.getType();
                    // The XML kind chooses which members are read, even when an existing
                    // declaration of another kind was found by name.
                    switch(typeType)
                    {
                    case CLASS:
                        if(parsedType.cud == null)
                        {
                            createClassDeclaration(parsedType);
                        }
                        else
                        {
                            parseClassDeclaration(parsedType.cud, parsedType);
                        }
                        break;
                    case ENUM:
                        if(parsedType.cud == null)
                        {
                            createEnumDeclaration(parsedType);
                        }
                        else
                        {
                            parseEnumDeclaration(parsedType.cud, parsedType);
                        }
                        break;
                    case INTERFACE:
                        if(parsedType.cud == null)
                        {
                            createInterfaceDeclaration(parsedType);
                        }
                        else
                        {
                            parseInterfaceDeclaration(parsedType.cud, parsedType);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

        }
        catch (JAXBException e)
        {
            // On a JAXB failure the trace is printed and init continues, so the completion pass
            // below runs over whatever was registered before the failure.
            e.printStackTrace();
        }

        // Runs only after every model type has been registered, calling completeAst on each symbol
        // that is an AST node.
        SymbolTable symbolTable = getSymbols();
        for(String symbolName: symbolTable.getSymbols())
        {
            List<ISymbol> symbolList = symbolTable.getSymbol(symbolName);
            for(ISymbol symbol: symbolList)
            {
                if(symbol instanceof AstNode)
                {
                    ((AstNode) symbol).completeAst();
                }
            }
        }
    }

    /**
     * Walks the dotted name one level at a time, for example System.Foo.Bar gives System, then
     * Foo, then Bar. A missing level that is not the last becomes a new system class extending
     * Object, and each found or created declaration becomes the parent for the next level. The
     * result describes the last level; its cud is null when that type does not exist yet, which is
     * what makes init call a create method.
     */
    private ParsedType processTypeDeclaration(TypeType type)
    {
        ParsedType parsedType = null;
        ICompilationUnitContainerScope parentScope = this;
        CompilationUnitDeclaration cud = null;
        TypeDeclaration typeDecl = parseTypeDeclaration(type.getName());
        List<TypeDeclaration> typeHierarchy = typeDecl.splitIntoHierarchy();
        Iterator<TypeDeclaration> iter = typeHierarchy.iterator();
        while(iter.hasNext())
        {
            TypeDeclaration typeInHierarchy = iter.next();
            cud = parentScope.findDeclarationOfSubType(typeInHierarchy);
            // missing enclosing types are created as plain system classes
            if(cud == null && iter.hasNext())
            {
                cud = new ClassDeclaration(Modifiers.SYSTEM_TYPE_MODS, typeInHierarchy, TypeDeclaration.OBJECT_TYPE,
                        parentScope);
            }
            parsedType = new ParsedType(type, typeInHierarchy, parentScope, cud);
            parentScope = cud;
        }
        return parsedType;
    }

    private void createClassDeclaration(ParsedType parsedType)
    {
        ClassDeclaration classDecl = addClassDeclaration(Modifiers.SYSTEM_TYPE_MODS, parsedType);
        parseClassDeclaration(classDecl, parsedType);
    }

    /**
     * A method is static only when isStatic is explicitly true; a null flag counts as instance.
     * Doc text is copied for methods.
     */
    private void parseClassDeclaration(CompilationUnitDeclaration cuScope, ParsedType parsedType)
    {
        for(MethodType method: parsedType.t.getMethod())
        {
            TypeDeclaration retType = parseTypeDeclaration(method.getReturnType());
            Modifiers mods = method.isIsStatic() != null && method.isIsStatic().booleanValue()
                    ? Modifiers.SYSTEM_STATIC_TYPE_MODS : Modifiers.SYSTEM_TYPE_MODS;
            MethodDeclaration md = new MethodDeclaration(mods, retType, method.getName(), cuScope);
            md.setDoc(method.getDoc());
            processMethodParams(md, method.getParam());
        }
        for(ConstructorType constructor: parsedType.t.getConstructor())
        {
            // Constructors are always given instance modifiers.
            ConstructorDeclaration cd = new ConstructorDeclaration(Modifiers.SYSTEM_TYPE_MODS, cuScope);
            processMethodParams(cd, constructor.getParam());
        }
        // The vars element may be absent, or present with no list, so both are checked before
        // iterating.
        if(parsedType.t.getVars() != null && parsedType.t.getVars().getVar() != null)
        {
            for(VarType var: parsedType.t.getVars().getVar())
            {
                TypeDeclaration fieldType = parseTypeDeclaration(var.getType());
                // Class variables from the model are registered as static (Math.PI) and also as
                // instance, for a trigger's field Trigger of type Trigger<sObject> (Trigger.new).
                new FieldDeclaration(Modifiers.SYSTEM_STATIC_TYPE_MODS, fieldType, var.getName(), cuScope);
                new FieldDeclaration(Modifiers.SYSTEM_TYPE_MODS, fieldType, var.getName(), cuScope);
            }
        }
    }

    private void createInterfaceDeclaration(ParsedType parsedType)
    {
        InterfaceDeclaration interfaceDecl = addInterfaceDeclaration(Modifiers.SYSTEM_TYPE_MODS, parsedType);
        parseInterfaceDeclaration(interfaceDecl, parsedType);
    }

    /**
     * Interface methods are always instance methods; doc text, constructors and vars from the
     * model are not read here.
     */
    private void parseInterfaceDeclaration(CompilationUnitDeclaration cuScope, ParsedType parsedType)
    {
        for(MethodType method: parsedType.t.getMethod())
        {
            TypeDeclaration retType = parseTypeDeclaration(method.getReturnType());
            Modifiers mods = Modifiers.SYSTEM_TYPE_MODS;
            MethodDeclaration md = new MethodDeclaration(mods, retType, method.getName(), cuScope);
            processMethodParams(md, method.getParam());
        }
    }

    private void createEnumDeclaration(ParsedType parsedType)
    {
        EnumDeclaration enumDecl = addEnumDeclaration(Modifiers.SYSTEM_TYPE_MODS, parsedType);
        parseEnumDeclaration(enumDecl, parsedType);
    }

    /**
     * Every enum method and value is registered as static; constructors are not read.
     */
    private void parseEnumDeclaration(CompilationUnitDeclaration cuScope, ParsedType parsedType)
    {
        for(MethodType method: parsedType.t.getMethod())
        {
            TypeDeclaration retType = parseTypeDeclaration(method.getReturnType());
            Modifiers mods = Modifiers.SYSTEM_STATIC_TYPE_MODS;
            MethodDeclaration md = new MethodDeclaration(mods, retType, method.getName(), cuScope);
            processMethodParams(md, method.getParam());
        }
        if(parsedType.t.getVars() != null && parsedType.t.getVars().getVar() != null)
        {
            for(VarType var: parsedType.t.getVars().getVar())
            {
                TypeDeclaration fieldType = parseTypeDeclaration(var.getType());
                new FieldDeclaration(Modifiers.SYSTEM_STATIC_TYPE_MODS, fieldType, var.getName(), cuScope);
            }
        }
    }

    /**
     * The new declaration's parent is the enclosing scope found by processTypeDeclaration. cud is
     * filled only when it was still empty, which is always true on the create path.
     */
    private ClassDeclaration addClassDeclaration(Modifiers mods, ParsedType parsedType)
    {
        // Object tops the hierarchy: as its own supertype, member look-ups would recurse forever.
        TypeDeclaration superType = parsedType.typeDecl.equals(TypeDeclaration.OBJECT_TYPE) ? null : TypeDeclaration.OBJECT_TYPE;
        ClassDeclaration symbol = new ClassDeclaration(mods, parsedType.typeDecl, superType,
                parsedType.parentScope);
        if(parsedType.cud == null)
        {
            parsedType.cud = symbol;
        }
        return symbol;
    }

    private EnumDeclaration addEnumDeclaration(Modifiers mods, ParsedType parsedType)
    {
        EnumDeclaration symbol = new EnumDeclaration(mods, parsedType.typeDecl, parsedType.parentScope);
        if(parsedType.cud == null)
        {
            parsedType.cud = symbol;
        }
        return symbol;
    }

    private InterfaceDeclaration addInterfaceDeclaration(Modifiers mods, ParsedType parsedType)
    {
        InterfaceDeclaration symbol = new InterfaceDeclaration(mods, parsedType.typeDecl, parsedType.parentScope);
        if(parsedType.cud == null)
        {
            parsedType.cud = symbol;
        }
        return symbol;
    }

    /**
     * The parameter name comes from the doc text when it is non-empty, otherwise it is "arg" plus
     * the 0-based position among all parameters. For example, an undocumented third parameter is
     * named "arg2" even if the first two had docs.
     */
    private void processMethodParams(MethodDeclaration md, List<ParamType> xmlParams)
    {
        int i = 0;
        for(ParamType param: xmlParams)
        {
            TypeDeclaration type = parseTypeDeclaration(param.getType());
            String varName;
            if(param.getDoc() != null && param.getDoc().length() != 0)
            {
                varName = param.getDoc();
            }
            else
            {
                varName = "arg" + i;
            }
            ParameterDeclaration pd = new ParameterDeclaration(type, varName, md);
            md.addParameter(pd);
            i++;
        }
    }

    /**
     * "void", in any letter case, is never sent to the parser. It becomes a reference named "void"
     * bound to this scope; when this runs during init, getInstance returns the partly built
     * instance.
     */
    private static TypeDeclaration parseTypeDeclaration(String typeName)
    {
    	if(typeName.equalsIgnoreCase("void"))
    	{
    		return new TypeDeclaration(getInstance(), "void");
    	}
        return ApexParserProvider.parseTypeDeclaration(typeName);
    }

    /**
     * Dumps the root's own symbols, then each project scope one level deeper.
     */
    @Override
    public StringBuffer toString(StringBuffer buffer, int indent)
    {
        ScopeNode.indent(buffer, indent);
        buffer.append("Global system scope").append("\n");
        for (String symbolName : getSymbols().getSymbols())
        {
            ScopeNode.indent(buffer, indent + 1);
            buffer.append(getSymbols().getSymbol(symbolName).toString()).append("\n");
        }
        for (IScope child : getSubscopes())
        {
            child.toString(buffer, indent + 1);
        }
        ScopeNode.indent(buffer, indent);
        buffer.append("End global system scope ").append("\n");

        return buffer;
    }

    /**
     * The root has no parent, so the call is ignored.
     */
    @Override
    public void setParentScope(IScope parent)
    {
    }

    @Override
    public boolean isRoot()
    {
        return true;
    }

    @Override
    public void addSubscope(IScope child)
    {
        // Scopes that are not project scopes are ignored.
        if(child instanceof ProjectScope)
        {
            ProjectScope projectScope = (ProjectScope) child;
            children.put(projectScope.getPath(), projectScope);
        }
    }

    @Override
    public void removeSubscope(IScope child)
    {
        ProjectScope projectScope = (ProjectScope) child;
        children.remove(projectScope.getPath());
    }

    /**
     * Builds a new set on each call, so changing the returned set leaves the registered projects
     * as they are.
     */
    @Override
    public Collection<IScope> getSubscopes()
    {
        return new HashSet<IScope>(children.values());
    }

    @Override
    public boolean isSubscopeOf(IScope superScope)
    {
        return false;
    }

    @Override
    public <T extends IScope> T findAncestorScopeOfType(Class<T> scopeType)
    {
        return null;
    }

    @Override
    public IScope getParentScope()
    {
        return null;
    }

    @Override
    public ProjectScope getProjectScope()
    {
        return null;
    }

    @Override
    public CompilationUnitDeclaration getCompilationUnitDeclaration()
    {
        return null;
    }

    @Override
    public IScope findScope(int line, int col)
    {
        return ScopeNode.findScope(this, line, col);
    }

    @Override
    public SymbolTable getSymbols()
    {
        return symbols;
    }

    @Override
    public int getStartLine()
    {
        return 0;
    }

    @Override
    public int getStartCol()
    {
        return 0;
    }

    /**
     * With a start of 0,0 and an end at the maximum int, the root spans every position.
     */
    @Override
    public int getEndLine()
    {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getEndCol()
    {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isCodeScope()
    {
        return false;
    }

    /**
     * Qualified lookup comes first. Only when it fails is the name tried inside the System
     * declaration, for example "String" with no top-level String resolves to System.String. When
     * System itself is absent, the result is null.
     */
    @Override
    public CompilationUnitDeclaration findDeclarationOfType(TypeDeclaration type)
    {
        CompilationUnitDeclaration cud = findDeclarationOfSubType(type);
        if(cud == null)
        {
            // unqualified system types are looked up in the System namespace
            IScope systemScope = findCompilationUnitInScope(this, "System");
            if(systemScope != null)
            {
                return ((ICompilationUnitContainerScope) systemScope).findDeclarationOfSubType(type);
            }
        }
        return cud;
    }

    @Override
    public CompilationUnitDeclaration findDeclarationOfSubType(TypeDeclaration type)
    {
        // For "Foo.Bar" the containing scope is the declaration Foo, and Bar is then looked up
        // among Foo's symbols; for a single-part name the containing scope is this root.
        IScope parent = findContainingScopeOfType(type);
        if(parent == null)
        {
            return null;
        }
        return (CompilationUnitDeclaration) findCompilationUnitInScope(parent, type.getName().getInnermostName());
    }

    private IScope findContainingScopeOfType(TypeDeclaration type)
    {
        IScope parent = this;
        List<String> nameParts = type.getName().getParts();
        // Every part except the last must name a declaration; the first missing one ends the walk
        // with null.
        for(int i = 0; i < nameParts.size() - 1; ++i)
        {
            String namePart = nameParts.get(i);
            parent = findCompilationUnitInScope(parent, namePart);
            if(parent == null)
            {
                return null;
            }
        }
        return parent;
    }

    /**
     * Among the symbols sharing that name, only the first compilation unit declaration is taken,
     * so a method or field with the same name is skipped. The result is null when the name is
     * absent or has no such declaration.
     */
    private IScope findCompilationUnitInScope(IScope parent, String namePart)
    {
        List<ISymbol> symbols = parent.getSymbols().getSymbol(namePart);
        if(symbols == null)
        {
            return null;
        }
        for(ISymbol symbol: symbols)
        {
            if(symbol instanceof CompilationUnitDeclaration)
            {
                return (IScope) symbol;
            }
        }
        return null;
    }
    
    @Override
    public boolean isStatic()
    {
        return true;
    }
    
    @Override
    public List<ISymbol> getVisibleSymbols(String name, boolean exactMatch, boolean staticContext,
    		Access requiredAccess)
    {
    	// The own table's matches come first, followed by the System declaration's matching type
    	// declarations, which makes unqualified system types such as String visible.
    	List<ISymbol> visible = symbols.getVisibleSymbols(name, exactMatch, staticContext, requiredAccess);
    	// Unqualified system types (String, Math) are visible too, as findDeclarationOfType finds them.
    	IScope systemScope = findCompilationUnitInScope(this, "System");
    	if (systemScope != null) {
    		for (ISymbol symbol : systemScope.getSymbols().getVisibleSymbols(name, exactMatch, staticContext, requiredAccess))
    			if (symbol instanceof CompilationUnitDeclaration) visible.add(symbol);
    	}
    	return visible;
    }

    /**
     * Carries one model entry through init: t is the XML entry, typeDecl the innermost name level,
     * parentScope its enclosing scope, and cud the existing declaration or the one the add methods
     * create.
     */
    private class ParsedType
    {
        TypeType t;
        TypeDeclaration typeDecl;
        IScope parentScope;
        CompilationUnitDeclaration cud;

        public ParsedType(TypeType t, TypeDeclaration typeDecl, IScope parentScope, CompilationUnitDeclaration cud)
        {
            this.t = t;
            this.typeDecl = typeDecl;
            this.parentScope = parentScope;
            this.cud = cud;
        }
    }
}
